// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: now and then a mob walks to a dry spot up to 10 blocks away.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.m_5448_() != null || mob.m_217043_().m_188503_(120) != 0) return false;
        Level level = mob.m_9236_();
        for (int attempt = 0; attempt < 10; attempt++) {
            int x = mob.m_146903_() + mob.m_217043_().m_188503_(21) - 10;
            int z = mob.m_146907_() + mob.m_217043_().m_188503_(21) - 10;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(y - mob.m_146904_()) > 7 || !level.m_6425_(new BlockPos(x, y - 1, z)).m_76178_() || !level.m_6425_(new BlockPos(x, y, z)).m_76178_()) continue;
            // Navigation here accepts any spot, while Minecraft's only succeeds when a path to it
            // is found.
            return mob.m_21573_().m_26519_(x + 0.5D, y, z + 0.5D, speedModifier);
        }
        return false;
    }

    @Override public boolean canContinueToUse() { return !mob.m_21573_().isDone(); }
    @Override public void stop() { mob.m_21573_().m_26573_(); }
}
