package io.github.galtetor.npmmobile.ui;

import kotlinx.serialization.Serializable;

/** Navigation route for the hosts screen, carrying the selected tab index. */
@Serializable
public final class HostsRoute {
    public static final HostsRoute$Companion Companion = new HostsRoute$Companion();
    public final int tab;

    public HostsRoute(final int tab) {
        this.tab = tab;
    }

    /** Used by the serializer; {@code seen} has bit 0 set when {@code tab} was decoded. */
    public /* synthetic */ HostsRoute(final int seen, final int tab) {
        // An absent tab becomes 0, the same default the serializer leaves out when encoding.
        if ((seen & 1) == 0)
            this.tab = 0;
        else
            this.tab = tab;
    }

    @Override public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HostsRoute)) {
            return false;
        }
        return tab == ((HostsRoute) obj).tab;
    }

    @Override public int hashCode() {
        // The hash follows tab alone, matching equals.
        return Integer.hashCode(tab);
    }

    @Override public String toString() {
        return "HostsRoute(tab=" + tab + ")";
    }
}
