/*
 * Decodes a Boolean from loosely typed JSON and encodes it back as a plain boolean. Under a JSON
 * decoder it reads the raw element and tries three readings in turn: a boolean literal, then an
 * integer, then a case-insensitive string match. Anything else, including null, objects and
 * arrays, gives false. A decoder that is not a JSON decoder gets a strict boolean read. The single
 * shared INSTANCE holds no state.
 */
package io.github.galtetor.npmmobile.core;

import java.util.Locale;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonPrimitive;

/** Reads booleans that may arrive as true/false, as integers (non-zero is true) or as "1"/"yes"/"true" strings. */
public final class LenientBooleanSerializer implements KSerializer<Boolean> {
    public static final LenientBooleanSerializer INSTANCE = new LenientBooleanSerializer();
    public static final SerialDescriptor descriptor;

    static {
        descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("LenientBoolean", PrimitiveKind.INT.INSTANCE);
    }

    @Override  // kotlinx.serialization.DeserializationStrategy
    public Boolean deserialize(Decoder decoder) {
        // Only a JSON decoder exposes the raw element. Every other decoder falls back
        // to a strict boolean read.
        JsonDecoder jsonDecoder = (decoder instanceof JsonDecoder ? ((JsonDecoder) decoder) : null);
        if(jsonDecoder == null) {
            return decoder.decodeBoolean();
        }
        JsonElement jsonElement = jsonDecoder.decodeJsonElement();
        if(jsonElement == null) {
            return decoder.decodeBoolean();
        }
        // JsonNull counts as a JsonPrimitive in kotlinx.serialization, so it has to be excluded
        // separately; null, objects and arrays all give false instead of an error.
        if(!(jsonElement instanceof JsonPrimitive) || (jsonElement instanceof JsonNull)) {
            return Boolean.FALSE;
        }
        JsonPrimitive primitive = (JsonPrimitive) jsonElement;
        // A real boolean literal is accepted before any numeric or text interpretation.
        Boolean booleanValue = JsonElementKt.getBooleanOrNull(primitive);
        if(booleanValue != null) {
            return booleanValue;
        }
        // Any integer decides the result on its own: 0 gives false, while 2 or -1 give true.
        Integer intValue = JsonElementKt.getIntOrNull(primitive);
        boolean result = true;
        if(intValue != null) {
            if(intValue.intValue() == 0) {
                result = false;
            }
            return Boolean.valueOf(result);
        }
        // Locale.ROOT keeps the lowercasing independent of the device locale, so "YES" and "True"
        // match their lowercase forms.
        String lowered = primitive.getContent().toLowerCase(Locale.ROOT);
        // Each case confirms the text with equals, so a different string whose hash happens to
        // match still falls through to false.
        switch(lowered.hashCode()) {
            case 49: {
                if(lowered.equals("1")) {
                    return Boolean.TRUE;
                }
                break;
            }
            case 119527: {
                if(lowered.equals("yes")) {
                    return Boolean.TRUE;
                }
                break;
            }
            case 3569038: {
                if(lowered.equals("true")) {
                    return Boolean.TRUE;
                }
            }
        }
        // Text outside the three accepted values, such as "no", "on" or "1.5", gives false.
        return Boolean.FALSE;
    }

    @Override  // kotlinx.serialization.KSerializer
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override  // kotlinx.serialization.SerializationStrategy
    public void serialize(Encoder encoder, Boolean value) {
        // Output is always a real boolean, whatever form the input took.
        encoder.encodeBoolean(value);
    }
}
