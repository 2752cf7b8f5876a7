// Stand-in for Minecraft's LongArrayTag: an NBT long array value.
package net.minecraft.nbt;

import java.util.Arrays;

public class LongArrayTag implements Tag {
    final long[] values;

    public LongArrayTag(long[] values) { this.values = values; }

    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    /**
     * Prints like Arrays.toString, not in Minecraft's SNBT long-array form.
     */
    @Override public String toString() { return Arrays.toString(values); }
}
