// Stand-in for Minecraft's Boat: a rideable vehicle entity.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(Level level, double x, double y, double z) {
        super(EntityType.BOAT, level);
        m_6034_(x, y, z);
    }
}
