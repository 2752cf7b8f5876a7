// Stand-in for Minecraft's BedBlock: a two-block bed with a head and a foot, slept in at night.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public class BedBlock extends Block {
    public static final EnumProperty<BedPart> f_49440_ = EnumProperty.create("part", BedPart.class);

    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        addProperty(BlockStateProperties.f_61374_, Direction.NORTH);
        addProperty(f_49440_, BedPart.FOOT);
    }

    // Right-click at night (day time 12000 to 22999) lays the player down in the bed.
    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        long time = level.m_46468_() % 24000L;
        if (!(player instanceof ServerPlayer sleeper) || time < 12000L || time >= 23000L) return InteractionResult.PASS;
        sleeper.sleepIn(pos);
        return InteractionResult.CONSUME;
    }
}
