// Stand-in for Minecraft's Registry: a named set of entries of one kind.
package net.minecraft.core;

public interface Registry<T> {
}
