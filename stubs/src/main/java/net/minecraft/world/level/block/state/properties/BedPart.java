// Stand-in for Minecraft's BedPart: which half of a bed a block is.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT
}
