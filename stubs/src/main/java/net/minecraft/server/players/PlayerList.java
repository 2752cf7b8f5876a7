// Stand-in for Minecraft's PlayerList: the players logged in to the server and their op levels.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    /**
     * The view distance stays at 10 here; Minecraft's player list takes it from the server
     * settings.
     */
    private int viewDistance = 10;

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11259_(UUID id) {
        if (id == null) return null;
        for (ServerPlayer p : players) if (id.equals(p.m_20148_())) return p;
        return null;
    }

    public int m_11312_() { return viewDistance; }

    public void add(ServerPlayer player) { players.add(player); }

    public void remove(ServerPlayer player) { players.remove(player); }

    public void op(UUID id, int level) { ops.put(id, level); }

    public int permissionLevel(ServerPlayer player) { return ops.getOrDefault(player.m_20148_(), 0); }
}
