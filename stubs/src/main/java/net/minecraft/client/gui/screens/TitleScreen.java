// Stand-in for Minecraft's TitleScreen: the main menu shown when no world is loaded.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237113_("Minecraft"));
    }

    @Override
    protected void m_7856_() {
        int x = f_96543_ / 2 - 100, y = f_96544_ / 4 + 48;
        m_142416_(Button.m_253074_(Component.m_237115_("menu.singleplayer"), b -> {
            // Skips the world list that the game's button opens.
            if (f_96541_.hasSavedWorld()) f_96541_.startWorld();
            else f_96541_.openCreateWorld();
        }).m_252987_(x, y, 200, 20).m_253136_());
        Button multiplayer = m_142416_(Button.m_253074_(Component.m_237115_("menu.multiplayer"), b -> { })
                .m_252987_(x, y + 24, 200, 20).m_253136_());
        // Greyed out and doing nothing, unlike in the game's menu; the Options button below is the
        // same.
        multiplayer.f_93623_ = false;
        Button options = m_142416_(Button.m_253074_(Component.m_237115_("menu.options"), b -> { })
                .m_252987_(x, y + 72 + 12, 98, 20).m_253136_());
        options.f_93623_ = false;
        m_142416_(Button.m_253074_(Component.m_237115_("menu.quit"), b -> f_96541_.m_91395_())
                .m_252987_(x + 102, y + 72 + 12, 98, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 30, 0xFFFFFF);
        guiGraphics.m_280056_(f_96547_, "Minecraft 1.20.1 (Forge)", 2, f_96544_ - 10, 0xFFFFFF, true);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
