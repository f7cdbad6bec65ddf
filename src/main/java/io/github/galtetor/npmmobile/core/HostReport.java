/*
 * Carries four integer counts, proxy, redirection, stream and dead, and serializes them with
 * kotlinx.serialization as a four-field structure. The nested $serializer reads elements by index
 * and tracks the ones it sees in a four-bit mask. The constructor uses that mask to set any absent
 * count to zero. On output, a zero count is skipped unless the format requires defaults, so
 * missing and zero mean the same thing. Both the static serializer method and the Companion return
 * the same single serializer instance.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

@Serializable
public final class HostReport {
    public static final Companion Companion = new Companion();

    public static KSerializer<HostReport> serializer() {
        return $serializer.INSTANCE;
    }
    public final int proxy;
    public final int redirection;
    public final int stream;
    public final int dead;

    /**
     * Each count has its own bit: 1 proxy, 2 redirection, 4 stream, 8 dead. For example seen0 = 5
     * keeps the passed proxy and stream and sets redirection and dead to 0.
     */
    public /* synthetic */ HostReport(int seen0, int proxy, int redirection, int stream, int dead) {
        if ((seen0 & 1) == 0) {
            this.proxy = 0;
        } else {
            this.proxy = proxy;
        }
        if ((seen0 & 2) == 0) {
            this.redirection = 0;
        } else {
            this.redirection = redirection;
        }
        if ((seen0 & 4) == 0) {
            this.stream = 0;
        } else {
            this.stream = stream;
        }
        if ((seen0 & 8) == 0) {
            this.dead = 0;
        } else {
            this.dead = dead;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HostReport)) {
            return false;
        }
        if (this.proxy != ((HostReport) other).proxy) {
            return false;
        }
        if (this.redirection != ((HostReport) other).redirection) {
            return false;
        }
        if (this.stream != ((HostReport) other).stream) {
            return false;
        }
        return this.dead == ((HostReport) other).dead;
    }

    @Override
    public int hashCode() {
        // Works out to ((proxy * 31 + redirection) * 31 + stream) * 31 + dead; with proxy = 1 and
        // the rest 0 that is 1 * 31 * 31 * 31 = 29791.
        return (Integer.hashCode(this.stream) + ((Integer.hashCode(this.redirection) + (Integer.hashCode(this.proxy) * 31))
                * 31)) * 31 + Integer.hashCode(this.dead);
    }

    public String toString() {
        return "HostReport(proxy=" + this.proxy + ", redirection=" + this.redirection + ", stream=" + this.stream + ", dead=" +
                this.dead + ")";
    }

    public static final /* synthetic */ class $serializer implements GeneratedSerializer<HostReport> {
        public static final $serializer INSTANCE;
        private static final SerialDescriptor descriptor;

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            // Registers exactly four optional elements; their order defines indices 0 to 3, which
            // the switch in deserialize and the encode calls in serialize must keep matching.
            PluginGeneratedSerialDescriptor generatedDescriptor =
                    new PluginGeneratedSerialDescriptor("io.github.galtetor.npmmobile.core.HostReport", serializer, 4);
            generatedDescriptor.addElement("proxy", true);
            generatedDescriptor.addElement("redirection", true);
            generatedDescriptor.addElement("stream", true);
            generatedDescriptor.addElement("dead", true);
            descriptor = generatedDescriptor;
        }

        @Override  // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] childSerializers() {
            IntSerializer intSerializer = IntSerializer.INSTANCE;
            return new KSerializer[]{intSerializer, intSerializer, intSerializer, intSerializer};
        }

        @Override  // kotlinx.serialization.DeserializationStrategy
        public HostReport deserialize(Decoder decoder) {
            SerialDescriptor desc = descriptor;
            CompositeDecoder composite = decoder.beginStructure(desc);
            boolean reading = true;
            int proxy = 0;
            int redirection = 0;
            int stream = 0;
            int dead = 0;
            // Bit mask of the elements actually decoded, handed unchanged to the constructor so
            // absent counts become 0.
            int seen = 0;
            while (reading) {
                // Elements may come back in any order; -1 signals that the structure is finished.
                int index = composite.decodeElementIndex(desc);
                switch (index) {
                    case -1: {
                        reading = false;
                        break;
                    }
                    case 0: {
                        proxy = composite.decodeIntElement(desc, 0);
                        seen |= 1;
                        break;
                    }
                    case 1: {
                        redirection = composite.decodeIntElement(desc, 1);
                        seen |= 2;
                        break;
                    }
                    case 2: {
                        stream = composite.decodeIntElement(desc, 2);
                        seen |= 4;
                        break;
                    }
                    case 3: {
                        dead = composite.decodeIntElement(desc, 3);
                        seen |= 8;
                        break;
                    }
                    default: {
                        // An index outside 0 to 3 aborts decoding instead of being ignored.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before the object is built, so a failure while closing
            // prevents a partly read value from being returned.
            composite.endStructure(desc);
            return new HostReport(seen, proxy, redirection, stream, dead);
        }

        @Override  // kotlinx.serialization.KSerializer
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override  // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, HostReport value) {
            int dead = value.dead;
            int stream = value.stream;
            int redirection = value.redirection;
            int proxy = value.proxy;
            SerialDescriptor desc = descriptor;
            CompositeEncoder composite = encoder.beginStructure(desc);
            // Each count is written only if it is nonzero or the format asks for defaults; a
            // report where only dead = 3 is set produces just the dead element when defaults are
            // skipped.
            if(composite.shouldEncodeElementDefault(desc, 0) || proxy != 0) {
                composite.encodeIntElement(desc, 0, proxy);
            }
            if(composite.shouldEncodeElementDefault(desc, 1) || redirection != 0) {
                composite.encodeIntElement(desc, 1, redirection);
            }
            if(composite.shouldEncodeElementDefault(desc, 2) || stream != 0) {
                composite.encodeIntElement(desc, 2, stream);
            }
            if(composite.shouldEncodeElementDefault(desc, 3) || dead != 0) {
                composite.encodeIntElement(desc, 3, dead);
            }
            composite.endStructure(desc);
        }
    }


    /**
     * Returns the same instance as the static serializer method, so either route gives one shared
     * serializer.
     */
    public static final class Companion {
        public final KSerializer<HostReport> serializer() {
            return $serializer.INSTANCE;
        }
    }

}
