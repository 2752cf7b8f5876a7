// Stand-in for Minecraft's DamageTypes: keys of the damage types the mod checks.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Ids such as damage_268434 match no vanilla damage type, unlike Minecraft's keys, named like
 * in_fire.
 */
public class DamageTypes {
    static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.registryKey(new ResourceLocation("minecraft", "damage_type"));
    public static final ResourceKey<DamageType> f_268434_ = key("damage_268434");
    public static final ResourceKey<DamageType> f_268468_ = key("damage_268468");
    public static final ResourceKey<DamageType> f_268493_ = key("wither");
    public static final ResourceKey<DamageType> f_268546_ = key("damage_268546");
    public static final ResourceKey<DamageType> f_268585_ = key("damage_268585");
    public static final ResourceKey<DamageType> f_268631_ = key("damage_268631");
    public static final ResourceKey<DamageType> f_268722_ = key("damage_268722");

    static ResourceKey<DamageType> key(String name) { return ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", name)); }
}
