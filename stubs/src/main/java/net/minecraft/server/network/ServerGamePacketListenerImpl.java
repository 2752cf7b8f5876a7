// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's server-side connection.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> outgoing = new ArrayList<>();

    public void m_9829_(Packet<?> packet) { outgoing.add(packet); }

    public void handleChat(String text) { }
}
