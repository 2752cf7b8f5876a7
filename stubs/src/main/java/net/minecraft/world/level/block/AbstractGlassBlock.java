// Stand-in for Minecraft's AbstractGlassBlock: base of glass blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractGlassBlock extends Block {
    public AbstractGlassBlock(BlockBehaviour.Properties properties) { super(properties); }
}
