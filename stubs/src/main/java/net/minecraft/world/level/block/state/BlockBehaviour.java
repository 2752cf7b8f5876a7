// Stand-in for Minecraft's BlockBehaviour: block settings and the per-block hooks blocks override.
package net.minecraft.world.level.block.state;

import java.util.HashSet;
import java.util.Set;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float time = properties.destroyTime;
        // Any negative time gives 0 here, where Minecraft checks for exactly -1.
        if (time < 0.0F) return 0.0F;
        // Player and tool are ignored: the divisor is always 30, where Minecraft uses 100 without
        // the right tool and scales by dig speed. Stone at 1.5 gives 1/1.5/30, about 0.022 a tick,
        // so 45 ticks.
        return time == 0.0F ? 1.0F : 1.0F / time / 30.0F;
    }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    // The boxes entities collide with and rays stop at: a full cube, or nothing for blocks without collision.
    public net.minecraft.world.phys.shapes.VoxelShape collisionShape(BlockState state) {
        return new net.minecraft.world.phys.shapes.VoxelShape(properties.hasCollision ? java.util.List.of(new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1)) : java.util.List.of());
    }

    // Right-click on the block; blocks that react override it.
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    public static class Properties {
        MapColor mapColor;
        SoundType soundType;
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        final Set<TagKey<Block>> tags = new HashSet<>();

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_284180_(MapColor color) { mapColor = color; return this; }
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties tag(TagKey<Block> tag) { tags.add(tag); return this; }
    }
}
