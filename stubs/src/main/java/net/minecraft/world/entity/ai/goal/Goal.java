// Stand-in for Minecraft's Goal: one behaviour a mob's goal selector can run.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
