// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: sets the subtitle text shown on screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) { this.text = text; }

    public Component getText() { return text; }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleSubtitleText(this); }
}
