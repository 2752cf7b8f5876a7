// Stand-in for Minecraft's RandomLookAroundGoal: now and then a mob turns its head to a random side for a second.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private double relX, relZ;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) { this.mob = mob; setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

    @Override public boolean canUse() { return mob.m_217043_().m_188501_() < 0.02F; }
    @Override public boolean canContinueToUse() { return lookTime >= 0; }

    @Override
    public void start() {
        double angle = Math.PI * 2.0D * mob.m_217043_().m_188500_();
        relX = Math.cos(angle);
        relZ = Math.sin(angle);
        lookTime = 20 + mob.m_217043_().m_188503_(20);
    }

    @Override
    public void tick() {
        lookTime--;
        mob.m_21563_().lookAt(mob.m_20185_() + relX, mob.m_20188_(), mob.m_20189_() + relZ, 10.0F, 40.0F);
    }
}
