// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's server-side connection (chat in, packets out).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

public class ServerGamePacketListenerImpl {
    private static final ClientGamePacketListener PLAIN_CLIENT = new ClientGamePacketListener() { };
    private static final List<Runnable> HELD = new ArrayList<>();
    private final MinecraftServer server;
    private ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        setPlayer(player);
    }

    public ServerPlayer getPlayer() { return player; }

    // On respawn the connection passes to the new player entity.
    public void setPlayer(ServerPlayer player) {
        this.player = player;
        player.f_8906_ = this;
    }

    // The one client of this process plays the player whose UUID its local player has (any player before it joined).
    public static boolean reachesLocalClient(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null || mc.f_91074_.m_20148_().equals(player.m_20148_());
    }

    // Client-side handling of a packet to a player: at once when the local client plays that player, held while
    // the client has no player yet (it is joining; Minecraft.joinWorld flushes them), dropped for others.
    public static void toClient(ServerPlayer player, Runnable handling) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) handling.run();
        else if (mc.f_91074_ == null) HELD.add(handling);
        else if (mc.f_91074_.m_20148_().equals(player.m_20148_())) handling.run();
    }

    public static void flushHeldClientPackets() {
        List<Runnable> held = new ArrayList<>(HELD);
        HELD.clear();
        held.forEach(Runnable::run);
    }

    @SuppressWarnings("unchecked")
    public void m_9829_(Packet<?> packet) {
        toClient(player, () -> {
            Minecraft mc = Minecraft.m_91087_();
            Object client = mc == null ? null : mc.m_91403_();
            ((Packet<ClientGamePacketListener>) packet).handle(client instanceof ClientGamePacketListener l ? l : PLAIN_CLIENT);
        });
    }

    // A chat line typed by the player: ServerChatEvent, then "<name> text" to every player unless cancelled.
    public void handleChat(String text) {
        String message = text.trim().replaceAll("\\s+", " ");
        if (message.isEmpty()) return;
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, message))) return;
        Component line = Component.m_237113_("<" + player.m_36316_().getName() + "> " + message);
        for (ServerPlayer player : server.m_6846_().m_11314_()) player.m_213846_(line);
    }
}
