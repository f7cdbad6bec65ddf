/*
 * Holds a three-part version number that prints as "major.minor.revision", orders numerically part
 * by part and serializes through NpmVersion$$serializer. Equality, hashing and ordering all use
 * the same three ints, so versions that are equal also compare as 0.
 */
package io.github.galtetor.npmmobile.core;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

import kotlinx.serialization.Serializable;

@Serializable
public final class NpmVersion implements Comparable {
    public static final NpmVersion$Companion Companion = new NpmVersion$Companion();
    public final int major;
    public final int minor;
    public final int revision;

    /**
     * seenFields is a bit mask (1 major, 2 minor, 4 revision); a cleared bit sets that part to 0
     * whatever argument is passed, so new NpmVersion(3, 1, 2, 9) gives 1.2.0. Callers building a
     * full version pass 7.
     */
    public NpmVersion(int seenFields, int major, int minor, int revision) {
        if ((seenFields & 1) == 0) {
            this.major = 0;
        } else {
            this.major = major;
        }
        if ((seenFields & 2) == 0) {
            this.minor = 0;
        } else {
            this.minor = minor;
        }
        if ((seenFields & 4) == 0) {
            this.revision = 0;
        } else {
            this.revision = revision;
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NpmVersion)) {
            return false;
        }
        NpmVersion npmVersion = (NpmVersion) obj;
        if (this.major != npmVersion.major) {
            return false;
        }
        if (this.minor != npmVersion.minor) {
            return false;
        }
        return this.revision == npmVersion.revision;
    }

    public final int hashCode() {
        // Works out to (major*31 + minor)*31 + revision; for 1.2.3 that is 1026.
        return Integer.hashCode(this.revision) + (Integer.hashCode(this.major) * 31 + Integer.hashCode(this.minor)) * 31;
    }

    public final String toString() {
        return this.major + "." + this.minor + "." + this.revision;
    }

    // Compares component by component, using one selector per component in order
    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        // Throws ClassCastException for any other type; the first differing part decides, so
        // 1.10.0 sorts after 1.9.5, unlike string order.
        NpmVersion npmVersion = (NpmVersion) obj;
        Function1<NpmVersion, Integer>[] selectors = new Function1[]{(Function1<NpmVersion, Integer>) v -> v.major, (Function1<NpmVersion, Integer>) v -> v.minor, (Function1<NpmVersion, Integer>) v -> v.revision};
        for (int i = 0; i < 3; i++) {
            Function1<NpmVersion, Integer> selector = selectors[i];
            int compareValues = ComparisonsKt.compareValues(selector.invoke(this), selector.invoke(npmVersion));
            if (compareValues != 0) {
                return compareValues;
            }
        }
        return 0;
    }
}
