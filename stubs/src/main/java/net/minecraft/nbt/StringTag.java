// Stand-in for Minecraft's StringTag: an NBT string value.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    /**
     * Null becomes empty here, where Minecraft's valueOf fails on null.
     */
    public static StringTag m_129297_(String value) { return new StringTag(value == null ? "" : value); }

    @Override public String toString() { return value; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
