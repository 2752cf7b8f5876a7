// Stand-in for Minecraft's numeric and array NBT tags: one boxed value as a list element.
package net.minecraft.nbt;

public final class PrimitiveTag implements Tag {
    final Object value;

    private PrimitiveTag(Object value) { this.value = value; }

    public static PrimitiveTag wrap(Object value) { return new PrimitiveTag(value); }

    public Object value() { return value; }

    @Override public boolean equals(Object o) { return o instanceof PrimitiveTag p && java.util.Objects.deepEquals(p.value, value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return String.valueOf(value); }
}
