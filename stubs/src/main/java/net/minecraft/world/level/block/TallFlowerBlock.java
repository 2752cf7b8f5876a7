// Stand-in for Minecraft's TallFlowerBlock: a two-high flower.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TallFlowerBlock extends Block {
    public TallFlowerBlock(BlockBehaviour.Properties properties) { super(properties); }
}
