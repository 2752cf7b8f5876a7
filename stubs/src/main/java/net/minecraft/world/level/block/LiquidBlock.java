// Stand-in for Minecraft's LiquidBlock: a block filled by a fluid (water, lava).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final FluidState fluidState;

    public LiquidBlock(FluidState fluidState, BlockBehaviour.Properties properties) {
        super(properties.m_60910_().replaceable());
        this.fluidState = fluidState;
    }

    public FluidState fluidState() { return fluidState; }
}
