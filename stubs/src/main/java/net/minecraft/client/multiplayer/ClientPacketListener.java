// Stand-in for Minecraft's ClientPacketListener: the client's side of the connection.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commandSink;
    private final Map<UUID, PlayerInfo> players;

    public ClientPacketListener(Consumer<String> commandSink, Map<UUID, PlayerInfo> players) {
        this.commandSink = commandSink;
        this.players = players;
    }

    public void m_246623_(String command) {
        commandSink.accept(command);
    }

    public PlayerInfo m_104949_(UUID id) {
        return players.get(id);
    }
}
