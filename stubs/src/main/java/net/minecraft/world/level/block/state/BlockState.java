// Stand-in for Minecraft's BlockState: a block together with the values of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Changing a value builds a new state, so states here compare by block and values, unlike
 * Minecraft, where each state is one shared instance compared by identity.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() { return block; }
    public Map<Property<?>, Comparable<?>> values() { return values; }
    public boolean m_60713_(Block other) { return block == other; }
    public boolean m_60795_() { return block instanceof AirBlock; }
    public boolean m_247087_() { return props().replaceable || m_60795_(); }
    public boolean m_204336_(TagKey<Block> tag) { return props().tags.contains(tag); }
    /**
     * Only a LiquidBlock has a fluid here, unlike Minecraft, where waterlogged blocks also report
     * water.
     */
    public FluidState m_60819_() { return block instanceof LiquidBlock liquid ? liquid.fluidState() : FluidState.EMPTY; }

    public boolean m_60710_(BlockGetter level, BlockPos pos) { return block.canSurvive(this, level, pos); }
    /**
     * Ignores level, position and face, unlike Minecraft, which checks the shape of that face.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return isSolid(); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return isSolid(); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return ((BlockBehaviour) block).collisionShape(this);
    }

    private BlockBehaviour.Properties props() { return ((BlockBehaviour) block).properties; }
    private boolean isSolid() { return props().hasCollision && props().canOcclude; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("No property " + property + " on " + block);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property);
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return new BlockState(block, next);
    }

    @Override public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }
    @Override public int hashCode() { return 31 * System.identityHashCode(block) + values.hashCode(); }

    @Override public String toString() {
        if (values.isEmpty()) return String.valueOf(block);
        StringBuilder sb = new StringBuilder().append(block).append('[');
        values.forEach((p, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(p.getName()).append('=').append(String.valueOf(v).toLowerCase()));
        return sb.append(']').toString();
    }
}
