// Stand-in for Minecraft's Inventory: a player's 36 main slots, 4 armour slots and off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_;
    private final Player player;
    private int changes;

    public Inventory(Player player) { this.player = player; }

    public int m_6643_() { return f_35974_.size() + armor.size() + offhand.size(); }

    public ItemStack m_8020_(int slot) {
        List<ItemStack> list = listFor(slot);
        return list.get(indexIn(slot));
    }

    public void m_6836_(int slot, ItemStack stack) {
        List<ItemStack> list = listFor(slot);
        list.set(indexIn(slot), stack);
    }

    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int free = -1;
        for (int i = 0; i < f_35974_.size() && free < 0; i++) if (f_35974_.get(i).m_41619_()) free = i;
        if (free < 0) return false;
        f_35974_.set(free, stack);
        m_6596_();
        return true;
    }

    public void m_6596_() { changes++; }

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
