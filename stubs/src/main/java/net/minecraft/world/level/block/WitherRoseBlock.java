// Stand-in for Minecraft's WitherRoseBlock: a flower that also grows on soul sand.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class WitherRoseBlock extends FlowerBlock {
    public WitherRoseBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected boolean mayPlaceOn(BlockState below) {
        return super.mayPlaceOn(below) || below.m_60713_(Blocks.f_50195_);
    }
}
