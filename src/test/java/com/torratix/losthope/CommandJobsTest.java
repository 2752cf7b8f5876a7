/*
 * Runs /losthope commands through the shared server's dispatcher, as the shared player or as a
 * source with no entity. It captures what the shared load prints to System.out, where chat, spawns
 * and errors appear as tagged lines. Each test checks the command's integer result against its
 * printed lines, and often the count of spawned G3ry entities. Tests that move Alex put him back
 * at the overworld spawn in a finally block.
 */
package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.IntSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Each /losthope command family through the dispatcher, then the rules they rest on.
class CommandJobsTest {
    @BeforeAll
    static void load() throws Exception {
        LoadedGame.start();
    }

    /**
     * Pairs a command's integer result with the text printed while it ran.
     */
    record Ran(int result, String out) {}

    // Runs code with the console's printed lines captured.
    private static Ran capture(IntSupplier code) {
        // Swaps System.out for a UTF-8 buffer with autoflush, and restores the old stream in
        // finally even if the code throws.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            // The code runs before the buffer is read, so everything it printed is included.
            return new Ran(code.getAsInt(), buf.toString(StandardCharsets.UTF_8));
        } finally {
            System.setOut(old);
        }
    }

    private static Ran run(CommandSourceStack source, String command) {
        return capture(() -> LoadedGame.server.m_129892_().performPrefixedCommand(source, command));
    }

    private static Ran run(ServerPlayer as, String command) {
        return run(CommandSourceStack.of(as), command);
    }

    private static ServerLevel overworld() {
        return LoadedGame.server.m_129880_(Level.f_46428_);
    }

    @Test
    void triggerWithNameRunsTheEvent() {
        Ran ran = run(LoadedGame.player, "/losthope trigger g3ry_appear");
        assertEquals(1, ran.result(), ran.out());
        assertTrue(ran.out().contains("[spawn] lost_hope:g3ry"), ran.out());
        assertTrue(ran.out().contains("Triggered g3ry_appear for 1 player(s): the normal half-second G3ry appearance"), ran.out());
    }

    @Test
    void triggerMenuIsForPlayersOnly() {
        // A source with no entity, the overworld and permission level 4 stands for the console.
        // The bare menu command refuses it and returns 0.
        Ran console = run(new CommandSourceStack(null, overworld(), 4), "/losthope trigger");
        assertEquals(0, console.result());
        assertTrue(console.out().contains("[error] The Lost Hope trigger menu can only be opened by a player."), console.out());
    }

    @Test
    void g3ryPhotoUsageAndOnePosedG3ryPerTarget() {
        // With no style argument, g3ry_photo prints its usage.
        assertTrue(run(LoadedGame.player, "/losthope trigger g3ry_photo").out()
                .contains("Choose: /losthope trigger g3ry_photo <black|white|black_armor|white_armor>"));
        // @a selects the shared player and Alex, giving one posed G3ry each and a result of 2.
        Ran ran = run(LoadedGame.player, "/losthope trigger g3ry_photo white_armor @a");
        assertEquals(2, ran.result(), ran.out());
        assertEquals(2, ran.out().lines().filter(l -> l.startsWith("[spawn] lost_hope:g3ry")).count(), ran.out());
        assertTrue(ran.out().contains("Spawned 2 frozen G3ry photo model(s)."), ran.out());
    }

    @Test
    void hostileAllUsageAndForcedAggression() {
        assertTrue(run(LoadedGame.player, "/losthope trigger hostile_all").out()
                .contains("Choose: /losthope trigger hostile_all <g3ry|creation|all>"));
        Ran ran = run(LoadedGame.player, "/losthope trigger hostile_all g3ry @s");
        assertEquals(1, ran.result(), ran.out());
        assertTrue(ran.out().contains("They are coming."), ran.out());
        assertTrue(ran.out().contains("Forced g3ry aggression for 1 player(s)."), ran.out());
    }

    @Test
    void structureUsagePlacementAndNoPlacementOutsideTheOverworld() {
        assertTrue(run(LoadedGame.player, "/losthope structure").out()
                .contains("Choose: /losthope structure <strangepillar|strangehome|strangerestaurant|weirdstructure|stables>"));
        Ran placed = run(LoadedGame.player, "/losthope structure strangepillar");
        assertEquals(1, placed.result(), placed.out());
        assertTrue(placed.out().contains("Placed strangepillar for 1 player(s)."), placed.out());

        ServerPlayer alex = LoadedGame.alex;
        // Alex is moved into Garden so the stables placement has no place to go and returns 0.
        alex.m_8999_(LoadedGame.server.m_129880_(LostHopeDimensions.GARDEN), 0.5, 3, 0.5, 0, 0);
        try {
            Ran failed = run(LoadedGame.player, "/losthope structure stables Alex");
            assertEquals(0, failed.result());
            assertTrue(failed.out().contains("[error] Could not find a safe empty placement area for stables."), failed.out());
        } finally {
            // Alex goes back to the overworld spawn, so the other tests find him there.
            alex.m_8999_(overworld(), 0.5, 64, 0.5, 0, 0);
        }
    }

    @Test
    void summonPutsTheVillagerThreeBlocksAlongTheLook() {
        ServerPlayer p = LoadedGame.player;
        // Yaw 0 and pitch 0 look straight along +Z, so the villager should stand three blocks in
        // +Z at the player's height.
        p.m_146922_(0.0F);
        p.m_146926_(0.0F);
        Ran ran = run(p, "/losthope summon strange_villager");
        assertTrue(ran.out().contains("Summoned Strange Villager."), ran.out());
        // A 0.2-block box around x, y and z + 3 allows for small rounding in the spawn position.
        AABB spot = new AABB(p.m_20185_() - 0.1, p.m_20186_() - 0.1, p.m_20189_() + 2.9, p.m_20185_() + 0.1, p.m_20186_() + 0.1, p.m_20189_() + 3.1);
        assertFalse(p.m_284548_().m_45976_(StrangeVillagerEntity.class, spot).isEmpty());
    }

    @Test
    void g3ryGuideListsEveryPhraseBetweenHeaderAndClosing() {
        String out = run(LoadedGame.player, "/losthope g3ryguide").out();
        assertTrue(out.contains("G3ry conversation guide"), out);
        // One bullet line per recognized phrase. A missing or extra phrase changes the count.
        assertEquals(G3ryConversationSystem.allRecognizedPhrases().size(), out.lines().filter(l -> l.startsWith("[chat] \u2022 ")).count());
        assertTrue(out.contains("Variations are also recognized."), out);
    }

    @Test
    void debugStatusPrintsTheStatusLine() {
        Ran ran = run(LoadedGame.player, "/losthope debug status");
        assertEquals(1, ran.result());
        assertTrue(ran.out().contains("Lost Hope debug | dimension=minecraft:overworld"), ran.out());
    }

    // Every target counts for most events; the seven spawning events pick one player of several.
    @Test
    void successesCountOverTargetsAndSpawningEventsPickOne() {
        Ran all = run(LoadedGame.player, "/losthope trigger floating_bedrock @a");
        // floating_bedrock counts each of the two players.
        assertEquals(2, all.result(), all.out());
        assertTrue(all.out().contains("Triggered floating_bedrock for 2 player(s)"), all.out());
        Ran one = run(LoadedGame.player, "/losthope trigger g3ry_distant @a");
        // g3ry_distant, one of the spawning events, picks one of the two players: result 1 and a
        // single spawn.
        assertEquals(1, one.result(), one.out());
        assertEquals(1, one.out().lines().filter(l -> l.startsWith("[spawn] lost_hope:g3ry")).count(), one.out());
        assertTrue(one.out().contains("Triggered g3ry_distant for 1 player(s)"), one.out());
    }

    @Test
    void eachFailingConditionHasItsOwnLine() {
        ServerPlayer alex = LoadedGame.alex;
        // 3000 blocks out, Alex has no door near him and has not spoken in chat, so each event
        // below fails on its own condition.
        alex.m_8999_(overworld(), 3000.5, 64, 3000.5, 0, 0);
        alex.m_150109_().f_35977_ = 8;
        ServerLevel haven = LoadedGame.server.m_129880_(LostHopeDimensions.WHITE_HAVEN);
        try {
            assertFails("door", "No closed door was found near the selected player(s).");
            assertFails("quote_sign", "The selected player must speak in chat first.");
            assertFails("bed_stalker", "The selected player must be inside Garden.");
            assertFails("butterfingers", "The selected player must hold an item.");
            assertFails("animal_death", "That event could not be triggered for the selected player(s).");
            // Under a roof with two walls in an empty level: indoors, with nothing to stand on anywhere.
            for (BlockPos pos : new BlockPos[] {new BlockPos(500, 12, 500), new BlockPos(501, 10, 500), new BlockPos(500, 10, 501)})
                haven.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
            // Alex stands between the stone placed at 500 12 500 and the two walls at y = 10.
            alex.m_8999_(haven, 500.5, 10, 500.5, 0, 0);
            assertFails("g3ry_stalk", "No safe stalking position could be found nearby.");
        } finally {
            // Both changes to Alex are undone here whatever assertion fails.
            alex.m_150109_().f_35977_ = 0;
            alex.m_8999_(overworld(), 0.5, 64, 0.5, 0, 0);
        }
    }

    /**
     * Triggers the event against Alex, expects result 0 and the given error line.
     */
    private static void assertFails(String event, String line) {
        Ran ran = run(LoadedGame.player, "/losthope trigger " + event + " Alex");
        assertEquals(0, ran.result(), ran.out());
        assertTrue(ran.out().contains("[error] " + line), ran.out());
    }
}
