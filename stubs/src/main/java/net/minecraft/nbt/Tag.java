// Stand-in for Minecraft's Tag: base type of the NBT values.
package net.minecraft.nbt;

public interface Tag {
}
