// Stand-in for Minecraft's EntityDataSerializer: one kind of synced entity value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
