// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity holding item slots.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity {
    private final List<ItemStack> items;

    protected BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    public int m_6643_() { return items.size(); }
    public ItemStack m_8020_(int slot) { return items.get(slot); }
    public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }

    @Override public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Each filled slot is saved under its index as key, not in Minecraft's Items list with a
        // Slot byte.
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) tag.m_128365_(Integer.toString(i), m_8020_(i).saveTag());
        return tag;
    }

    @Override public void load(CompoundTag tag) {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, tag.m_128441_(Integer.toString(i)) ? ItemStack.fromTag(tag.m_128469_(Integer.toString(i))) : ItemStack.f_41583_);
    }

    @Override public String toString() { return "items: " + items.stream().filter(s -> !s.m_41619_()).map(String::valueOf).toList(); }
}
