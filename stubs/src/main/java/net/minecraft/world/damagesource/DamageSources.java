// Stand-in for Minecraft's DamageSources: a level's factory of damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final ResourceKey<DamageType> MOB_ATTACK = DamageTypes.key("mob_attack");
    private static final ResourceKey<DamageType> PLAYER_ATTACK = DamageTypes.key("player_attack");
    private static final ResourceKey<DamageType> FALL = DamageTypes.key("fall");
    private static final ResourceKey<DamageType> GENERIC_KILL = DamageTypes.key("generic_kill");

    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player, player); }
    /**
     * Each call builds a new source; Minecraft's DamageSources builds its fall source once and
     * hands back that same object.
     */
    public DamageSource fall() { return new DamageSource(FALL, null, null); }
    public DamageSource wither() { return new DamageSource(DamageTypes.f_268493_, null, null); }
    public DamageSource genericKill() { return new DamageSource(GENERIC_KILL, null, null); }
}
