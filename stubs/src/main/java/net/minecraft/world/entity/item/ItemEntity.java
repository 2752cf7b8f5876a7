// Stand-in for Minecraft's ItemEntity: an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(null, level);
        this.width = 0.25F;
        this.height = 0.25F;
        this.item = item;
        m_6034_(x, y, z);
    }

    public ItemStack m_32055_() { return item; }
    public void m_32060_() { pickupDelay = 10; }
}
