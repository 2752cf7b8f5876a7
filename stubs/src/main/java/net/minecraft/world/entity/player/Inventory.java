// Stand-in for Minecraft's Inventory: a player's 36 main slots (0-8 the hotbar), 4 armour slots and off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_;
    private final Player player;

    public Inventory(Player player) { this.player = player; }

    public int m_6643_() { return f_35974_.size() + armor.size() + offhand.size(); }

    public ItemStack m_8020_(int slot) {
        if (slot < 0 || slot >= m_6643_()) return ItemStack.f_41583_;
        return listFor(slot).get(indexIn(slot));
    }

    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= m_6643_()) return;
        // Null becomes empty here, while Minecraft's slot lists reject null.
        listFor(slot).set(indexIn(slot), stack == null ? ItemStack.f_41583_ : stack);
    }

    // Adds the stack: first onto matching stacks (held slot, off hand, then the rest), then into empty
    // main slots. The given stack shrinks by what was taken; true when all of it went in.
    public boolean m_36054_(ItemStack stack) {
        // True only when the whole stack fit, while Minecraft's returns true once any part went
        // in, and in creative mode voids what does not fit.
        if (stack.m_41619_()) return false;
        int max = stack.getMaxStackSize();
        List<Integer> order = new ArrayList<>();
        order.add(f_35977_);
        order.add(f_35974_.size() + armor.size());
        for (int i = 0; i < f_35974_.size(); i++) if (i != f_35977_) order.add(i);
        for (int slot : order) {
            ItemStack here = m_8020_(slot);
            if (stack.m_41619_()) break;
            if (here.m_41619_() || !here.sameItemSameTags(stack) || here.m_41613_() >= max) continue;
            int moved = Math.min(stack.m_41613_(), max - here.m_41613_());
            here.grow(moved);
            stack.m_41774_(moved);
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            ItemStack part = stack.m_41777_();
            part.m_41764_(Math.min(stack.m_41613_(), max));
            f_35974_.set(i, part);
            stack.m_41774_(part.m_41613_());
        }
        m_6596_();
        return stack.m_41619_();
    }

    // Marks the inventory changed: the server player reports its changed slots at once.
    public void m_6596_() { if (player instanceof ServerPlayer sp) sp.syncInventory(); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Keyed by slot index strings here, while Minecraft saves a list with a Slot byte per
        // entry.
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) tag.m_128365_(Integer.toString(i), m_8020_(i).saveTag());
        return tag;
    }

    public void load(CompoundTag tag) {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, tag.m_128441_(Integer.toString(i)) ? ItemStack.fromTag(tag.m_128469_(Integer.toString(i))) : ItemStack.f_41583_);
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < f_35974_.size()) return f_35974_;
        if (slot < f_35974_.size() + armor.size()) return armor;
        return offhand;
    }

    private int indexIn(int slot) {
        if (slot < f_35974_.size()) return slot;
        if (slot < f_35974_.size() + armor.size()) return slot - f_35974_.size();
        return slot - f_35974_.size() - armor.size();
    }
}
