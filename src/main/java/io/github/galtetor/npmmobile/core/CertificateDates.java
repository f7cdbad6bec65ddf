/*
 * Holds a pair of long timestamps, from and to, and lets kotlinx.serialization read and write them
 * as a two-field structure. The nested Serializer walks the encoded fields by index and records
 * which ones arrived in a bitmask. It then passes that mask to the constructor, which puts zero in
 * any field that did not arrive. On output, a zero field is written only when the format asks for
 * defaults, so a zero value and a missing field decode to the same object. Equality, hashing and
 * toString all use both fields.
 */
package io.github.galtetor.npmmobile.core;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

@Serializable
public final class CertificateDates {
    public static final Companion Companion = new Companion();
    public final long from;
    public final long to;

    /**
     * Bit 1 of seen0 marks from as present and bit 2 marks to; a clear bit forces that field to 0
     * whatever argument was passed, so seen0 = 2 with from = 5 and to = 9 yields from = 0 and to =
     * 9.
     */
    public /* synthetic */ CertificateDates(int seen0, long from, long to) {
        if ((seen0 & 1) == 0) {
            this.from = 0L;
        } else {
            this.from = from;
        }
        if ((seen0 & 2) == 0) {
            this.to = 0L;
        } else {
            this.to = to;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CertificateDates) || this.from != ((CertificateDates) other).from) {
            return false;
        }
        return this.to == ((CertificateDates) other).to;
    }

    @Override
    public int hashCode() {
        // Folds from into the result before to, so swapping the two values normally changes the
        // hash; it agrees with equals because both use exactly the same two fields.
        return (Long.hashCode(this.from) * 31) + Long.hashCode(this.to);
    }

    public String toString() {
        return "CertificateDates(from=" + this.from + ", to=" + this.to + ")";
    }

    public static final /* synthetic */ class Serializer implements GeneratedSerializer<CertificateDates> {
        public static final Serializer INSTANCE;
        private static final SerialDescriptor descriptor;

        static {
            Serializer serializer = new Serializer();
            INSTANCE = serializer;
            // The element count of 2 and the order of addElement calls fix the indices 0 and 1
            // used below, and the true flag marks each element optional so input lacking it is
            // still accepted.
            PluginGeneratedSerialDescriptor generatedDescriptor =
                    new PluginGeneratedSerialDescriptor("io.github.galtetor.npmmobile.core.CertificateDates", serializer, 2);
            generatedDescriptor.addElement("from", true);
            generatedDescriptor.addElement("to", true);
            descriptor = generatedDescriptor;
        }

        @Override  // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] childSerializers() {
            LongSerializer longSerializer = LongSerializer.INSTANCE;
            return new KSerializer[]{longSerializer, longSerializer};
        }

        @Override  // kotlinx.serialization.DeserializationStrategy
        public CertificateDates deserialize(Decoder decoder) {
            SerialDescriptor desc = descriptor;
            CompositeDecoder composite = decoder.beginStructure(desc);
            // Accumulates one bit per element read, matching the mask the constructor expects; a
            // field that appears twice just sets its bit again and keeps the last value.
            int seen = 0;
            boolean reading = true;
            long from = 0L;
            long to = 0L;
            while (reading) {
                // The decoder reports -1 once the structure has no more elements, which ends the
                // loop.
                int index = composite.decodeElementIndex(desc);
                switch (index) {
                    case -1: {
                        reading = false;
                        break;
                    }
                    case 0: {
                        from = composite.decodeLongElement(desc, 0);
                        seen |= 1;
                        break;
                    }
                    case 1: {
                        to = composite.decodeLongElement(desc, 1);
                        seen |= 2;
                        break;
                    }
                    default: {
                        // Any index other than 0 or 1 is rejected rather than skipped.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before the object is built, so a failure while closing
            // prevents a partly read value from being returned.
            composite.endStructure(desc);
            return new CertificateDates(seen, from, to);
        }

        @Override  // kotlinx.serialization.KSerializer
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override  // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, CertificateDates value) {
            long to = value.to;
            long from = value.from;
            SerialDescriptor desc = descriptor;
            CompositeEncoder composite = encoder.beginStructure(desc);
            // With a format that skips defaults, from = 0 is left out entirely and comes back as 0
            // through the constructor's missing-field branch.
            if(composite.shouldEncodeElementDefault(desc, 0) || from != 0L) {
                composite.encodeLongElement(desc, 0, from);
            }
            if(composite.shouldEncodeElementDefault(desc, 1) || to != 0L) {
                composite.encodeLongElement(desc, 1, to);
            }
            composite.endStructure(desc);
        }
    }


    /**
     * Gives callers the shared serializer instance without their needing to name the nested class.
     */
    public static final class Companion {
        public final KSerializer<CertificateDates> serializer() {
            return Serializer.INSTANCE;
        }
    }

}
