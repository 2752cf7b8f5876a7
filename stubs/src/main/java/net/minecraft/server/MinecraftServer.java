// Stand-in for Minecraft's MinecraftServer: the integrated server's levels, players and task queue.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public PlayerList m_6846_() { return playerList; }

    public int m_129921_() { return tickCount; }

    public void m_6937_(TickTask task) { tasks.add(task); }

    @Override public void execute(Runnable task) { tasks.add(task); }

    public MinecraftServer(java.nio.file.Path gameDir) { }
    public static MinecraftServer current() { return null; }
    public net.minecraft.server.level.ServerPlayer login(String name) { return null; }
    public void tickServer() { }
    public void saveAll() { }
    public net.minecraft.commands.Commands m_129892_() { return null; }
}
