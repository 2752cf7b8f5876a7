// Stand-in for Minecraft's AbstractWidget: a labelled rectangle on a screen that can be clicked when active.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    public boolean f_93623_ = true;
    public boolean visible = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public int centerX() {
        return x + width / 2;
    }

    public int centerY() {
        return y + height / 2;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        // Ignores the active flag; the game's AbstractWidget reports the mouse as over a widget
        // only when it is both active and visible.
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public abstract void onClick();

    public void render(GuiGraphics graphics, Font font) {
        if (visible) graphics.m_280653_(font, message, centerX(), y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    // The label as the console lists it.
    public String describe() {
        return message.getString() + (f_93623_ ? "" : " (inactive)");
    }
}
