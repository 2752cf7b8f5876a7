package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The timed events of the player tick: the door, phantom chat, render hijack and butterfingers rolls
// with their chances read from the config file (console runs), and the psychological horror director
// as the level tick runs it.
class TimedEventsTest {
    // What only the director prints for a player who has used no door or chest: kinds 0, 2, 4, 5 and 7.
    private static final Pattern DIRECTOR = Pattern.compile("Something will be different when you return\\.|block\\.barrel\\.open"
            + "|<C4rl> You remember this room incorrectly\\.|overworld day time 13000\\b|block\\.wood\\.step players volume=0\\.65"
            + "|<> (G3ry opened the door|There was never a door|C4rl was already inside|You have visited this room before"
            + "|This is the first time you have been here|The Garden remembers you leaving|The Garden says you never arrived)\\.");

    @BeforeAll
    static void load() throws Exception {
        LoadedGame.start();
    }

    @AfterEach
    void home() {
        LoadedGame.home();
    }

    // A console (its own JVM) on a game directory, fed lines as the test goes.
    private record Console(Process process, BufferedReader out) {
        static Console start(Path game) throws IOException {
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                    System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", game.toString())
                    .redirectErrorStream(true).start();
            return new Console(p, new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)));
        }

        // Feeds the lines and a :status; returns what was printed up to that status line.
        String feed(String... lines) throws IOException {
            process.getOutputStream().write((String.join("\n", lines) + "\n:status\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().flush();
            StringBuilder printed = new StringBuilder();
            for (String line; (line = out.readLine()) != null; ) {
                printed.append(line).append('\n');
                if (line.startsWith("[status]")) break;
            }
            return printed.toString();
        }

        void quit() throws Exception {
            process.getOutputStream().write(":quit\n".getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().close();
            out.transferTo(java.io.Writer.nullWriter());
            assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        }
    }

    private static String chances(String chance) {
        return "[events]\ndoorChancePerSecond = " + chance + "\nphantomChatChancePer10Seconds = " + chance
                + "\nrenderHijackChancePer20Seconds = " + chance + "\nbutterfingersChancePer2Seconds = " + chance + "\n";
    }

    private static long lastDayTime(String out) {
        Matcher m = Pattern.compile("day time (\\d+)").matcher(out);
        long last = -1;
        while (m.find()) last = Long.parseLong(m.group(1));
        return last;
    }

    @Test
    void configChancesOpenTheDoorDropTheHeldItemJoinAndHijack() throws Exception {
        Path game = Files.createTempDirectory("losthope-timed").resolve("game");
        Path config = game.resolve("config/lost_hope-common.toml");
        Files.createDirectories(config.getParent());
        // First a day with the chances at 0.0, until day 1 (phantom chat rolls from then on) and past the
        // one scheduled render hijack (3600 to 10800 ticks in; the random ones roll after it). The day time
        // only jumps within its day, so this stops early in day 1, where butterfingers still rolls.
        Files.writeString(config, chances("0.0"));
        Console first = Console.start(game);
        String out = first.feed(":join");
        for (int i = 0; i < 60 && !(out.contains("type=FREEZE_THEN_RENDER_DISTANCE_FIRST") && lastDayTime(out) >= 24000); i++)
            out += first.feed(":tick 1000");
        first.feed(":save");
        first.quit();
        // Then at 1.0: in 400 ticks the door opens, the held slot drops, phantom chat joins twice (one roll
        // each 200 ticks; the scheduled join adds at most one) and the render hijack comes (each 300).
        Files.writeString(config, chances("1.0"));
        Console second = Console.start(game);
        second.feed(":join", ":tp 0.5 64 0.5", ":place 2 64 0 oak_door", ":give coal");
        out = second.feed(":tick 400");
        second.quit();
        assertTrue(out.contains("[block] minecraft:overworld 2 64 0 minecraft:oak_door[facing=north,open=true"), out);
        assertTrue(out.contains("[item] Player slot 0: empty"), out);
        assertTrue(out.split("\\[chat\\] G3ry joined the game", -1).length - 1 >= 2, out);
        assertTrue(out.contains("type=FREEZE_THEN_RENDER_DISTANCE\n"), out);
    }

    @Test
    void directorEventsComeWithTheLevelTick() {
        ServerLevel overworld = LoadedGame.server.m_129880_(Level.f_46428_);
        ServerPlayer p = LoadedGame.server.login("Director");
        // The shared players wait in the Garden, where the level tick only shows them the way out (its
        // clock restarted each 1000 ticks, so it never sends them home).
        ServerPlayer[] shared = {LoadedGame.player, LoadedGame.alex};
        for (ServerPlayer s : shared) s.m_8999_(LoadedGame.server.m_129880_(LostHopeDimensions.GARDEN), 0.5, 3, -3000.5, 0, 0);
        // A slot booked in a world with a much later game time holds none back here.
        long now = overworld.m_46467_();
        LoadedGame.gameTime(overworld, now + 1_000_000L);
        PsychologicalHorrorDirector.tick(overworld, p, 0);
        LoadedGame.gameTime(overworld, now);
        String out = "";
        // Day 0 held at morning, the player brought back each 1000 ticks. Its event slots (the first 1200 to
        // 3600 ticks in, then at most 4800 + 1000 apart) fire on a 0.34 roll and draw a kind unlike the
        // last; five of ten print a DIRECTOR line. 700 batches hold over 110 slots: all failing < 1e-9.
        for (int i = 0; i < 700 && !DIRECTOR.matcher(out).find(); i++) {
            out = LoadedGame.printed(() -> {
                p.m_8999_(overworld, 0.5, 64, -1500.5, 0, 0);
                p.m_21153_(20.0F);
                for (ServerPlayer s : shared) PlayerHorrorData.setDimensionEnteredAt(s, 0L);
                for (int t = 0; t < 1000; t++) {
                    overworld.m_8615_(1000L);
                    LoadedGame.server.tickServer();
                }
            });
        }
        p.m_9236_().removeEntity(p);
        LoadedGame.server.m_6846_().remove(p);
        assertTrue(DIRECTOR.matcher(out).find(), out);
    }
}
