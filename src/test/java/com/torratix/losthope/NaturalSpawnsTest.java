package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// What the overworld's level tick brings on its own: a blood night's weird structure (once a night,
// as PoiWorldData keeps it), the mimic of one player beside the other left alone, and the strange
// villager wandering in. The overworld's game time is moved forward (as in a save loaded later) so
// the due tick comes without waiting for it.
class NaturalSpawnsTest {
    @BeforeAll
    static void load() throws Exception {
        LoadedGame.start();
    }

    @AfterEach
    void home() {
        LoadedGame.home();
    }

    private static ServerLevel overworld() { return LoadedGame.server.m_129880_(Level.f_46428_); }

    private static String tick(int n) {
        return LoadedGame.printed(() -> { for (int i = 0; i < n; i++) LoadedGame.server.tickServer(); });
    }

    // Sets the overworld's game time (never back), keeping its day time and weather.
    private static void timeTo(long gameTime) {
        assertTrue(gameTime >= overworld().m_46467_());
        LoadedGame.gameTime(overworld(), gameTime);
    }

    private static void placeBoth(double x, double z, double alexX, double alexZ) {
        overworld().m_8615_(1000L);
        LoadedGame.player.m_8999_(overworld(), x, 64, z, 0, 0);
        LoadedGame.alex.m_8999_(overworld(), alexX, 64, alexZ, 0, 0);
    }

    // The house, restaurant and pillars come once per world, and the other classes' ticks have
    // placed them by now; the weird structure comes once on every blood night.
    @Test
    void aBloodNightBringsItsWeirdStructureOnce() {
        ServerLevel overworld = overworld();
        placeBoth(0.5, 3000.5, 2.5, 3000.5);
        PoiWorldData poi = PoiWorldData.get(overworld);
        long evaluated = BloodNightData.get(overworld).m_7176_(new CompoundTag()).m_128454_("evaluatedDay");
        long day = 1 + Math.max(3, Math.max(evaluated, poi.weirdStructureLastBloodNightDay()));
        // laterNightChance is 1.0 in the test config, so every day from 3 on is a blood night.
        overworld.m_8615_(day * 24000L + 12000L); // dusk, before Creation's 13000 window
        String first = tick(26); // the first player tick queues it, placed five ticks later
        String second = tick(40);
        assertTrue(first.contains("[structure] minecraft:overworld lost_hope:weirdstructure at "), first);
        assertEquals(day, poi.weirdStructureLastBloodNightDay());
        assertFalse(second.contains("lost_hope:weirdstructure"), second);
    }

    @Test
    void aPlayerLeftAloneMeetsAMimicOfTheOther() {
        ServerLevel overworld = overworld();
        ServerPlayer player = LoadedGame.player, alex = LoadedGame.alex;
        placeBoth(5000.5, 0.5, -5000.5, 0.5);
        // Game times of 7 past a multiple of 20 keep the per-player rolls out of the way.
        timeTo(overworld.m_46467_() / 20 * 20 + 26);
        tick(1); // both alone from here on
        // An attempt booked in a world with a much later game time holds none back here.
        long now = overworld.m_46467_();
        LoadedGame.gameTime(overworld, now + 1_000_000L);
        PlayerMimicSystem.tick(overworld);
        LoadedGame.gameTime(overworld, now);
        overworld.m_6443_(G3ryEntity.class, new AABB(-6000, -64, -100, 6000, 320, 100), G3ryEntity::isPlayerMimic).forEach(Entity::m_146870_);
        // Each 3600-tick step makes an attempt due with both alone long enough; an attempt passes
        // 12 in 100 rolls, so 200 failing in a row is about 8e-12.
        G3ryEntity mimic = null;
        ServerPlayer lone = null;
        for (int i = 0; i < 200 && mimic == null; i++) {
            timeTo(overworld.m_46467_() + 3599);
            tick(1);
            for (ServerPlayer p : List.of(player, alex)) {
                for (G3ryEntity g : overworld.m_6443_(G3ryEntity.class, p.m_20191_().m_82400_(13.0), G3ryEntity::isPlayerMimic)) { mimic = g; lone = p; }
            }
        }
        assertNotNull(mimic, "no mimic came 7 to 12 blocks from either player");
        assertEquals((lone == player ? alex : player).m_20148_(), mimic.getMimicUUID());
        mimic.m_146870_();
    }

    @Test
    void aStrangeVillagerWandersInNearThePlayers() {
        ServerLevel overworld = overworld();
        placeBoth(-3000.5, 0.5, -2998.5, 0.5);
        AABB around = new AABB(-3400, -64, -400, -2600, 320, 400);
        // Every 600th tick a call goes on 22 times in 100, and on these plains with no villager
        // around it then spawns one; 100 calls all stopping is about 2e-11.
        List<StrangeVillagerEntity> villagers = List.of();
        String out = "";
        for (int i = 0; i < 100 && villagers.isEmpty(); i++) {
            timeTo(overworld.m_46467_() / 600 * 600 + 599);
            out = tick(1);
            villagers = overworld.m_45976_(StrangeVillagerEntity.class, around);
        }
        assertEquals(1, villagers.size());
        assertTrue(out.contains("[spawn] lost_hope:strange_villager"), out);
        villagers.forEach(Entity::m_146870_);
    }
}
