/*
 * Pairs a file name with its raw content and compares instances by name and by the bytes
 * themselves, not by array identity.
 */
package io.github.galtetor.npmmobile.ui.certificates;

import java.util.Arrays;

public final class PickedFile {
    public final String name;
    public final byte[] bytes;

    public PickedFile(String name, byte[] bytes) {
        this.name = name;
        // The array is stored as given, so changing it later changes this object's equality and
        // hash.
        this.bytes = bytes;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PickedFile)) {
            return false;
        }
        PickedFile pickedFile = (PickedFile) obj;
        return this.name.equals(pickedFile.name) && Arrays.equals(this.bytes, pickedFile.bytes);
    }

    public final int hashCode() {
        return Arrays.hashCode(this.bytes) + (this.name.hashCode() * 31);
    }

    public final String toString() {
        // Prints every byte, so large files produce very long strings.
        return "PickedFile(name=" + this.name + ", bytes=" + Arrays.toString(this.bytes) + ")";
    }
}
