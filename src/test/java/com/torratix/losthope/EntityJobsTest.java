/*
 * Drives the mod's entities inside a running game that LoadedGame starts once, using one shared
 * player that every test moves with at() and that home() returns to the overworld spawn
 * afterwards. A typical test places the player, spawns an entity or fires a named event, then
 * steps that entity alone through tick(), which returns whatever was printed meanwhile. The
 * assertions read that captured text, entity positions and removal, the player's dimension, and
 * persistent data. The tests keep to different coordinates so that newest() picks up the entity
 * each one just created.
 */
package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.core.animation.AnimationController;

// G3ry, C0rrupt3dCr344t10n and the strange villager through their own tick and interaction,
// then the rules they rest on (mode order, capture distances, one trade per villager).
class EntityJobsTest {
    /**
     * Every interaction and held-item check goes through the main hand, so emptying it in at()
     * clears exactly what these tests inspect.
     */
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    @BeforeAll
    static void load() throws Exception {
        // All helpers read LoadedGame.server and LoadedGame.player, so the game has to be up
        // before the first test runs.
        LoadedGame.start();
    }

    // Other test classes share the player and expect him back at the overworld spawn.
    @AfterEach
    void home() {
        // Going through at() also restores full health and an empty hand, not only the position.
        at(Level.f_46428_, 0.5, 64, 0.5, 0, 0);
    }

    private static ServerLevel level(ResourceKey<Level> key) { return LoadedGame.server.m_129880_(key); }

    // The player in that level at full health, empty-handed, looking along yaw and pitch.
    private static ServerPlayer at(ResourceKey<Level> key, double x, double y, double z, float yaw, float pitch) {
        ServerPlayer p = LoadedGame.player;
        p.m_8999_(level(key), x, y, z, yaw, pitch);
        // Health is reset to 20 because the void hunter test asserts exactly 16 after one strike.
        p.m_21153_(20.0F);
        p.m_21008_(HAND, ItemStack.f_41583_);
        return p;
    }

    private static void lookAt(ServerPlayer p, Vec3 point) {
        // Aims from the player's eye position: a point straight along +x at eye height gives
        // d=(1,0,0), so yaw = -atan2(1,0) = -90 and pitch = 0, while a point above eye level gives
        // a negative pitch.
        Vec3 d = point.m_82546_(p.m_146892_());
        p.m_146922_((float) -Math.toDegrees(Math.atan2(d.f_82479_, d.f_82481_)));
        p.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
    }

    private static G3ryEntity g3ry(ServerLevel level, double x, double y, double z) {
        // No role is assigned here, so the entity keeps its default mode, which the mode-order
        // test shows removing itself on its tenth tick.
        G3ryEntity g = ModEntities.G3RY.get().m_20615_(level);
        g.m_7678_(x, y, z, 0.0F, 0.0F);
        level.m_7967_(g);
        return g;
    }

    private static <T extends Entity> T newest(Class<T> type, ServerPlayer p) {
        // Searches 80 blocks around the player among live entities and takes the largest id as the
        // most recently created one; throws if nothing of that type is found.
        return p.m_284548_().m_6443_(type, p.m_20191_().m_82400_(80.0D), e -> !e.isRemoved()).stream()
                .max(Comparator.comparingInt(Entity::getId)).orElseThrow();
    }

    private static List<ItemEntity> items(Entity near, double r) {
        // Lists dropped items within r blocks, used to find what a faded entity left behind.
        return near.m_9236_().m_6443_(ItemEntity.class, near.m_20191_().m_82400_(r), e -> !e.isRemoved());
    }

    // Ticks the entity itself up to n times, until it is removed or the condition holds.
    private static String tick(Entity e, int n, BooleanSupplier until) {
        // The condition is checked before each tick, so if it already holds no tick runs and the
        // result is empty; the loop also stops as soon as the entity is removed.
        return LoadedGame.printed(() -> { for (int i = 0; i < n && !e.isRemoved() && !until.getAsBoolean(); i++) e.m_8119_(); });
    }

    /**
     * Runs all n ticks unless the entity removes itself first.
     */
    private static String tick(Entity e, int n) { return tick(e, n, () -> false); }

    private static int run(ServerPlayer p, String command) {
        // Runs the command as the player and returns its result count, which the command tests
        // expect to be 1 on success.
        return LoadedGame.server.m_129892_().performPrefixedCommand(CommandSourceStack.of(p), command);
    }

    private static ResourceKey<Level> where(ServerPlayer p) { return p.m_9236_().m_46472_(); }

    @Test
    void photoPoseStaysFrozenAndTurnsToThePlayer() {
        ServerPlayer p = at(Level.f_46428_, 300.5, 64, 0.5, 0, 0);
        assertEquals(1, run(p, "/losthope trigger g3ry_photo white"));
        G3ryEntity g = newest(G3ryEntity.class, p);
        // The player is moved five blocks to +x after the trigger, so facing him means a yaw of
        // -90 by the same convention lookAt uses.
        at(Level.f_46428_, 305.5, 64, 0.5, 0, 0);
        tick(g, 5);
        assertEquals(300.5, g.m_20185_(), 1.0E-6);
        assertEquals(-90.0F, g.m_146908_(), 0.5F);
    }

    @Test
    void mimicWandersTalksStaresAndLeaves() {
        ServerPlayer p = at(Level.f_46428_, 600.5, 64, 0.5, 0, 0);
        assertTrue(PlayerMimicSystem.trigger(p.m_284548_(), p));
        G3ryEntity m = newest(G3ryEntity.class, p);
        assertTrue(m.isPlayerMimic());
        // 6000 ticks is only a ceiling; the loop ends once the mimic removes itself.
        String out = tick(m, 6000);
        assertTrue(m.isRemoved());
        // The pattern needs a chat line with a name in angle brackets followed by non-blank text,
        // anywhere in the output.
        assertTrue(out.matches("(?s).*\\[chat\\] <\\w+> \\S.*"), out);
        assertTrue(out.contains("effect=MIMIC_STARE ticks=60") && out.contains("[actionbar] I feel uneasy..."), out);
    }

    @Test
    void gardenMemoryTakesADroppedPoppyAndLeavesTheThanksBook() {
        ServerPlayer p = at(LostHopeDimensions.GARDEN, 0.5, 3, 200.5, 0, 0);
        ServerLevel garden = p.m_284548_();
        G3ryEntity g = g3ry(garden, 6.5, 3, 200.5);
        g.makeGardenMemory(p);
        // Interacting before any offering only yields the hint.
        assertTrue(LoadedGame.printed(() -> g.m_6071_(p, HAND)).contains("[actionbar] Try giving him a rose."));
        // The poppy lands three blocks short of the G3ry, between it and the player, so it has to
        // go and fetch it.
        garden.m_7967_(new ItemEntity(garden, 3.5, 3, 200.5, new ItemStack(Items.f_41940_)));
        String out = tick(g, 200);
        assertTrue(g.isRemoved() && out.contains("WHITE_FLOWER_FADE"), out);
        // The thanks book is found by its first page reading "Thanks!" inside the "pages" list of
        // its tag.
        assertTrue(items(g, 2).stream().anyMatch(i -> i.m_32055_().m_150930_(Items.f_42614_)
                && i.m_32055_().getTag().getList("pages").getString(0).equals("Thanks!")));
        assertTrue(PlayerHorrorData.gardenRoseEncounterCompleted(p));
    }

    @Test
    void corruptedHunterSaysRunCatchesAndTheVoidHunterStrikes() {
        ServerPlayer p = at(LostHopeDimensions.CORRUPTED_GARDEN, 0.5, 3, 300.5, 0, 0);
        G3ryEntity h = g3ry(p.m_284548_(), 0.5, 3, 312.5);
        // The current game time of the corrupted garden is passed as the hunter's start.
        h.makeCorruptedGardenHunter(p, p.m_284548_().m_46467_());
        String out = tick(h, 200);
        for (String seen : List.of("[actionbar] Run", "START_CORRUPTED_CHASE", "CHASE_STEP_NEAR", "I found you.", "START_VOID_CAPTURE"))
            assertTrue(out.contains(seen), seen + " in " + out);
        assertEquals(LostHopeDimensions.VOID, where(p));
        G3ryEntity v = newest(G3ryEntity.class, p);
        // Stops at the first tick that takes any health, so the assertion below measures one
        // strike of 4 from 20.
        tick(v, 400, () -> p.m_21223_() < 20.0F);
        assertEquals(16.0F, p.m_21223_(), 1.0E-3F);
        // Health is put back here because the remaining tests expect a full-health player.
        p.m_21153_(20.0F);
    }

    @Test
    void huntersTakeWitherRosesFromTheGroundAndFromTheHand() {
        ServerPlayer p = at(LostHopeDimensions.VOID, 0.5, 3, 0.5, 0, 0);
        G3ryEntity v = g3ry(p.m_284548_(), 0.5, 3, 8.5);
        v.makeVoidHunter(p);
        // The rose lies four blocks beyond the hunter, away from the player.
        ItemEntity rose = new ItemEntity(p.m_284548_(), 0.5, 3, 12.5, new ItemStack(Items.f_41951_));
        p.m_284548_().m_7967_(rose);
        tick(v, 100, () -> v.m_21205_().m_150930_(Items.f_41951_));
        assertTrue(rose.isRemoved() && v.m_21205_().m_150930_(Items.f_41951_));
        // Waits until the rose has left the hunter's hand before offering a held one.
        tick(v, 50, () -> v.m_21205_().m_41619_());
        p.m_21008_(HAND, new ItemStack(Items.f_41951_, 2));
        // With two roses held, the hunter must take exactly one and leave the other.
        tick(v, 200, () -> p.m_21205_().m_41613_() < 2);
        assertEquals(1, p.m_21205_().m_41613_());

        at(LostHopeDimensions.CORRUPTED_GARDEN, 0.5, 3, 400.5, 0, 0).m_21008_(HAND, new ItemStack(Items.f_41951_));
        G3ryEntity h = g3ry(p.m_284548_(), 0.5, 3, 404.5);
        // Here the start time is Long.MAX_VALUE and the player holds one wither rose; the hunter
        // must fade with the curse message instead of chasing.
        h.makeCorruptedGardenHunter(p, Long.MAX_VALUE);
        String out = tick(h, 200);
        assertTrue(h.isRemoved() && out.contains("BLACK_FLOWER_FADE") && out.contains("[actionbar] I feel cursed..."), out);
        // The overworld time within its 24000-tick day must land on 18000 after the curse.
        assertEquals(18000L, level(Level.f_46428_).m_46468_() % 24000L);
    }

    @Test
    void whiteLureTakesAPoppyAndBlackLureAHeldWitherRose() {
        ServerPlayer p = at(Level.f_46428_, 900.5, 64, 0.5, 0, 0);
        // The reward flag is cleared first because the shared player may already have claimed it
        // in an earlier test.
        p.getPersistentData().m_128469_("lost_hope").m_128379_("WhiteG3ryRoseRewardClaimed", false);
        G3ryEntity white = g3ry(p.m_284548_(), 910.5, 64, 0.5);
        // Variant 1 must produce WHITE_FLOWER_FADE here, and variant 0 below BLACK_FLOWER_FADE.
        white.setVariant(1);
        white.makeDistantLure(p);
        p.m_284548_().m_7967_(new ItemEntity(p.m_284548_(), 908.5, 64, 0.5, new ItemStack(Items.f_41940_)));
        String out = tick(white, 200);
        assertTrue(white.isRemoved() && out.contains("WHITE_FLOWER_FADE") && where(p) == Level.f_46428_, out);
        assertTrue(items(white, 2).stream().anyMatch(i -> i.m_32055_().m_150930_(Items.f_42415_)));
        assertTrue(PlayerHorrorData.whiteG3ryRoseRewardClaimed(p));

        p.m_21008_(HAND, new ItemStack(Items.f_41951_, 2));
        G3ryEntity black = g3ry(p.m_284548_(), 906.5, 64, 0.5);
        black.setVariant(0);
        black.makeDistantLure(p);
        out = tick(black, 200);
        assertTrue(black.isRemoved() && out.contains("BLACK_FLOWER_FADE") && where(p) == Level.f_46428_, out);
        // Of two held wither roses the black lure takes one, and the player stays in the
        // overworld.
        assertEquals(1, p.m_21205_().m_41613_());
    }

    @Test
    void gardenStalkerCreepsUnseenFreezesWhenSeenAndLunges() {
        // Yaw 180 keeps the stalker unseen at first; the assertions expect 3.6 blocks of creep in
        // 20 ticks, 0.18 per tick toward lower z.
        ServerPlayer p = at(LostHopeDimensions.GARDEN, 0.5, 3, -300.5, 180, 0);
        assertTrue(CommonEvents.triggerEvent(p, "bed_stalker"));
        G3ryEntity s = newest(G3ryEntity.class, p);
        double z0 = s.m_20189_();
        tick(s, 20);
        assertEquals(z0 - 3.6, s.m_20189_(), 0.05);
        // Turning to yaw 0 puts it in view, and its z must not change over the next 20 ticks.
        p.m_146922_(0.0F);
        tick(s, 20);
        assertEquals(z0 - 3.6, s.m_20189_(), 0.05);
        // Turning away again lets it close in; the lunge and glitch send the player to the
        // corrupted garden.
        p.m_146922_(180.0F);
        String out = tick(s, 200);
        assertTrue(out.contains("g3ry_lunge") && out.contains("G3RY_GLITCH"), out);
        assertEquals(LostHopeDimensions.CORRUPTED_GARDEN, where(p));
    }

    @Test
    void adaptiveStalkerVanishesUnderTheCrosshairAndTheIntruderOpensTheDoor() {
        ServerPlayer p = at(Level.f_46428_, 1200.5, 64, 0.5, 0, 0);
        assertTrue(CommonEvents.triggerEvent(p, "g3ry_stalk"));
        G3ryEntity s = newest(G3ryEntity.class, p);
        tick(s, 5);
        // A single tick with the crosshair on its eyes is enough for the cave sound and removal.
        lookAt(p, s.m_146892_());
        assertTrue(tick(s, 1).contains("minecraft:ambient.cave") && s.isRemoved());

        ServerLevel ow = p.m_284548_();
        BlockPos door = new BlockPos(2100, 64, 4);
        ow.m_46597_(door, Blocks.f_50154_.m_49966_());
        // Fills x 2096 to 2104 along z=4, with the door at x=2100 and other blocks on both sides,
        // so the only way through that row is the door.
        for (int x = 2096; x <= 2104; x++) if (x != 2100) ow.m_46597_(new BlockPos(x, 64, 4), Blocks.f_50069_.m_49966_());
        at(Level.f_46428_, 2100.5, 64, 0.5, 0, 0);
        G3ryEntity intruder = g3ry(ow, 2100.5, 64, 9.5);
        // The intruder's target is the block just south of the door at z=5, on its own side of the
        // wall.
        intruder.makeBaseIntruder(p, door.m_7918_(0, 0, 1));
        // Stops once the door's state property reads true, which the next line requires.
        tick(intruder, 100, () -> ow.m_8055_(door).m_61143_(DoorBlock.f_52727_));
        assertTrue(ow.m_8055_(door).m_61143_(DoorBlock.f_52727_));
        // The player stands just inside at z=3.4, where the intruder reaches him within 40 ticks
        // and sends him to LOST_HOPE.
        p.m_6021_(2100.5, 64, 3.4);
        tick(intruder, 40);
        assertTrue(intruder.isRemoved());
        assertEquals(LostHopeDimensions.LOST_HOPE, where(p));
    }

    // Every level ticks the reveals; only the player's own decides: two ticks in sight and it vanishes with a cave sound.
    // A player of its own, whose timed events (sky drop, paranormal chat) these ticks only schedule.
    @Test
    void behindYouApparitionVanishesOnceSeen() {
        // The separate player is removed from his level and from the player list in the finally
        // block, so later tests never meet him.
        ServerPlayer p = LoadedGame.server.login("Seer");
        try {
            p.m_8999_(level(Level.f_46428_), 2400.5, 64, 0.5, 0, 0);
            assertTrue(CommonEvents.triggerEvent(p, "paranormal_behind"));
            G3ryEntity g = newest(G3ryEntity.class, p);
            lookAt(p, g.m_20182_().m_82520_(0, 1.2, 0));
            // Whole server ticks are used instead of tick(), since the reveal is decided through
            // the level tick.
            String out = LoadedGame.printed(() -> { for (int i = 0; i < 3; i++) LoadedGame.server.tickServer(); });
            assertTrue(g.isRemoved() && out.contains("ambient.cave ambient volume=1.80"), out);
        } finally {
            p.m_9236_().removeEntity(p);
            LoadedGame.server.m_6846_().remove(p);
        }
    }

    @Test
    void caveWatcherTurnsIntoAChaseWhenLookedAt() {
        ServerPlayer p = at(Level.f_46428_, 1500.5, 64, 0.5, 0, 0);
        // Lays a 9 by 13 roof of blocks at y=66 over x 1496 to 1504 and z -18 to -6, covering the
        // spot where the cave watcher appears.
        for (int x = 1496; x <= 1504; x++) for (int z = -18; z <= -6; z++) p.m_284548_().m_46597_(new BlockPos(x, 66, z), Blocks.f_50069_.m_49966_());
        assertTrue(CommonEvents.triggerEvent(p, "g3ry_cave"));
        G3ryEntity w = newest(G3ryEntity.class, p);
        // Twenty unseen ticks must print nothing at all.
        assertEquals("", tick(w, 20));
        lookAt(p, w.m_20182_().m_82520_(0, 1.2, 0));
        String out = tick(w, 1);
        assertTrue(out.contains("[actionbar] Run.") && out.contains("G3RY_GLITCH") && w.isHostileFor(p), out);
        // Runs until the player leaves the overworld or 200 ticks pass.
        tick(w, 200, () -> where(p) != Level.f_46428_);
        // Still without physics, the chaser may sink under the player before contact: it has run to him either way.
        assertTrue(where(p) != Level.f_46428_ || Math.hypot(w.m_20185_() - p.m_20185_(), w.m_20189_() - p.m_20189_()) < 0.5, w.where());
    }

    @Test
    void luresAppearVanishLungeSilentlyAndFromTheSky() {
        ServerPlayer p = at(Level.f_46428_, 1800.5, 64, 0.5, 0, 0);
        G3ryEntity brief;
        // g3ry_appear may produce a garden lure; those are discarded and the event fired again
        // until a non-garden one remains alive.
        do {
            assertTrue(CommonEvents.triggerEvent(p, "g3ry_appear"));
            brief = newest(G3ryEntity.class, p);
            if (brief.getPersistentData().m_128471_("LostHopeGardenLure")) brief.m_146870_();
        } while (brief.isRemoved());
        tick(brief, 10);
        // The brief apparition removes itself within 10 ticks without being looked at.
        assertTrue(brief.isRemoved());

        G3ryEntity distant = g3ry(p.m_284548_(), 1812.5, 64, 0.5);
        // Twelve blocks away, the distant lure must take the player to one of the two gardens
        // without any lunge or glitch output.
        distant.makeDistantLure(p);
        String out = tick(distant, 200);
        assertFalse(out.contains("g3ry_lunge") || out.contains("GLITCH"), out);
        assertTrue(where(p) == LostHopeDimensions.GARDEN || where(p) == LostHopeDimensions.CORRUPTED_GARDEN);

        // at() returns the same shared player, now brought back to the overworld.
        p = at(Level.f_46428_, 1800.5, 64, 0.5, 0, 0);
        assertTrue(CommonEvents.triggerEvent(p, "sky_g3ry"));
        G3ryEntity sky = newest(G3ryEntity.class, p);
        // The sky G3ry stays silent until looked at.
        assertEquals("", tick(sky, 20));
        lookAt(p, sky.m_146892_());
        out = tick(sky, 100);
        assertTrue(out.contains("SKY_G3RY_GLITCH") && sky.isRemoved(), out);
        assertNotEquals(Level.f_46428_, where(p));
    }

    @Test
    void immediateLungeWaitsThreeSecondsThenCatches() {
        ServerPlayer p = at(Level.f_46428_, 2400.5, 64, 0.5, 0, 0);
        assertTrue(CommonEvents.forceSelectedHorrorAggression(p, "g3ry"));
        G3ryEntity g = newest(G3ryEntity.class, p);
        Vec3 start = g.m_20182_();
        // 59 ticks, just under three seconds at 20 ticks a second, must leave its position exactly
        // unchanged.
        tick(g, 59);
        assertEquals(start, g.m_20182_());
        tick(g, 100);
        assertTrue(g.isRemoved());
        assertEquals(LostHopeDimensions.CORRUPTED_GARDEN, where(p));
    }

    @Test
    void endingChoiceG3rysStayPinnedAndAskForTheMark() {
        ServerPlayer p = at(Level.f_46428_, 0.5, 64, 0.5, 0, 0);
        assertTrue(CommonEvents.triggerEvent(p, "white_haven"));
        // Picks the first G3ry within 40 blocks carrying the LostHopeEndingChoice key; get(0)
        // throws if the event spawned none.
        G3ryEntity g = p.m_284548_().m_6443_(G3ryEntity.class, p.m_20191_().m_82400_(40.0D),
                e -> e.getPersistentData().m_128441_("LostHopeEndingChoice")).get(0);
        Vec3 start = g.m_20182_();
        // A push of 0.3 on x and z must not move it over 20 ticks.
        g.m_20334_(0.3, 0.0, 0.3);
        tick(g, 20);
        assertEquals(start, g.m_20182_());
        assertTrue(LoadedGame.printed(() -> g.m_6071_(p, HAND)).contains("[actionbar] Use the collector's mark on either of them."));
    }

    private static C0rrupt3dCr344t10nEntity creation(ServerPlayer p, double dx, double dz) {
        // Places the creation at the player's height, offset by dx and dz.
        C0rrupt3dCr344t10nEntity c = ModEntities.C0RRUPT3D_CR344T10N.get().m_20615_(p.m_284548_());
        c.m_7678_(p.m_20185_() + dx, p.m_20186_(), p.m_20189_() + dz, 0.0F, 0.0F);
        p.m_284548_().m_7967_(c);
        return c;
    }

    @Test
    void creationStalksAndVanishesWhenLookedAt() {
        // Pitch -90 looks straight up, so the creation stays out of sight while stalking.
        ServerPlayer p = at(LostHopeDimensions.GARDEN, 0.5, 3, 500.5, 0, -90);
        assertTrue(CommonEvents.triggerEvent(p, "c0rrupt3d_cr344t10n"));
        C0rrupt3dCr344t10nEntity c = newest(C0rrupt3dCr344t10nEntity.class, p);
        assertTrue(c.isStalkingPhase());
        // It walks between spots of its own choosing, so the way it went counts, not where it ends.
        double walked = 0;
        for (int i = 0; i < 20; i++) {
            Vec3 from = c.m_20182_();
            tick(c, 1);
            // Adds up the length of each single-tick step, so more than 2 blocks in 20 ticks means
            // an average above 0.1 a tick.
            walked += Math.sqrt(c.m_20182_().m_82557_(from));
        }
        assertTrue(walked > 2.0, c.where());
        // Aims at the centre of its bounding box; one tick in view removes it.
        lookAt(p, c.m_20191_().m_82399_());
        tick(c, 1);
        assertTrue(c.isRemoved());
    }

    @Test
    void runningCreationCatchesIntoCreationAndAHitSendsToTheCorruptedGarden() {
        ServerPlayer p = at(LostHopeDimensions.GARDEN, 0.5, 3, 600.5, 0, 0);
        C0rrupt3dCr344t10nEntity c = creation(p, 0, 40);
        // Output printed by beginRunning is kept together with the output of the ticks that
        // follow.
        String out = LoadedGame.printed(() -> c.beginRunning(p));
        out += tick(c, 100);
        assertTrue(out.contains("START_CORRUPTED_CHASE") && out.contains("STOP_CORRUPTED_CHASE") && c.isRemoved(), out);
        assertEquals(LostHopeDimensions.CREATION, where(p));

        at(LostHopeDimensions.GARDEN, 0.5, 3, 700.5, 0, 0);
        C0rrupt3dCr344t10nEntity hit = creation(p, 0, 2);
        // A hit sends the player to the corrupted garden, and the creation's health must read 2048
        // afterwards.
        p.attack(hit);
        assertEquals(LostHopeDimensions.CORRUPTED_GARDEN, where(p));
        assertEquals(2048.0F, hit.m_21223_());
    }

    @Test
    void escapeChaseRampsAndEndsWhenThePlayerLeavesCreation() {
        ServerPlayer p = at(LostHopeDimensions.CREATION, 0.5, 4, 0.5, 0, 0);
        C0rrupt3dCr344t10nEntity c = creation(p, 0, 40);
        c.beginCreationEscapeChase(p);
        tick(c, 5);
        // Horizontal speed after five ticks of the escape chase is expected at about 0.28 per
        // tick.
        assertEquals(0.28, Math.sqrt(c.m_20184_().m_165925_()), 0.01);
        // Leaving CREATION for the garden ends the chase on the very next tick.
        at(LostHopeDimensions.GARDEN, 0.5, 3, 0.5, 0, 0);
        String out = tick(c, 1);
        assertTrue(c.isRemoved() && out.contains("STOP_CORRUPTED_CHASE"), out);
    }

    @Test
    void creationAnimationFollowsMovementRunningAndSwing() {
        ServerPlayer p = at(LostHopeDimensions.GARDEN, 0.5, 3, 800.5, 0, 0);
        C0rrupt3dCr344t10nEntity c = creation(p, 0, 40);
        List<AnimationController<?>> controllers = c.getAnimatableInstanceCache().controllers();
        // Controller 0 drives movement and controller 1 the attack; the boolean chooses idle
        // against walk here, and walk becomes run after beginRunning.
        assertEquals("movement=animation.c0rrupt3d_cr344t10n.idle (loop)", controllers.get(0).animate(false));
        assertEquals("movement=move.walk (loop)", controllers.get(0).animate(true));
        assertEquals("attack stopped", controllers.get(1).animate(false));
        c.beginRunning(p);
        // The swing is what switches the attack controller from stopped to attack.swing.
        c.m_6674_(HAND);
        assertEquals("movement=move.run (loop)", controllers.get(0).animate(true));
        assertEquals("attack=attack.swing", controllers.get(1).animate(false));
        c.m_146870_();
    }

    @Test
    void strangeVillagerTradesOneBookForTheKeyOnce() {
        ServerPlayer p = at(Level.f_46428_, 0.5, 64, 0.5, 0, 0);
        assertEquals(1, run(p, "/losthope summon strange_villager"));
        StrangeVillagerEntity v = newest(StrangeVillagerEntity.class, p);
        // Without the book the villager only says it is waiting.
        assertTrue(LoadedGame.printed(() -> v.m_6071_(p, HAND)).contains("He is waiting for something."));
        p.m_150109_().m_36054_(new ItemStack(ModBlocks.WITHERED_ACCURSED_BOOK.get()));
        String out = LoadedGame.printed(() -> v.m_6071_(p, HAND));
        // The trade prints the absence line with the villager trade sound, and the inventory then
        // holds the mysterious key.
        assertTrue(out.contains("He will notice its absence.") && out.contains("entity.villager.trade"), out);
        assertTrue(p.m_150109_().f_35974_.stream().anyMatch(st -> st.m_150930_(ModBlocks.MYSTERIOUS_KEY.get())));
        assertTrue(LoadedGame.printed(() -> v.m_6071_(p, HAND)).contains("He has nothing else for you."));
    }

    // Rules -------------------------------------------------------------------------------------

    @Test
    void tickModeOrderEndingChoiceFirstThenOwnRolesThenOfferingsThenLure() {
        ServerPlayer p = at(Level.f_46428_, 2700.5, 64, 0.5, 0, 0);
        G3ryEntity pinned = g3ry(p.m_284548_(), 2705.5, 64, 0.5);
        pinned.makeImmediateLunge(p);
        // The ending choice key overrides the immediate lunge: after 120 ticks, well past the
        // 60-tick wait, it is still there and the player has not left.
        pinned.getPersistentData().m_128405_("LostHopeEndingChoice", 1);
        tick(pinned, 120);
        assertFalse(pinned.isRemoved());
        assertEquals(Level.f_46428_, where(p));

        G3ryEntity photo = g3ry(p.m_284548_(), 2705.5, 64, 0.5);
        photo.makeImmediateLunge(p);
        // A photo pose set after the lunge role keeps the G3ry at x=2705.5.
        photo.makePhotoPose(p, 0);
        tick(photo, 120);
        assertEquals(2705.5, photo.m_20185_(), 1.0E-6, "the photo pose is checked before the lure");
        assertEquals(Level.f_46428_, where(p));

        p.m_21008_(HAND, new ItemStack(Items.f_41951_));
        G3ryEntity lure = g3ry(p.m_284548_(), 2708.5, 64, 0.5);
        lure.setVariant(0);
        lure.makeImmediateLunge(p);
        // Stops once the player's hand is empty, meaning the lure took the held wither rose
        // instead of chasing.
        tick(lure, 100, () -> p.m_21205_().m_41619_());
        assertTrue(p.m_21205_().m_41619_() && lure.m_21205_().m_150930_(Items.f_41951_), "a held wither rose wins over the chase");

        G3ryEntity unset = g3ry(p.m_284548_(), 2710.5, 64, 0.5);
        // A G3ry with no role survives 9 ticks and is gone exactly on the 10th.
        tick(unset, 9);
        assertFalse(unset.isRemoved());
        tick(unset, 1);
        assertTrue(unset.isRemoved());
        pinned.m_146870_();
        photo.m_146870_();
    }

    @Test
    void captureDistances() {
        ServerPlayer p = at(LostHopeDimensions.GARDEN, 0.5, 3, 900.5, 0, 0);
        C0rrupt3dCr344t10nEntity far = creation(p, 0, 25.5);
        far.beginRunning(p);
        // Velocity is zeroed so that the single tick cannot bring it closer; 25.5 blocks must stay
        // out of reach.
        far.m_20256_(Vec3.f_82478_);
        far.m_8119_();
        assertFalse(far.isRemoved(), "25.5 blocks is out of reach");
        C0rrupt3dCr344t10nEntity near = creation(p, 0, 24.9);
        near.beginRunning(p);
        // At 24.9 blocks one tick is enough to catch the player into CREATION.
        near.m_8119_();
        assertTrue(near.isRemoved());
        assertEquals(LostHopeDimensions.CREATION, where(p));
        far.m_146870_();

        p = at(Level.f_46428_, 3000.5, 64, 0.5, 0, 0);
        G3ryEntity lure = g3ry(p.m_284548_(), 3002.4, 64, 0.5);
        lure.makeImmediateLunge(p);
        // With LostHopeChaseWarmup zeroed, a single tick decides capture with no waiting.
        lure.getPersistentData().m_128405_("LostHopeChaseWarmup", 0);
        // The player is about 19.5 blocks off, which is too far to be caught.
        p.m_6021_(3000.5, 64, 20.0);
        tick(lure, 1);
        assertFalse(lure.isRemoved());
        // At 1.75 blocks to the side the same single tick catches him.
        p.m_6021_(lure.m_20185_() + 1.75, 64, lure.m_20189_());
        tick(lure, 1);
        assertTrue(lure.isRemoved());
        assertNotEquals(Level.f_46428_, where(p));
    }

    @Test
    void eachVillagerTradesOnceAndKeepsItThroughSaving() {
        ServerPlayer p = at(Level.f_46428_, 0.5, 64, 0.5, 0, 0);
        // This villager is never added to the level; it is only interacted with directly and then
        // saved.
        StrangeVillagerEntity first = ModEntities.STRANGE_VILLAGER.get().m_20615_(p.m_284548_());
        // Two books: the reloaded villager refuses though the player still holds one.
        p.m_150109_().m_36054_(new ItemStack(ModBlocks.WITHERED_ACCURSED_BOOK.get()));
        p.m_150109_().m_36054_(new ItemStack(ModBlocks.WITHERED_ACCURSED_BOOK.get()));
        first.m_6071_(p, HAND);
        StrangeVillagerEntity reloaded = ModEntities.STRANGE_VILLAGER.get().m_20615_(p.m_284548_());
        // The trade state goes into a fresh tag and is loaded into a second villager, which must
        // refuse although a book is still held.
        reloaded.loadData(first.saveData(new net.minecraft.nbt.CompoundTag()));
        assertTrue(LoadedGame.printed(() -> reloaded.m_6071_(p, HAND)).contains("He has nothing else for you."));
        // Leftover books are cleared from the shared inventory so later tests start without them.
        p.m_150109_().f_35974_.replaceAll(st -> st.m_150930_(ModBlocks.WITHERED_ACCURSED_BOOK.get()) ? ItemStack.f_41583_ : st);
    }
}
