/*
 * Runs on the mod bus when entity attributes are collected, pairing each of the three types from
 * ModEntities with a built attribute set: G3RY uses the plain Mob defaults, the other two their
 * own createAttributes.
 */
package com.torratix.losthope;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = LostHope.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
final class ModBusEvents {
    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.G3RY.get(), Mob.m_21552_().m_22265_());
        event.put(ModEntities.C0RRUPT3D_CR344T10N.get(), C0rrupt3dCr344t10nEntity.createAttributes().m_22265_());
        event.put(ModEntities.STRANGE_VILLAGER.get(), StrangeVillagerEntity.createAttributes().m_22265_());
    }
}
