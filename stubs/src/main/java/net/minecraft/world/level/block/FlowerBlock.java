// Stand-in for Minecraft's FlowerBlock: a small flower that needs soil below it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FlowerBlock extends Block {
    public FlowerBlock(BlockBehaviour.Properties properties) { super(properties.m_60910_()); }

    protected boolean mayPlaceOn(BlockState below) {
        // Minecraft also accepts farmland and every dirt-tagged block; this checks two.
        return below.m_60713_(Blocks.f_50440_) || below.m_60713_(Blocks.f_50493_);
    }

    @Override public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return mayPlaceOn(level.m_8055_(pos.m_7495_()));
    }
}
