// Stand-in for Minecraft's Biome: the climate kind of a place.
package net.minecraft.world.level.biome;

public class Biome {
}
