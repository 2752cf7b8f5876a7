/*
 * Drives the mod as play would, by posting Forge events on the global bus and ticking the shared
 * server from LoadedGame, then checks the mod's saved player data, printed lines and
 * cancellations. Tests move Alex into the mod's dimensions and change the overworld's day time;
 * alexBackHome undoes both after each test. Tests that need state the shared players must not keep
 * log in a player of their own and remove it in a finally block. The last test round-trips every
 * saved-data class through a temporary storage folder.
 */
package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Natural play through the posted Forge events and the level tick, and the rules under them.
class NaturalPlayTest {
    /**
     * One block position reused for beds, breaks and placements in each dimension visited; each
     * bed test puts its own bed there first.
     */
    private static final BlockPos SPOT = new BlockPos(9, 64, 9);

    @BeforeAll
    static void load() throws Exception {
        LoadedGame.start();
    }

    @AfterEach
    void alexBackHome() {
        ServerLevel overworld = level(Level.f_46428_);
        if (LoadedGame.alex.m_284548_() != overworld) LoadedGame.alex.m_8999_(overworld, 0.5, 64, 0.5, 0, 0);
        overworld.m_8615_(1000L);
    }

    private static ServerLevel level(ResourceKey<Level> key) {
        return LoadedGame.server.m_129880_(key);
    }

    /**
     * Puts Alex at y 8 above the origin of the given level; events below then use Alex's current
     * level.
     */
    private static ServerPlayer alexIn(ResourceKey<Level> key) {
        LoadedGame.alex.m_8999_(level(key), 0.5, 8, 0.5, 0, 0);
        return LoadedGame.alex;
    }

    // What the console prints while the action runs.
    private static String printed(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses the default charset both ways, unlike LoadedGame.printed, which fixes UTF-8;
        // System.out is restored even when the action throws, so a failing assertion inside still
        // reaches JUnit.
        System.setOut(new PrintStream(out, true));
        try { action.run(); } finally { System.setOut(old); }
        return out.toString();
    }

    private static int cassettes(ServerPlayer p) {
        // Counts inventory slots holding the cassette, not items, so a stack of two in one slot
        // counts as 1.
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) if (p.m_150109_().m_8020_(i).m_150930_(ModBlocks.FIVE_MINUTES_CASSETTE.get())) n++;
        return n;
    }

    private static boolean post(net.minecraftforge.eventbus.api.Event event) {
        // Forge's post returns true when a handler cancelled the event, so assertTrue(post(...))
        // below means the mod refused the action and assertFalse means it let it through.
        return MinecraftForge.EVENT_BUS.post(event);
    }

    @Test
    void loginSendsTheAberrationEveryTimeButTheCassetteOnce() {
        // Steve is built directly and never joins the player list, so the two posted events are
        // his only logins; the second must not give another cassette.
        ServerPlayer steve = new ServerPlayer(LoadedGame.server, level(Level.f_46428_), new GameProfile(UUID.randomUUID(), "Steve"));
        post(new PlayerEvent.PlayerLoggedInEvent(steve));
        post(new PlayerEvent.PlayerLoggedInEvent(steve));
        assertEquals(1, cassettes(steve));
        String out = printed(() -> post(new PlayerEvent.PlayerLoggedInEvent(LoadedGame.player)));
        assertTrue(out.contains("START_CHROMATIC_ABERRATION"), out);
    }

    @Test
    void respawnCloneCarriesTheModData() {
        // Mining one block makes the original's count at least 1, so the equality below shows the
        // clone copied it rather than both starting from the same default.
        PlayerHorrorData.incrementBlocksMined(LoadedGame.player);
        // The fresh player shares the original's UUID, as a respawned player would.
        ServerPlayer fresh = new ServerPlayer(LoadedGame.server, LoadedGame.player.m_284548_(), new GameProfile(LoadedGame.player.m_20148_(), "Player"));
        post(new PlayerEvent.Clone(fresh, LoadedGame.player));
        assertEquals(PlayerHorrorData.blocksMined(LoadedGame.player), PlayerHorrorData.blocksMined(fresh));
        assertTrue(PlayerHorrorData.starterCassetteGiven(fresh));
    }

    @Test
    void chatAfterTheJoinIsRememberedAndAnsweredLater() {
        // A player of its own: having spoken is kept for good, and Alex must stay silent for the commands' tests.
        ServerPlayer talker = LoadedGame.server.login("Talker");
        try {
            // Sets the G3ry join as used, the state the test name calls after the join.
            PlayerHorrorData.setG3ryJoinUsed(talker);
            // Each recognised line queues a reply on a 40% draw; thirty tries all failing is about 2e-7.
            for (int i = 0; i < 30; i++) talker.f_8906_.handleChat("let me help");
            // Only the last line is kept, here the same text thirty times.
            assertEquals("let me help", PlayerHorrorData.lastChat(talker));
            // 320 ticks give a queued reply time to print; the regex, in DOTALL mode, finds any of
            // the three replies anywhere in the output.
            String out = printed(() -> { for (int i = 0; i < 320; i++) LoadedGame.server.tickServer(); });
            assertTrue(out.matches("(?s).*<G3ry> (Maybe\\.|Please try\\.|Thank you\\.).*"), out);
        } finally {
            // The talker leaves its level and the player list even when an assertion failed, so it
            // does not stay on the shared server.
            talker.m_9236_().removeEntity(talker);
            LoadedGame.server.m_6846_().remove(talker);
        }
    }

    @Test
    void bloodNightAndGardenBedsRefuseSleep() {
        ServerLevel overworld = level(Level.f_46428_);
        BloodNightData blood = BloodNightData.get(overworld);
        int early = -1, nights = 0;
        blood.evaluate(overworld, 99); // a day of its own first, so day 0 is not taken as evaluated already
        for (int day = 0; day < 3; day++) {
            // With this config exactly one of days 0 to 2 is a blood night; its day is kept in
            // early for the bed checks.
            blood.evaluate(overworld, day);
            if (blood.active()) { early = day; nights++; }
        }
        assertEquals(1, nights, "exactly one of days 0-2 is a blood night");
        for (int day = 3; day < 5; day++) {
            blood.evaluate(overworld, day);
            assertTrue(blood.active(), "laterNightChance 1.0 in the config file makes day " + day + " a blood night");
        }
        // The early day differs from the last evaluated day, 4, so it is evaluated again and is
        // the active night for the bed checks.
        blood.evaluate(overworld, early);
        overworld.m_46597_(SPOT, Blocks.parseState("red_bed"));
        // The early day's dusk: for early 1 that is 24000 + 12600 = 36600.
        overworld.m_8615_(early * 24000L + 12600L);
        String out = printed(() -> assertTrue(post(new PlayerInteractEvent.RightClickBlock(LoadedGame.player, InteractionHand.MAIN_HAND, SPOT))));
        assertTrue(out.contains("I don't know if I can sleep right now..."), out);
        // At 1000 into the same day, morning, the same click is let through.
        overworld.m_8615_(early * 24000L + 1000L);
        assertFalse(post(new PlayerInteractEvent.RightClickBlock(LoadedGame.player, InteractionHand.MAIN_HAND, SPOT)));
        // In the Garden the bed click is refused with a message of its own.
        ServerPlayer alex = alexIn(LostHopeDimensions.GARDEN);
        alex.m_284548_().m_46597_(SPOT, Blocks.parseState("red_bed"));
        out = printed(() -> assertTrue(post(new PlayerInteractEvent.RightClickBlock(alex, InteractionHand.MAIN_HAND, SPOT))));
        assertTrue(out.contains("Don't touch Gary's bed"), out);
    }

    // Alone in the overworld, a new player sleeps through a plain night; the morning does not count it as unslept.
    @Test
    void sleepingKeepsTheNightOffTheUnsleptCount() {
        ServerLevel overworld = level(Level.f_46428_);
        BloodNightData blood = BloodNightData.get(overworld);
        int day = 0;
        // As above, a fresh day first, so day 0 is not skipped as already evaluated.
        blood.evaluate(overworld, 99);
        // Walks to the first day that is not a blood night; since only one of days 0 to 2 is one,
        // this ends at day 0 or 1.
        while (true) {
            blood.evaluate(overworld, day);
            if (!blood.active()) break;
            day++;
        }
        // The others wait in the Garden, entered just now so that it keeps them for the night.
        ServerLevel garden = level(LostHopeDimensions.GARDEN);
        for (ServerPlayer shared : List.of(LoadedGame.player, LoadedGame.alex)) {
            shared.m_8999_(garden, 0.5, 3, 0.5, 0, 0);
            PlayerHorrorData.setDimensionEnteredAt(shared, garden.m_46467_());
        }
        ServerPlayer sleeper = LoadedGame.server.login("Sleeper");
        try {
            // 13000 into the chosen day is night.
            overworld.m_8615_(day * 24000L + 13000L);
            // Marks the chosen day as the last threat day, so the morning the ticks reach gives
            // day + 1, as asserted below.
            PlayerHorrorData.setLastThreatDay(sleeper, day);
            overworld.m_46597_(SPOT, Blocks.parseState("red_bed"));
            assertFalse(post(new PlayerInteractEvent.RightClickBlock(sleeper, InteractionHand.MAIN_HAND, SPOT)));
            // Posting the event only runs the mod's handlers; the bed block's own use puts the
            // sleeper in bed, here with a null hit result.
            overworld.m_8055_(SPOT).m_60734_().use(overworld.m_8055_(SPOT), overworld, SPOT, sleeper, InteractionHand.MAIN_HAND, null);
            // 120 ticks let the night pass with the sleeper alone in the overworld; the printed
            // output is kept only to show on failure.
            String out = printed(() -> { for (int i = 0; i < 120; i++) LoadedGame.server.tickServer(); });
            assertEquals(day + 1L, PlayerHorrorData.lastThreatDay(sleeper), out);
            assertEquals(0, PlayerHorrorData.unsleptNights(sleeper), out);
        } finally {
            sleeper.m_9236_().removeEntity(sleeper);
            LoadedGame.server.m_6846_().remove(sleeper);
            // The main player, left in the Garden, is brought back; Alex is returned by
            // alexBackHome.
            LoadedGame.player.m_8999_(overworld, 0.5, 64, 0.5, 0, 0);
        }
    }

    @Test
    void breaksAreCountedInTheOverworldAndRefusedInTheHouses() {
        ServerPlayer alex = LoadedGame.alex;
        int mined = PlayerHorrorData.blocksMined(alex);
        // A stone break in the overworld is let through and counted once.
        assertFalse(post(new BlockEvent.BreakEvent(alex.m_284548_(), SPOT, Blocks.parseState("stone"), alex)));
        assertEquals(mined + 1, PlayerHorrorData.blocksMined(alex));
        // In both house dimensions breaking and placing are cancelled, each house printing its own
        // line, and the count stays one up.
        for (var dim : List.of(LostHopeDimensions.THRESHOLD, LostHopeDimensions.HOUSE_BETWEEN_DOORS)) {
            alexIn(dim);
            String out = printed(() -> {
                assertTrue(post(new BlockEvent.BreakEvent(alex.m_284548_(), SPOT, Blocks.parseState("stone"), alex)));
                assertTrue(post(new BlockEvent.EntityPlaceEvent(alex.m_284548_(), SPOT, Blocks.parseState("stone"), alex)));
            });
            assertTrue(out.contains(dim == LostHopeDimensions.THRESHOLD ? "The house does not permit it." : "The house repairs itself."), out);
        }
        assertEquals(mined + 1, PlayerHorrorData.blocksMined(alex));
    }

    @Test
    void damageRulesAndTheEntityFilter() {
        ServerPlayer alex = alexIn(LostHopeDimensions.LOST_HOPE);
        float health = alex.m_21223_();
        // A 12-block fall in Lost Hope is refused and costs no health.
        assertFalse(alex.causeFallDamage(12.0F, 1.0F));
        assertEquals(health, alex.m_21223_());
        StrangeVillagerEntity refused = ModEntities.STRANGE_VILLAGER.get().m_20615_(alex.m_284548_());
        alex.m_284548_().m_7967_(refused);
        // The villager added in Lost Hope is refused: none is found within 64 blocks of Alex.
        assertTrue(alex.m_284548_().m_45976_(StrangeVillagerEntity.class, alex.m_20191_().m_82400_(64)).isEmpty());
        // At home, after the G3ry join event, an attack on the villager only prints a line and
        // leaves it at full health.
        alexBackHome();
        assertTrue(CommonEvents.triggerEvent(alex, "g3ry_join"));
        StrangeVillagerEntity villager = ModEntities.STRANGE_VILLAGER.get().m_20615_(alex.m_284548_());
        villager.m_7678_(2.5, 64, 0.5, 0, 0);
        alex.m_284548_().m_7967_(villager);
        String out = printed(() -> alex.attack(villager));
        assertTrue(out.contains("It trusts you."), out);
        assertEquals(villager.m_21233_(), villager.m_21223_());
        // Discarded so it does not stay in the overworld for later tests.
        villager.m_146870_();
    }

    @Test
    void levelTickEvaluatesTheBloodNightAtDusk() {
        ServerLevel overworld = level(Level.f_46428_);
        // Dusk of day 3, 72000 + 12600 = 84600; one server tick makes the level tick evaluate it,
        // read back from the saved tag's evaluatedDay.
        overworld.m_8615_(3 * 24000L + 12600L);
        LoadedGame.server.tickServer();
        assertEquals(3L, BloodNightData.get(overworld).m_7176_(new CompoundTag()).m_128454_("evaluatedDay"));
    }

    @Test
    void everySavedDataClassRoundTripsThroughItsOwnSaveAndLoad() throws Exception {
        ServerLevel level = level(Level.f_46428_);
        // Fresh instances, not taken from storage, each given state other than its default.
        BloodNightData blood = new BloodNightData();
        blood.evaluate(level, 1);
        PoiWorldData poi = new PoiWorldData();
        poi.initialize(level, 100L, 0L);
        poi.markHouseDone();
        GardenGenerationData garden = new GardenGenerationData();
        garden.markFlowered(new ChunkPos(3, -4));
        garden.markStructuresPlaced();
        CreationGenerationData creation = new CreationGenerationData();
        creation.markGenerated(new ChunkPos(1, 2));
        LabyrinthGenerationData labyrinth = new LabyrinthGenerationData();
        labyrinth.markGenerated(new ChunkPos(-1, 5));
        GraveyardGenerationData graveyard = new GraveyardGenerationData();
        graveyard.setWellPosition(new BlockPos(12, 6, -40));
        Path dir = Files.createTempDirectory("losthope-saved");
        DimensionDataStorage storage = new DimensionDataStorage(dir);
        List<SavedData> all = List.of(blood, poi, garden, creation, labyrinth, graveyard);
        for (SavedData data : all) {
            // Registers each instance under its class's simple name; the folder is empty, so the
            // supplier gives the instance, and setDirty makes save write it.
            storage.m_164861_(tag -> null, supplier(data), data.getClass().getSimpleName());
            data.m_77762_();
        }
        storage.save();
        // A second storage on the same folder has nothing cached, so its loader reads each saved
        // file.
        DimensionDataStorage reread = new DimensionDataStorage(dir);
        for (SavedData data : all) {
            // Each class's static load(CompoundTag), reached by reflection.
            Method load = data.getClass().getDeclaredMethod("load", CompoundTag.class);
            load.setAccessible(true);
            SavedData back = reread.m_164861_(tag -> { try { return (SavedData) load.invoke(null, tag); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); } },
                    () -> null, data.getClass().getSimpleName());
            // Compares saved tags, so the check covers what save writes.
            assertEquals(data.m_7176_(new CompoundTag()), back.m_7176_(new CompoundTag()), data.getClass().getSimpleName());
        }
    }

    /**
     * Wraps an instance as the supplier computeIfAbsent takes, giving that same instance back.
     */
    private static Supplier<SavedData> supplier(SavedData data) {
        return () -> data;
    }
}
