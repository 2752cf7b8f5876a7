// Stand-in for Minecraft's IronGolem: a golem that stays angry for a while.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem {
    private int remainingAngerTime;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    public void m_7870_(int ticks) { remainingAngerTime = ticks; }
    public void m_21662_() { remainingAngerTime = 0; m_6710_(null); }
}
