// Stand-in for Minecraft's ItemEntity: an item stack lying in the world; falls, and a player touching it picks it up.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay, age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        m_6034_(x, y, z);
        m_20334_(f_19796_.m_188500_() * 0.2D - 0.1D, 0.2D, f_19796_.m_188500_() * 0.2D - 0.1D);
    }

    public ItemStack m_32055_() { return item; }
    public void m_32060_() { pickupDelay = 10; }
    public void setPickupDelay(int ticks) { pickupDelay = ticks; }

    @Override
    public String toString() { return super.toString() + " (" + item + ")"; }

    @Override
    public void m_8119_() {
        // Nearby item entities never merge into this one here, as Minecraft's merge with matching
        // nearby stacks.
        super.m_8119_();
        if (isRemoved() || m_9236_().f_46443_) return;
        if (item.m_41619_()) { remove("discarded"); return; }
        Vec3 v = m_20184_();
        if (!isNoGravity()) v = v.m_82520_(0.0D, -0.04D, 0.0D);
        m_20256_(v);
        m_6478_(MoverType.SELF, v);
        // Ground drag is fixed here, while Minecraft scales it by the friction of the block
        // beneath, so ice slides further.
        double drag = m_20096_() ? 0.588D : 0.98D;
        v = m_20184_();
        m_20334_(v.f_82479_ * drag, v.f_82480_ * 0.98D, v.f_82481_ * drag);
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= 6000) { remove("despawned"); return; }
        if (pickupDelay == 0) {
            for (ServerPlayer player : m_9236_().m_6443_(ServerPlayer.class, m_20191_().m_82377_(1.0D, 0.5D, 1.0D), p -> p.m_6084_() && !p.m_5833_())) {
                String was = toString();
                player.m_150109_().m_36054_(item);
                if (item.m_41619_()) { removeAs(was, "picked up by " + player.m_36316_().getName()); return; }
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.saveTag());
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Age", age);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        item = ItemStack.fromTag(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
        age = tag.m_128451_("Age");
    }
}
