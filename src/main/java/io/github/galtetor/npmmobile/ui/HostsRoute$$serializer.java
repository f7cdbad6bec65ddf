/*
 * Serializes HostsRoute as a structure with one optional int element, tab. INSTANCE and its
 * descriptor are built once in the static block. deserialize reads elements until the decoder
 * signals the end and records which ones appeared in a bit mask. It hands that mask to
 * HostsRoute's two-argument constructor, which uses 0 when tab was absent. serialize leaves tab
 * out when it is 0, unless the format asks for defaults.
 */
package io.github.galtetor.npmmobile.ui;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class HostsRoute$$serializer implements GeneratedSerializer {
    public static final /* synthetic */ HostsRoute$$serializer INSTANCE;
    private static final /* synthetic */ SerialDescriptor descriptor;

    static {
        HostsRoute$$serializer hostsRoute$$serializer = new HostsRoute$$serializer();
        INSTANCE = hostsRoute$$serializer;
        final PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "io.github.galtetor.npmmobile.ui.HostsRoute", hostsRoute$$serializer, 1);
        descriptor = serialDescriptor;
        // The true flag marks tab as optional, so input that lacks it still decodes.
        serialDescriptor.addElement("tab", true);
    }

    @Override public KSerializer[] childSerializers() {
        // The order matches the descriptor, where index 0 is the int tab.
        return new KSerializer[]{IntSerializer.INSTANCE};
    }

    @Override public Object deserialize(final Decoder decoder) {
        final var serialDesc = descriptor;
        final var beginStructure = decoder.beginStructure(serialDesc);

        int index;
        int tab = 0;
        boolean more = true;
        // Bit 0 is set once tab is read. For empty input, seen stays 0 and the route gets tab 0.
        int seen = 0;
        while (more) {
            index = beginStructure.decodeElementIndex(serialDesc);
            switch (index) {
                case 0: {
                    tab = beginStructure.decodeIntElement(serialDesc, 0);
                    seen |= 1;
                    break;
                }
                // -1 is the decoder's end-of-structure signal.
                case -1: {
                    more = false;
                    break;
                }
                default: {
                    throw new UnknownFieldException(index);
                }
            }
        }
        beginStructure.endStructure(serialDesc);
        return new HostsRoute(seen, tab);
    }

    @Override public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override public void serialize(final Encoder encoder, final Object obj) {
        final var value = (HostsRoute) obj;
        final var serialDesc = descriptor;
        final var beginStructure = encoder.beginStructure(serialDesc);
        final boolean shouldEncodeElementDefault = beginStructure.shouldEncodeElementDefault(
                serialDesc, 0);
        // For example, tab 3 is always written, while tab 0 is written only when
        // shouldEncodeElementDefault returns true.
        if (shouldEncodeElementDefault || value.tab != 0) {
            beginStructure.encodeIntElement(serialDesc, 0, value.tab);
        }
        beginStructure.endStructure(serialDesc);
    }
}
