// Stand-in for Minecraft's CompoundTag: a keyed NBT map with typed getters.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order, so they iterate and are written in the order they were put;
     * Minecraft's CompoundTag keeps them in a hash map with no set order.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag() {}

    public void m_128379_(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public void m_128405_(String key, int value) { values.put(key, value); }
    public void m_128356_(String key, long value) { values.put(key, value); }
    public void m_128347_(String key, double value) { values.put(key, value); }
    public void m_128359_(String key, String value) { values.put(key, value); }
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        values.put(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }
    public Tag m_128365_(String key, Tag tag) {
        Object old = values.put(key, tag instanceof PrimitiveTag p ? p.value : tag instanceof StringTag s ? s.toString() : tag);
        return old instanceof Tag t ? t : old == null ? null : PrimitiveTag.wrap(old);
    }

    public boolean m_128471_(String key) { return values.get(key) instanceof Number n && n.byteValue() != 0; }
    public int m_128451_(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public long m_128454_(String key) { return values.get(key) instanceof Number n ? n.longValue() : 0L; }
    public double m_128459_(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0.0D; }
    public String m_128461_(String key) {
        Object v = values.get(key);
        return v instanceof String s ? s : v instanceof StringTag t ? t.toString() : "";
    }
    public long[] m_128467_(String key) { return values.get(key) instanceof LongArrayTag t ? t.values : new long[0]; }
    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }
    public boolean m_128403_(String key) { return values.get(key) instanceof int[] a && a.length == 4; }
    public UUID m_128342_(String key) {
        // An absent or malformed entry gives null here, where Minecraft's getUUID throws.
        if (!(values.get(key) instanceof int[] a) || a.length != 4) return null;
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public boolean m_128441_(String key) { return values.containsKey(key); }
    public boolean m_128425_(String key, int type) {
        int id = typeId(values.get(key));
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }
    public void m_128473_(String key) { values.remove(key); }

    // Plain accessors for the stand-in: the key set, a list (empty if absent), an int array.
    public Set<String> keys() { return values.keySet(); }
    public ListTag getList(String key) { return values.get(key) instanceof ListTag l ? l : new ListTag(); }
    public int[] getIntArray(String key) { return values.get(key) instanceof int[] a ? a : new int[0]; }
    public void putIntArray(String key, int[] value) { values.put(key, value); }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, copyValue(v)));
        return copy;
    }

    static Object copyValue(Object v) {
        if (v instanceof CompoundTag c) return c.m_6426_();
        if (v instanceof ListTag l) return l.copyList();
        if (v instanceof int[] a) return a.clone();
        if (v instanceof byte[] a) return a.clone();
        if (v instanceof LongArrayTag t) return new LongArrayTag(t.values.clone());
        return v;
    }

    static int typeId(Object v) {
        if (v instanceof PrimitiveTag p) return typeId(p.value);
        if (v instanceof Byte) return 1;
        if (v instanceof Short) return 2;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof byte[]) return 7;
        if (v instanceof String || v instanceof StringTag) return 8;
        if (v instanceof ListTag) return 9;
        if (v instanceof CompoundTag) return 10;
        if (v instanceof int[]) return 11;
        if (v instanceof LongArrayTag) return 12;
        return 0;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof CompoundTag c) || !c.values.keySet().equals(values.keySet())) return false;
        for (String k : values.keySet()) {
            Object a = values.get(k), b = c.values.get(k);
            if (!java.util.Objects.deepEquals(a, b)) return false;
        }
        return true;
    }
    @Override public int hashCode() { return values.keySet().hashCode(); }
    /**
     * Lists only the key names, where Minecraft prints the full SNBT text with values.
     */
    @Override public String toString() { return "CompoundTag" + values.keySet(); }
}
