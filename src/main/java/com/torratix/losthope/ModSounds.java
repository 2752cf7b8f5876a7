/*
 * Registers sixteen custom sound events in one DeferredRegister under the mod namespace; each
 * entry uses the same string both as its registry name and as the path of the ResourceLocation
 * passed to m_262824_, so the two must stay in sync when an entry is added or renamed.
 */
package com.torratix.losthope;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Created with ForgeRegistries.SOUND_EVENTS and MOD_ID, so each name below becomes
     * lost_hope:<name>, the id used to look the sound up.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, LostHope.MOD_ID);
    /**
     * Suppliers run at registration time, so no SoundEvent object exists until the register fires;
     * code must call get() only after that.
     */
    public static final RegistryObject<SoundEvent> GARDEN_AMBIENCE = SOUNDS.register("garden_ambience", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "garden_ambience")));
    public static final RegistryObject<SoundEvent> LOST_HOPE_AMBIENCE = SOUNDS.register("lost_hope_ambience", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "lost_hope_ambience")));
    public static final RegistryObject<SoundEvent> CORRUPTED_CHASE = SOUNDS.register("corrupted_chase", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "corrupted_chase")));
    public static final RegistryObject<SoundEvent> VOID_AMBIENCE = SOUNDS.register("void_ambience", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "void_ambience")));
    public static final RegistryObject<SoundEvent> CREATION_AMBIENCE = SOUNDS.register("creation_ambience", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "creation_ambience")));
    public static final RegistryObject<SoundEvent> CORRUPTED_GARDEN_AMBIENCE = SOUNDS.register("corrupted_garden_ambience", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "corrupted_garden_ambience")));
    /**
     * Four entries share the g3ry_ prefix, matching the g3ry id registered in ModEntities, though
     * nothing here links them.
     */
    public static final RegistryObject<SoundEvent> G3RY_JOIN = SOUNDS.register("g3ry_join", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "g3ry_join")));
    public static final RegistryObject<SoundEvent> G3RY_LUNGE = SOUNDS.register("g3ry_lunge", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "g3ry_lunge")));
    public static final RegistryObject<SoundEvent> G3RY_FADE_RUMBLE = SOUNDS.register("g3ry_fade_rumble", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "g3ry_fade_rumble")));
    public static final RegistryObject<SoundEvent> G3RY_SKY_LUNGE = SOUNDS.register("g3ry_sky_lunge", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "g3ry_sky_lunge")));
    public static final RegistryObject<SoundEvent> CREATION_REVEAL = SOUNDS.register("creation_reveal", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "creation_reveal")));
    public static final RegistryObject<SoundEvent> GRAVE_RITUAL_THUNDER = SOUNDS.register("grave_ritual_thunder", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "grave_ritual_thunder")));
    public static final RegistryObject<SoundEvent> MAIN_MENU_AMBIENCE = SOUNDS.register("main_menu_ambience", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "main_menu_ambience")));
    public static final RegistryObject<SoundEvent> HOUSE_BETWEEN_DOORS_STING = SOUNDS.register("house_between_doors_sting", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "house_between_doors_sting")));
    public static final RegistryObject<SoundEvent> SUSPENSE_CHASE = SOUNDS.register("suspense_chase", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "suspense_chase")));
    /**
     * A name repeated across two entries would make the register reject the second at registration
     * time, so each string here must be unique.
     */
    public static final RegistryObject<SoundEvent> WHITE_HAVEN_MELODY = SOUNDS.register("white_haven_melody", () -> SoundEvent.m_262824_(new ResourceLocation(LostHope.MOD_ID, "white_haven_melody")));

    /**
     * The private constructor keeps this class a holder of static fields only.
     */
    private ModSounds() {}
}
