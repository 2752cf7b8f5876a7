// Stand-in for Minecraft's ExperienceOrb: a ball of experience in the world.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(Level level, double x, double y, double z) {
        super(EntityType.EXPERIENCE_ORB, level);
        m_6034_(x, y, z);
    }
}
