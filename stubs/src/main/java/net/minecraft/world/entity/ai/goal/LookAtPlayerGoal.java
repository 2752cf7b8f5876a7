// Stand-in for Minecraft's LookAtPlayerGoal: now and then a mob looks a while at the nearest entity of a class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.m_217043_().m_188501_() >= 0.02F) return false;
        // Unlike Minecraft, which looks first at the mob's current target, this picks the nearest
        // matching entity in the box.
        lookAt = null;
        double best = lookDistance * lookDistance;
        for (LivingEntity e : mob.m_9236_().m_6443_(lookAtType, mob.m_20191_().m_82377_(lookDistance, 3.0D, lookDistance), e -> e != mob && e.m_6084_())) {
            if (e instanceof Player p && p.m_5833_()) continue;
            if (mob.m_20280_(e) <= best) { best = mob.m_20280_(e); lookAt = e; }
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() { return lookAt.m_6084_() && mob.m_20280_(lookAt) <= lookDistance * lookDistance && lookTime > 0; }

    @Override public void start() { lookTime = 40 + mob.m_217043_().m_188503_(40); }
    @Override public void stop() { lookAt = null; }
    @Override public void tick() { mob.m_21563_().m_24960_(lookAt, 10.0F, 40.0F); lookTime--; }
}
