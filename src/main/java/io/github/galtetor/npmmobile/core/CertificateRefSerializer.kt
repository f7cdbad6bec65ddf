/*
 * Reads and writes a CertificateRef as one JSON value, either a number or a string. Under a JSON
 * decoder, deserialize reads the raw element, so "new", numbers and numeric strings can all be
 * read. Under any other decoder it can only read a plain int. Serialize works only with a JSON
 * encoder.
 */
package io.github.galtetor.npmmobile.core

import kotlin.text.toIntOrNull
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

// A certificate reference is written as the number 0 (none), the string "new" (request a new
// certificate), or the id of an existing certificate. Ids that are not positive read as none.
internal object CertificateRefSerializer : KSerializer<CertificateRef> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("CertificateRef", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): CertificateRef {
        // Outside JSON only an int can be read, so RequestNew never comes out of this branch; for
        // example, 7 gives Existing(7) and 0 or -2 gives None.
        val input = decoder as? JsonDecoder ?: run {
            val id = decoder.decodeInt()
            return if (id > 0) CertificateRef.Existing(id) else CertificateRef.None
        }
        val element = input.decodeJsonElement()
        // Objects and arrays give None instead of failing.
        val primitive = element as? JsonPrimitive ?: return CertificateRef.None
        if (primitive is JsonNull) return CertificateRef.None
        return when (primitive.content) {
            "new" -> CertificateRef.RequestNew
            else -> {
                // The content is the value's text, so 5 and "5" both give Existing(5); "abc",
                // "5.0" and values too large for an Int give 0, so None.
                val id = primitive.content.toIntOrNull() ?: 0
                if (id > 0) CertificateRef.Existing(id) else CertificateRef.None
            }
        }
    }

    override fun serialize(encoder: Encoder, value: CertificateRef) {
        // Writing needs JSON because the output is a number for some cases and a string for
        // RequestNew.
        val output = encoder as? JsonEncoder ?: throw SerializationException("CertificateRef needs JSON")
        output.encodeJsonElement(
            when (value) {
                CertificateRef.None -> JsonPrimitive(0)
                CertificateRef.RequestNew -> JsonPrimitive("new")
                is CertificateRef.Existing -> JsonPrimitive(value.id)
            },
        )
    }
}
