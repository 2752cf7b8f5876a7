/*
 * Checks, on the one loaded game that all test classes share, that the mod registered its expected
 * counts of entity types, blocks, items and sound events under the lost_hope namespace, and that
 * each of its three entity types builds a living entity with a max-health attribute.
 * LoadedGame.start must run in @BeforeAll first, since the registries and the player's level come
 * from it.
 */
package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModLoadTest {
    @BeforeAll
    static void load() throws Exception {
        LoadedGame.start();
    }

    /**
     * Counts the values whose registry key starts with lost_hope:; String.valueOf turns a null key
     * into the text null, which never matches.
     */
    private static long ours(IForgeRegistry<?> registry) {
        return registry.getValues().stream().filter(v -> String.valueOf(registry.getKey(cast(v))).startsWith("lost_hope:")).count();
    }

    /**
     * An unchecked cast that lets getKey, typed for the registry's element, take a value from the
     * wildcard registry.
     */
    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    @Test
    void registersEntitiesBlockItemsAndSounds() {
        assertEquals(3, ours(ForgeRegistries.ENTITY_TYPES));
        assertEquals(1, ours(ForgeRegistries.BLOCKS));
        assertEquals(6, ours(ForgeRegistries.ITEMS));
        assertEquals(16, ours(ForgeRegistries.SOUND_EVENTS));
        assertSame(ModBlocks.WHITE_VOID.get(), ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("lost_hope", "white_void")));
    }

    @Test
    void everyEntityTypeHasAttributes() {
        for (EntityType<?> type : java.util.List.of(ModEntities.G3RY.get(), ModEntities.C0RRUPT3D_CR344T10N.get(), ModEntities.STRANGE_VILLAGER.get())) {
            // The entity is created in the player's current level, the overworld after start.
            LivingEntity entity = (LivingEntity) type.m_20615_(LoadedGame.player.m_284548_());
            assertNotNull(entity.m_21051_(Attributes.f_22276_), type + " has no max health");
        }
    }
}
