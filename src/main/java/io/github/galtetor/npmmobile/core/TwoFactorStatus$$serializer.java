/*
 * Converts TwoFactorStatus to and from kotlinx.serialization formats as two optional elements:
 * enabled, handled by LenientBooleanSerializer, and backupCodesRemaining as a plain int. The
 * descriptor order (0 enabled, 1 backupCodesRemaining) must match childSerializers and the index
 * branches in both directions. Decoding tracks seen elements in a bit mask passed to the
 * TwoFactorStatus constructor, which resets missing ones to false or 0. Encoding omits values
 * equal to those defaults unless the encoder asks for them.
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

public final class TwoFactorStatus$$serializer implements GeneratedSerializer<TwoFactorStatus> {
    public static final TwoFactorStatus$$serializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        TwoFactorStatus$$serializer twoFactorStatusSerializer = new TwoFactorStatus$$serializer();
        INSTANCE = twoFactorStatusSerializer;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.github.galtetor.npmmobile.core.TwoFactorStatus", twoFactorStatusSerializer, 2);
        pluginGeneratedSerialDescriptor.addElement("enabled", true);
        pluginGeneratedSerialDescriptor.addElement("backupCodesRemaining", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        // Order matches the descriptor: index 0 uses LenientBooleanSerializer, index 1 the stock
        // int serializer.
        return new KSerializer[]{LenientBooleanSerializer.INSTANCE, IntSerializer.INSTANCE};
    }

    @Override // kotlinx.serialization.KSerializer
    public final TwoFactorStatus deserialize(Decoder decoder) {
        SerialDescriptor desc = getDescriptor();
        CompositeDecoder composite = decoder.beginStructure(desc);
        boolean reading = true;
        boolean enabled = false;
        int backupCodesRemaining = 0;
        // Bit 1 marks enabled and bit 2 backupCodesRemaining; both read means 3.
        int seenFields = 0;
        while (reading) {
            int index = composite.decodeElementIndex(desc);
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        // Any index other than 0 or 1 is rejected rather than skipped.
                        throw new UnknownFieldException(index);
                    }
                    backupCodesRemaining = composite.decodeIntElement(desc, 1);
                    seenFields |= 2;
                } else {
                    // The current value goes in as the previous value; a repeated element
                    // overwrites it.
                    enabled = composite.decodeSerializableElement(desc, 0, LenientBooleanSerializer.INSTANCE, Boolean.valueOf(enabled)).booleanValue();
                    seenFields |= 1;
                }
            } else {
                reading = false;
            }
        }
        composite.endStructure(desc);
        // The constructor takes the count before the flag, the reverse of descriptor order.
        return new TwoFactorStatus(seenFields, backupCodesRemaining, enabled);
    }

    @Override // kotlinx.serialization.KSerializer
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, TwoFactorStatus value) {
        // Throws NullPointerException on a null value before anything is written.
        value.getClass();
        SerialDescriptor desc = getDescriptor();
        CompositeEncoder composite = encoder.beginStructure(desc);
        // false and 0 are skipped by default, so a disabled status with no codes encodes as an
        // empty structure.
        if (composite.shouldEncodeElementDefault(desc, 0) || value.enabled) {
            composite.encodeSerializableElement(desc, 0, LenientBooleanSerializer.INSTANCE, Boolean.valueOf(value.enabled));
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.backupCodesRemaining != 0) {
            composite.encodeIntElement(desc, 1, value.backupCodesRemaining);
        }
        composite.endStructure(desc);
    }
}
