// Stand-in for Minecraft's FluidState: the fluid present at a position.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null, Set.of());

    private final Fluid fluid;
    private final Set<TagKey<Fluid>> tags;

    public FluidState(Fluid fluid, Set<TagKey<Fluid>> tags) {
        this.fluid = fluid;
        this.tags = Set.copyOf(tags);
    }

    public boolean m_76178_() { return fluid == null; }
    /**
     * Any fluid counts as a source here, unlike Minecraft, where flowing fluid does not.
     */
    public boolean m_76170_() { return fluid != null; }
    public boolean m_205070_(TagKey<Fluid> tag) { return tags.contains(tag); }

    @Override public String toString() { return fluid == null ? "empty" : fluid.toString(); }
}
