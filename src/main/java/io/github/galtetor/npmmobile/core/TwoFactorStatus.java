/*
 * Holds an on/off flag and a backup code count as an immutable serializable value, compared and
 * hashed on both fields.
 */
package io.github.galtetor.npmmobile.core;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class TwoFactorStatus {
    public static final TwoFactorStatus$Companion Companion = new TwoFactorStatus$Companion();

    /**
     * Returns the same instance as Companion.serializer().
     */
    public static KSerializer<TwoFactorStatus> serializer() {
        return TwoFactorStatus$$serializer.INSTANCE;
    }
    public final int backupCodesRemaining;
    public final boolean enabled;

    /**
     * seenFields bits 1 and 2 gate enabled and backupCodesRemaining; a clear bit forces false or
     * 0, so new TwoFactorStatus(2, 5, true) yields enabled=false, backupCodesRemaining=5.
     */
    public TwoFactorStatus(int seenFields, int backupCodesRemaining, boolean enabled) {
        if ((seenFields & 1) == 0) {
            this.enabled = false;
        } else {
            this.enabled = enabled;
        }
        if ((seenFields & 2) == 0) {
            this.backupCodesRemaining = 0;
        } else {
            this.backupCodesRemaining = backupCodesRemaining;
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TwoFactorStatus)) {
            return false;
        }
        TwoFactorStatus twoFactorStatus = (TwoFactorStatus) obj;
        return this.enabled == twoFactorStatus.enabled && this.backupCodesRemaining == twoFactorStatus.backupCodesRemaining;
    }

    public final int hashCode() {
        // Works out to Boolean.hashCode(enabled)*31 plus the count; for true and 3 that is
        // 1231*31+3 = 38164.
        return Integer.hashCode(this.backupCodesRemaining) + (Boolean.hashCode(this.enabled) * 31);
    }

    public final String toString() {
        return "TwoFactorStatus(enabled=" + this.enabled + ", backupCodesRemaining=" + this.backupCodesRemaining + ")";
    }
}
