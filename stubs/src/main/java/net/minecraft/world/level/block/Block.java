// Stand-in for Minecraft's Block: a block type with its default state.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    String id;
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        defaultState = new BlockState(this, defaults);
    }

    protected <T extends Comparable<T>> void addProperty(Property<T> property, T defaultValue) {
        defaults.put(property, defaultValue);
        defaultState = new BlockState(this, defaults);
    }

    public BlockState m_49966_() { return defaultState; }

    public Component m_49954_() { return Component.m_237115_("block.minecraft." + this); }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    /**
     * Gives the set id or the bare registry key, unlike Minecraft, whose Block text is Block{key}.
     */
    @Override public String toString() {
        Object key = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
        return id != null ? id : key != null ? key.toString() : getClass().getSimpleName();
    }
}
