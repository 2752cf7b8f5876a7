// Stand-in for Minecraft's EditBox: a single-line text field with a length limit.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_94155_() {
        return value;
    }

    // Typed characters go at the end, as far as the length limit allows; control characters are dropped.
    public void insertText(String text) {
        String clean = text.replaceAll("\\p{Cntrl}", "");
        // Text always goes at the end, as there is no cursor or selection; the game's EditBox
        // inserts at the cursor, replacing any selection.
        m_94144_(value + clean.substring(0, Math.min(clean.length(), Math.max(0, maxLength - value.length()))));
    }

    public void deleteLast() {
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
    }

    @Override
    public void onClick() {
    }

    @Override
    public void render(GuiGraphics graphics, Font font) {
        if (visible) graphics.m_280056_(font, value, x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
    }

    @Override
    public String describe() {
        return m_6035_().getString() + "=\"" + value + "\"" + (f_93623_ ? "" : " (inactive)");
    }
}
