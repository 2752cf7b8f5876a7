// Stand-in for Minecraft's FurnaceBlock: a facing furnace that holds a furnace block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class FurnaceBlock extends Block {
    public FurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Only facing; Minecraft's furnace also has a lit property.
        addProperty(BlockStateProperties.f_61374_, Direction.NORTH);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new FurnaceBlockEntity(pos, state); }
}
