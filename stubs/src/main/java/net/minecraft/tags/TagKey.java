// Stand-in for Minecraft's TagKey: the id of a tag (a named set of registry entries).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}
