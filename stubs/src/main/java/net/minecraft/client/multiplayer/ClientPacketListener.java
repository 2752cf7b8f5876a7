// Stand-in for Minecraft's ClientPacketListener: the client's side of the connection (commands out, titles and player list in).
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;

/**
 * Commands go to a given consumer and player info comes from a given map. Minecraft's listener
 * sends commands as packets and fills the player list from packets.
 */
public class ClientPacketListener implements ClientGamePacketListener {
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

    @Override
    public void handleTitlesAnimation(ClientboundSetTitlesAnimationPacket packet) {
        ClientGamePacketListener.super.handleTitlesAnimation(packet);
        Minecraft.m_91087_().f_91065_.setTimes(packet.getFadeIn(), packet.getStay(), packet.getFadeOut());
    }

    @Override
    public void handleTitleText(ClientboundSetTitleTextPacket packet) {
        ClientGamePacketListener.super.handleTitleText(packet);
        Minecraft.m_91087_().f_91065_.setTitle(packet.getText());
    }

    @Override
    public void handleSubtitleText(ClientboundSetSubtitleTextPacket packet) {
        ClientGamePacketListener.super.handleSubtitleText(packet);
        Minecraft.m_91087_().f_91065_.setSubtitle(packet.getText());
    }
}
