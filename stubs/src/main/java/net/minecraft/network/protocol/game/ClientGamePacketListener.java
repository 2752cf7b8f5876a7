// Stand-in for Minecraft's ClientGamePacketListener: the client side of the game connection; shows the titles.
package net.minecraft.network.protocol.game;

import net.minecraft.client.main.Main;

public interface ClientGamePacketListener {
    default void handleTitlesAnimation(ClientboundSetTitlesAnimationPacket packet) {
        Main.say("title", "times fadeIn=" + packet.getFadeIn() + " stay=" + packet.getStay() + " fadeOut=" + packet.getFadeOut());
    }

    default void handleTitleText(ClientboundSetTitleTextPacket packet) {
        Main.say("title", packet.getText().getString());
    }

    default void handleSubtitleText(ClientboundSetSubtitleTextPacket packet) {
        Main.say("title", "subtitle: " + packet.getText().getString());
    }
}
