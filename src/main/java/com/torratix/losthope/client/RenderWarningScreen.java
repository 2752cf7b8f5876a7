/*
 * Shows a fixed notice with a title, three centred lines and one Continue button. Continue calls
 * m_7379_, which is overridden to go back to the parent screen instead of closing to nothing.
 */
package com.torratix.losthope.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RenderWarningScreen extends Screen {
    /**
     * The screen to return to. It is passed to m_91152_ unchanged.
     */
    private final Screen parent;

    public RenderWarningScreen(Screen parent) {
        super(Component.m_237113_("Renderer Failed"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Goes through the m_7379_ override below, so the button and that path behave the same.
        m_142416_(Button.m_253074_(Component.m_237113_("Continue"), button -> m_7379_())
                .m_252987_(f_96543_ / 2 - 60, f_96544_ / 2 + 36, 120, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        // Every line is placed relative to the vertical centre, at -42, -14, +2 and +18, with the
        // button at +36.
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 42, 0xFFFFFFFF);
        guiGraphics.m_280137_(f_96547_, "Renderer Failed", f_96543_ / 2, f_96544_ / 2 - 14, 0xFFFFFFFF);
        guiGraphics.m_280137_(f_96547_, "Visibility has been reduced.", f_96543_ / 2, f_96544_ / 2 + 2, 0xFFFFFFFF);
        guiGraphics.m_280137_(f_96547_, "The world could not be loaded correctly.", f_96543_ / 2, f_96544_ / 2 + 18, 0xFFFFFFFF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Continue closes the warning and returns to the previous screen.
        if (f_96541_ != null) {
            // Without a client nothing happens, and this screen stays.
            f_96541_.m_91152_(parent);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
