// Stand-in for Minecraft's StairBlock: a stair block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StairBlock extends Block {
    public StairBlock(BlockBehaviour.Properties properties) { super(properties); }
}
