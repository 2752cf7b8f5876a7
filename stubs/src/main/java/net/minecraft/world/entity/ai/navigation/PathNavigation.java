// Stand-in for Minecraft's PathNavigation: walks a mob straight toward a destination, jumping at walls, giving up when stuck.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 destination;
    private double speedModifier;
    private Vec3 lastCheck = Vec3.f_82478_;
    private int ticks;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        destination = new Vec3(x, y, z);
        speedModifier = speed;
        ticks = 0;
        lastCheck = mob.m_20182_();
        return true;
    }

    public void m_26573_() { destination = null; }
    public boolean isDone() { return destination == null; }

    public void tick() {
        if (destination == null) return;
        Vec3 to = destination.m_82546_(mob.m_20182_());
        double dist = Math.sqrt(to.m_165925_());
        if (dist < 0.5D) { m_26573_(); return; }
        if (++ticks % 60 == 0) {
            if (mob.m_20182_().m_82557_(lastCheck) < 1.0D) { m_26573_(); return; }
            lastCheck = mob.m_20182_();
        }
        // Velocity aims straight at the goal here, with no path around blocks, while Minecraft
        // follows a computed node path.
        double step = Math.min(dist, mob.movementSpeed() * speedModifier);
        mob.m_20334_(to.f_82479_ / dist * step, mob.m_20184_().f_82480_, to.f_82481_ / dist * step);
        float yaw = (float) Math.toDegrees(Math.atan2(to.f_82481_, to.f_82479_)) - 90.0F;
        mob.m_146922_(yaw);
        mob.m_5618_(yaw);
        if (mob.f_19862_ && mob.m_20096_()) mob.m_21569_().m_24901_();
    }
}
