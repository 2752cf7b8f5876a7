// Stand-in for Minecraft's ListTag: an ordered NBT list.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {}

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }
    /**
     * Any tag is accepted, where Minecraft's ListTag refuses an element whose type differs from
     * the list's.
     */
    @Override public void add(int index, Tag tag) { list.add(index, tag); }
    @Override public Tag remove(int index) { return list.remove(index); }

    // Plain accessors for the stand-in: an element as a compound / number / string, defaults if it is not one.
    public CompoundTag getCompound(int i) { return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public Number getNumber(int i) { return i < size() && get(i) instanceof PrimitiveTag p && p.value instanceof Number n ? n : 0; }
    public String getString(int i) { return i < size() && get(i) instanceof StringTag s ? s.toString() : ""; }

    int elementType() { return list.isEmpty() ? 0 : CompoundTag.typeId(list.get(0)); }

    ListTag copyList() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t instanceof PrimitiveTag p ? PrimitiveTag.wrap(CompoundTag.copyValue(p.value)) : (Tag) CompoundTag.copyValue(t));
        return copy;
    }
}
