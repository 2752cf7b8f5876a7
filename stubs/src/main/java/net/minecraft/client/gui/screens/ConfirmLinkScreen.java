// Stand-in for Minecraft's ConfirmLinkScreen: asks before a link is opened; the callback gets the answer.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final String url;
    private final boolean trusted;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        // Always uses the trusted-link title, while the game picks chat.link.confirm for links
        // that are not trusted.
        super(Component.m_237115_("chat.link.confirmTrusted"));
        this.callback = callback;
        this.url = url;
        this.trusted = trusted;
    }

    @Override
    protected void m_7856_() {
        int y = f_96544_ / 6 + 96;
        m_142416_(Button.m_253074_(Component.m_237115_("chat.link.open"), b -> callback.accept(true))
                .m_252987_(f_96543_ / 2 - 155, y, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("chat.copy"), b -> {
            // Only prints the link; the game's button puts it on the system clipboard.
            Main.say("screen", "Copied to the clipboard: " + url);
            callback.accept(false);
        }).m_252987_(f_96543_ / 2 - 50, y, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> callback.accept(false))
                .m_252987_(f_96543_ / 2 + 55, y, 100, 20).m_253136_());
    }

    // Escape answers no.
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            callback.accept(false);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 70, 0xFFFFFF);
        guiGraphics.m_280137_(f_96547_, url, f_96543_ / 2, 90, 0xFFFFFF);
        if (!trusted) guiGraphics.m_280137_(f_96547_, "Only open links from people you trust.", f_96543_ / 2, 110, 0xCC6666);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
}
