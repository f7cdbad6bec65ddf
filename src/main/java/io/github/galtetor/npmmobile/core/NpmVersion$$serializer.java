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

/**
 * Serializer for NpmVersion. All three fields are optional on the wire.
 */
public final class NpmVersion$$serializer implements GeneratedSerializer<NpmVersion> {
    public static final NpmVersion$$serializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        NpmVersion$$serializer npmVersionSerializer = new NpmVersion$$serializer();
        INSTANCE = npmVersionSerializer;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.github.galtetor.npmmobile.core.NpmVersion", npmVersionSerializer, 3);
        // The true flag marks each element optional, so an absent key decodes to 0 instead of
        // failing.
        pluginGeneratedSerialDescriptor.addElement("major", true);
        pluginGeneratedSerialDescriptor.addElement("minor", true);
        pluginGeneratedSerialDescriptor.addElement("revision", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        return new KSerializer[]{intSerializer, intSerializer, intSerializer};
    }

    @Override // kotlinx.serialization.KSerializer
    public final NpmVersion deserialize(Decoder decoder) {
        SerialDescriptor descriptor2 = getDescriptor();
        CompositeDecoder beginStructure = decoder.beginStructure(descriptor2);
        boolean reading = true;
        // Records which keys appeared so the constructor can default the rest to 0.
        int seenFields = 0;
        int revision = 0;
        int minor = 0;
        int major = 0;
        while (reading) {
            // -1 signals the end of the structure and stops the loop. A repeated key overwrites
            // the earlier value.
            int decodeElementIndex = beginStructure.decodeElementIndex(descriptor2);
            if (decodeElementIndex != -1) {
                if (decodeElementIndex != 0) {
                    if (decodeElementIndex != 1) {
                        if (decodeElementIndex != 2) {
                            // Indices outside 0..2 are not decoded as fields.
                            throw new UnknownFieldException(decodeElementIndex);
                        }
                        revision = beginStructure.decodeIntElement(descriptor2, 2);
                        seenFields |= 4;
                    } else {
                        minor = beginStructure.decodeIntElement(descriptor2, 1);
                        seenFields |= 2;
                    }
                } else {
                    major = beginStructure.decodeIntElement(descriptor2, 0);
                    seenFields |= 1;
                }
            } else {
                reading = false;
            }
        }
        // Must close the structure before the object is built, as the decoder expects.
        beginStructure.endStructure(descriptor2);
        return new NpmVersion(seenFields, major, minor, revision);
    }

    @Override // kotlinx.serialization.KSerializer
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, NpmVersion value) {
        value.getClass();
        SerialDescriptor descriptor2 = getDescriptor();
        CompositeEncoder beginStructure = encoder.beginStructure(descriptor2);
        // Zero components are skipped unless the format asks for defaults. With default settings
        // 2.0.0 is written as only major, and decoding restores the zeros.
        if (beginStructure.shouldEncodeElementDefault(descriptor2, 0) || value.major != 0) {
            beginStructure.encodeIntElement(descriptor2, 0, value.major);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor2, 1) || value.minor != 0) {
            beginStructure.encodeIntElement(descriptor2, 1, value.minor);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor2, 2) || value.revision != 0) {
            beginStructure.encodeIntElement(descriptor2, 2, value.revision);
        }
        beginStructure.endStructure(descriptor2);
    }
}
