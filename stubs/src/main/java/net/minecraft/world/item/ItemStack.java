// Stand-in for Minecraft's ItemStack: a count of one item with optional tag data and name.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;
    private Component customName;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /**
     * Empty gives null here, not the air item as in Minecraft.
     */
    public Item getItem() { return m_41619_() ? null : item; }
    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }
    public boolean m_150930_(Item other) { return !m_41619_() && item == other; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int value) { if (this != f_41583_) count = value; }
    public void m_41774_(int amount) { m_41764_(count - amount); }
    public void grow(int amount) { m_41764_(count + amount); }
    public int getMaxStackSize() { return item == null ? 64 : item.getMaxStackSize(); }
    public CompoundTag getTag() { return tag; }

    public boolean sameItemSameTags(ItemStack other) {
        return item == other.item && Objects.equals(tag, other.tag) && Objects.equals(nameText(), other.nameText());
    }

    private String nameText() { return customName == null ? null : customName.getString(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.customName = customName;
        return copy;
    }

    public ItemStack m_278832_() {
        ItemStack copy = m_41777_();
        m_41764_(0);
        return copy;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public ItemStack m_41714_(Component name) {
        customName = name;
        return this;
    }

    public Component m_41786_() {
        if (customName != null) return customName;
        return Component.m_237115_(item == null ? "block.minecraft.air" : item.descriptionId());
    }

    public CompoundTag saveTag() {
        CompoundTag out = new CompoundTag();
        out.m_128359_("id", item == null ? "minecraft:air" : item.toString());
        // Count is saved as an int; Minecraft saves a byte.
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        // The custom name stays in its own field and is saved as a plain top-level Name, unlike
        // Minecraft, which keeps it as JSON in the tag's display compound.
        if (customName != null) out.m_128359_("Name", customName.getString());
        return out;
    }

    public static ItemStack fromTag(CompoundTag in) {
        Item item = Item.byName(in.m_128461_("id"));
        if (item == null || in.m_128451_("Count") <= 0) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        if (in.m_128441_("Name")) stack.customName = Component.m_237113_(in.m_128461_("Name"));
        return stack;
    }

    @Override public String toString() {
        if (m_41619_()) return "empty";
        return count + " " + item + (customName != null ? " \"" + customName.getString() + "\"" : "");
    }
}
