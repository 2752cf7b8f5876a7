// Stand-in for Minecraft's DamageSource: the type of a hit and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity m_7639_() { return causingEntity; }
    public Entity directEntity() { return directEntity; }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.equals(key); }
    /**
     * Only the generic_kill type counts here; Minecraft tests the damage type's
     * bypasses_invulnerability tag.
     */
    public boolean bypassesInvulnerability() { return type.m_135782_().m_135815_().equals("generic_kill"); }
    public String name() { return type.m_135782_().m_135815_(); }

    @Override
    public String toString() { return "DamageSource(" + type.m_135782_() + ")"; }
}
