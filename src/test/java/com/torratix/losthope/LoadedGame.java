package com.torratix.losthope;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModLoader;

// One Forge load and one server per test JVM (registries and buses are global), shared by the tests.
final class LoadedGame {
    static Path dir;
    static MinecraftServer server;
    static ServerPlayer player;
    static ServerPlayer alex;

    // Each class that asks for it starts with the players home.
    static synchronized void start() throws Exception {
        if (server == null) load();
        home();
    }

    // Both players well at the overworld spawn, on the morning of day 0, where every class expects them.
    static void home() {
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        for (ServerPlayer p : new ServerPlayer[] {player, alex}) {
            p.m_8999_(overworld, 0.5, 64, 0.5, 0, 0);
            p.m_21153_(20.0F);
        }
        overworld.m_8615_(1000L);
    }

    private static void load() throws Exception {
        dir = Files.createTempDirectory("losthope-test");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/lost_hope-common.toml"),
                "[blood_night]\nlaterNightChance = 1.0\n[fog]\nstartBlocksSixteenChunks = 100.0\n");
        ModLoader.load(dir);
        Minecraft client = new Minecraft(dir);
        MinecraftServer started = new MinecraftServer(dir);
        player = started.login("Player", client::joinWorld);
        alex = started.login("Alex");
        server = started;
    }

    // Sets a level's game time, keeping its day time and weather; a time lower than now stands for a
    // newer world opened after this one in the same process.
    static void gameTime(ServerLevel level, long gameTime) {
        net.minecraft.nbt.CompoundTag state = level.saveState();
        state.m_128356_("Time", gameTime);
        level.loadState(state);
    }

    // Runs code and returns what the console printed meanwhile: the lines a player would notice.
    static String printed(Runnable code) {
        java.io.PrintStream old = System.out;
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(buf, true, java.nio.charset.StandardCharsets.UTF_8));
        try {
            code.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    private LoadedGame() {}
}
