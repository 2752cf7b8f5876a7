// Stand-in for Minecraft's Gui: the in-game HUD (recent chat lines and the title), drawn each frame.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private Component title;
    private Component subtitle;
    private int fadeIn = 10;
    private int stay = 70;
    private int fadeOut = 20;
    private int titleTime;

    public ChatComponent m_93076_() {
        return chat;
    }

    public void setTitle(Component title) {
        this.title = title;
        titleTime = fadeIn + stay + fadeOut;
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = Math.max(0, fadeIn);
        this.stay = Math.max(0, stay);
        this.fadeOut = Math.max(0, fadeOut);
    }

    public void tick() {
        chat.tick();
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }

    public void render(GuiGraphics graphics, Font font, int width, int height) {
        // The title shows at full strength for its whole time, with no fade in or out, unlike the
        // game's HUD.
        if (titleTime > 0 && title != null) {
            graphics.m_280653_(font, title, width / 2, height / 2 - 20, 0xFFFFFF);
            if (subtitle != null) graphics.m_280653_(font, subtitle, width / 2, height / 2 + 5, 0xFFFFFF);
        }
        int y = height - 40;
        for (Component line : chat.visible()) {
            graphics.m_280056_(font, line.getString(), 4, y, 0xFFFFFF, true);
            y -= 9;
        }
    }
}
