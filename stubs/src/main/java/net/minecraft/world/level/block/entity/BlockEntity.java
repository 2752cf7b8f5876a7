// Stand-in for Minecraft's BlockEntity: extra data kept at a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public void m_6596_() {
    }

    // What the kind keeps, saved with its level's blocks and put back when they load.
    public CompoundTag save() { return new CompoundTag(); }

    public void load(CompoundTag tag) {
    }

    // What the console's :blocks shows after the block: nothing unless the kind keeps something to see.
    @Override public String toString() { return ""; }
}
