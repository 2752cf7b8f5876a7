// Stand-in for Minecraft's WitherRoseBlock: a flower that also grows on soul sand and withers what stands in it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class WitherRoseBlock extends FlowerBlock {
    public WitherRoseBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected boolean mayPlaceOn(BlockState below) {
        return super.mayPlaceOn(below) || below.m_60713_(Blocks.f_50195_);
    }

    // A living thing standing in the rose takes wither damage (the hurt cooldown spaces the hits).
    @Override public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!level.f_46443_ && entity instanceof LivingEntity living) living.m_6469_(level.m_269111_().wither(), 1.0F);
    }
}
