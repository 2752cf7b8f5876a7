/*
 * Shows a privacy choice that the player must answer with one of two buttons. The ESC key is
 * consumed and ignored. DISABLE passes true and ENABLE passes false to
 * ClientConsentSettings.finishWarning, and then the client goes back to the parent screen given at
 * construction. m_88315_ wraps WARNING to the screen width and centres it vertically above a fixed
 * prompt.
 */
package com.torratix.losthope.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public final class PcInteractionWarningScreen extends Screen {
    private static final Component WARNING = Component.m_237113_("""
            PRIVACY CHOICE

            Lost Hope does not access your public IP, city, country, microphone, desktop, Pictures folder, screenshots, or files outside Minecraft.

            LOCAL PERSONALIZATION only reads your computer account name and current local time inside the Minecraft client to display private horror messages. These values are never sent to a server, saved by the mod, or shared with an external service.

            Choose DISABLE to use only your Minecraft username, or ENABLE to allow local PC-name and late-night effects. This choice appears whenever a world is loaded.""");
    /**
     * Shown again after either button, exactly as it was passed in.
     */
    private final Screen parent;

    public PcInteractionWarningScreen(Screen parent) {
        super(Component.m_237113_("Lost Hope Privacy"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // The argument means "disable", so DISABLE passes true and ENABLE below passes false.
        m_142416_(Button.m_253074_(Component.m_237113_("DISABLE"), button -> finish(true))
                .m_252987_(f_96543_ / 2 - 142, f_96544_ - 46, 132, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("ENABLE"), button -> finish(false))
                .m_252987_(f_96543_ / 2 + 10, f_96544_ - 46, 132, 20)
                .m_253136_());
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC is swallowed; the player has to pick one of the buttons.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void finish(boolean disableLocalPersonalization) {
        // The choice is handed on before the screen changes, and it is recorded even when f_96541_
        // is null.
        ClientConsentSettings.finishWarning(disableLocalPersonalization);
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 24, 0xFFFF5555);
        // Example: width 400 wraps at 352. Width 1000 is capped at 520.
        int maxWidth = Math.min(520, f_96543_ - 48);
        List<FormattedCharSequence> lines = f_96547_.m_92923_(WARNING, maxWidth);
        // Lines are 11 pixels apart and sit 8 above the vertical centre, but never above 48.
        // Example: 20 lines at height 300 give 32, which becomes 48.
        int y = Math.max(48, (f_96544_ - lines.size() * 11) / 2 - 8);
        for (FormattedCharSequence line : lines) {
            guiGraphics.m_280364_(f_96547_, line, f_96543_ / 2, y, 0xFFE6E6E6);
            y += 11;
        }
        // The prompt is drawn at height - 64, just above the buttons at height - 46.
        guiGraphics.m_280653_(f_96547_, Component.m_237113_("Choose DISABLE or ENABLE to continue."), f_96543_ / 2, f_96544_ - 64, 0xFFAAAAAA);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
