// Stand-in for Minecraft's DoubleBlockHalf: upper or lower block of a two-high block.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
