// Stand-in for Minecraft's ConfirmLinkScreen: asks before a link is opened.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final String url;
    private final boolean trusted;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        super(Component.m_237113_(url));
        this.callback = callback;
        this.url = url;
        this.trusted = trusted;
    }
}
