/*
 * Converts NpmVersion to and from any kotlinx.serialization format as a structure of three int
 * elements: major, minor and revision. One shared instance owns a static descriptor that lists
 * those names in index order. Both directions address elements by these indices, so the static
 * block, childSerializers and the index branches must stay aligned. Reading records which elements
 * appeared in a bit mask and passes it to the NpmVersion constructor, which zeroes any missing
 * part. Writing skips a part equal to zero unless the encoder asks for defaults.
 */
package io.github.galtetor.npmmobile.core;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class NpmVersion$$serializer implements GeneratedSerializer<NpmVersion> {
    public static final NpmVersion$$serializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        NpmVersion$$serializer npmVersionSerializer = new NpmVersion$$serializer();
        INSTANCE = npmVersionSerializer;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.github.galtetor.npmmobile.core.NpmVersion", npmVersionSerializer, 3);
        // The true flag marks each element optional, so input may omit it and the value falls back
        // to 0.
        pluginGeneratedSerialDescriptor.addElement("major", true);
        pluginGeneratedSerialDescriptor.addElement("minor", true);
        pluginGeneratedSerialDescriptor.addElement("revision", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        // One IntSerializer per element, in descriptor index order.
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        return new KSerializer[]{intSerializer, intSerializer, intSerializer};
    }

    @Override // kotlinx.serialization.KSerializer
    public final NpmVersion deserialize(Decoder decoder) {
        SerialDescriptor desc = getDescriptor();
        CompositeDecoder composite = decoder.beginStructure(desc);
        boolean reading = true;
        // Bit 1 marks major, 2 minor and 4 revision; input holding only major and revision gives
        // 5.
        int seenFields = 0;
        int revision = 0;
        int minor = 0;
        int major = 0;
        while (reading) {
            // -1 means no more elements; elements may arrive in any order, and a repeated one
            // overwrites the earlier value.
            int index = composite.decodeElementIndex(desc);
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            // An index outside 0..2 is rejected rather than skipped.
                            throw new UnknownFieldException(index);
                        }
                        revision = composite.decodeIntElement(desc, 2);
                        seenFields |= 4;
                    } else {
                        minor = composite.decodeIntElement(desc, 1);
                        seenFields |= 2;
                    }
                } else {
                    major = composite.decodeIntElement(desc, 0);
                    seenFields |= 1;
                }
            } else {
                reading = false;
            }
        }
        composite.endStructure(desc);
        return new NpmVersion(seenFields, major, minor, revision);
    }

    @Override // kotlinx.serialization.KSerializer
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, NpmVersion value) {
        // Throws NullPointerException on a null value before anything is written.
        value.getClass();
        SerialDescriptor desc = getDescriptor();
        CompositeEncoder composite = encoder.beginStructure(desc);
        // A zero part is omitted unless the encoder wants defaults; reading it back still yields 0
        // because the element is optional.
        if (composite.shouldEncodeElementDefault(desc, 0) || value.major != 0) {
            composite.encodeIntElement(desc, 0, value.major);
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.minor != 0) {
            composite.encodeIntElement(desc, 1, value.minor);
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || value.revision != 0) {
            composite.encodeIntElement(desc, 2, value.revision);
        }
        composite.endStructure(desc);
    }
}
