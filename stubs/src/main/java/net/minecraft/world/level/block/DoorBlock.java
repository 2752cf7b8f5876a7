// Stand-in for Minecraft's DoorBlock: a two-high door that opens and closes.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import java.util.List;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class DoorBlock extends Block {
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;

    public DoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        addProperty(BlockStateProperties.f_61374_, Direction.NORTH);
        addProperty(f_52727_, false);
        addProperty(BlockStateProperties.f_61394_, DoorHingeSide.LEFT);
        addProperty(BlockStateProperties.f_61448_, false);
        addProperty(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER);
    }

    // A 3/16 thick panel: across the facing axis when shut, along it on the hinge side when open.
    @Override
    public VoxelShape collisionShape(BlockState state) {
        Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
        boolean alongX = facing == Direction.EAST || facing == Direction.WEST;
        double t = 3.0D / 16.0D;
        boolean far = (state.m_61143_(BlockStateProperties.f_61394_) == DoorHingeSide.RIGHT) ^ alongX;
        AABB box = !state.m_61143_(f_52727_) ? (alongX ? new AABB(0, 0, 0, t, 1, 1) : new AABB(0, 0, 0, 1, 1, t))
                : alongX ? (far ? new AABB(0, 0, 1 - t, 1, 1, 1) : new AABB(0, 0, 0, 1, 1, t)) : (far ? new AABB(1 - t, 0, 0, 1, 1, 1) : new AABB(0, 0, 0, t, 1, 1));
        return new VoxelShape(List.of(box));
    }

    // A hand opens or shuts a wooden door, not an iron one.
    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (this == Blocks.f_50166_) return InteractionResult.PASS;
        m_153165_(player, level, state, pos, !state.m_61143_(f_52727_));
        return InteractionResult.m_19078_(level.f_46443_);
    }

    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(f_52727_) == open) return;
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        BlockPos other = state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        BlockState otherState = level.m_8055_(other);
        // Minecraft writes only the clicked half and lets the neighbour shape update reach the
        // other; this stub writes both halves itself.
        if (otherState.m_60713_(this)) level.m_7731_(other, otherState.m_61124_(f_52727_, open), 10);
        boolean iron = this == Blocks.f_50166_;
        // Pitch is fixed at 1.0 with no entity, and no game event follows, unlike Minecraft, which
        // varies pitch between 0.9 and 1.0.
        level.m_5594_(null, pos, open ? (iron ? SoundEvents.f_12056_ : SoundEvents.f_12627_) : (iron ? SoundEvents.f_12055_ : SoundEvents.f_12626_),
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
