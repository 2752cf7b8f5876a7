/*
 * Declares the three custom entity types in one DeferredRegister, each built lazily from a
 * constructor reference, a mob category and size and tracking values; the name given to register
 * matches the id string passed to the builder's final call.
 */
package com.torratix.losthope;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTER = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, LostHope.MOD_ID);

    /**
     * G3RY uses MobCategory.MISC while the other two use MONSTER and CREATURE; the digit spellings
     * in these registry names must match the asset and id strings exactly.
     */
    public static final RegistryObject<EntityType<G3ryEntity>> G3RY = REGISTER.register("g3ry", () -> EntityType.Builder
            .m_20704_(G3ryEntity::new, MobCategory.MISC)
            .m_20699_(0.6F, 1.8F)
            .m_20702_(8)
            .m_20717_(1)
            .m_20712_("lost_hope:g3ry"));

    public static final RegistryObject<EntityType<C0rrupt3dCr344t10nEntity>> C0RRUPT3D_CR344T10N = REGISTER.register("c0rrupt3d_cr344t10n", () -> EntityType.Builder
            .m_20704_(C0rrupt3dCr344t10nEntity::new, MobCategory.MONSTER)
            .m_20699_(0.72F, 3.45F)
            .m_20702_(10)
            .m_20717_(1)
            .m_20712_("lost_hope:c0rrupt3d_cr344t10n"));

    public static final RegistryObject<EntityType<StrangeVillagerEntity>> STRANGE_VILLAGER = REGISTER.register("strange_villager", () -> EntityType.Builder
            .m_20704_(StrangeVillagerEntity::new, MobCategory.CREATURE)
            .m_20699_(0.6F, 1.95F)
            .m_20702_(10)
            .m_20717_(2)
            .m_20712_("lost_hope:strange_villager"));

    private ModEntities() {}
}
