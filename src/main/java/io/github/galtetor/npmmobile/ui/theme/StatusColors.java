package io.github.galtetor.npmmobile.ui.theme;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;
import androidx.compose.ui.graphics.Color;

import kotlin.ULong;

/**
 * Immutable set of six colors, each packed into a long. Equality, hashing and text output all
 * cover the same six fields.
 */
public final class StatusColors {
    public final long disabled;
    public final long offline;
    public final long online;
    public final long onlineContainer;
    public final long warning;
    public final long warningContainer;

    public StatusColors(long online, long offline, long warning, long disabled, long onlineContainer, long warningContainer) {
        this.online = online;
        this.offline = offline;
        this.warning = warning;
        this.disabled = disabled;
        this.onlineContainer = onlineContainer;
        this.warningContainer = warningContainer;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatusColors)) {
            return false;
        }
        StatusColors statusColors = (StatusColors) obj;
        long otherOnline = statusColors.online;
        int i = Color.$r8$clinit;
        // Colors are compared by their raw packed bits, so two colors are equal only if every bit
        // of the long matches.
        return ULong.equals_impl0(this.online, otherOnline) && ULong.equals_impl0(this.offline, statusColors.offline) && ULong.equals_impl0(this.warning, statusColors.warning) && ULong.equals_impl0(this.disabled, statusColors.disabled) && ULong.equals_impl0(this.onlineContainer, statusColors.onlineContainer) && ULong.equals_impl0(this.warningContainer, statusColors.warningContainer);
    }

    public final int hashCode() {
        int i = Color.$r8$clinit;
        // Mixes the same six fields that equals compares, starting with online and ending with
        // warningContainer. Any field added to equals must also be added here.
        return Long.hashCode(this.warningContainer) + ObjectListKt$$ExternalSyntheticOutline0.m(ObjectListKt$$ExternalSyntheticOutline0.m(ObjectListKt$$ExternalSyntheticOutline0.m(ObjectListKt$$ExternalSyntheticOutline0.m(Long.hashCode(this.online) * 31, 31, this.offline), 31, this.warning), 31, this.disabled), 31, this.onlineContainer);
    }

    public final String toString() {
        String colorString = Color.toString_impl(this.online);
        String colorString2 = Color.toString_impl(this.offline);
        String colorString3 = Color.toString_impl(this.warning);
        String colorString4 = Color.toString_impl(this.disabled);
        String colorString5 = Color.toString_impl(this.onlineContainer);
        String colorString6 = Color.toString_impl(this.warningContainer);
        // Builds text like "StatusColors(online=..., offline=..., ...)", with each value rendered
        // by Color.toString_impl.
        StringBuilder builder = ObjectListKt$$ExternalSyntheticOutline0.m_3("StatusColors(online=", colorString, ", offline=", colorString2, ", warning=");
        ObjectListKt$$ExternalSyntheticOutline0.m(builder, colorString3, ", disabled=", colorString4, ", onlineContainer=");
        builder.append(colorString5);
        builder.append(", warningContainer=");
        builder.append(colorString6);
        builder.append(")");
        return builder.toString();
    }
}
