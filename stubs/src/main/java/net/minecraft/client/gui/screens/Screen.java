// Stand-in for Minecraft's Screen: a titled screen holding its widgets, drawn over the game and fed keys and text.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Minecraft getMinecraft() {
        return f_96541_;
    }

    public Component title() {
        return f_96539_;
    }

    // Called each time the screen is shown: the widgets are built anew for the window size.
    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        focused = null;
        m_7856_();
    }

    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    protected <T extends GuiEventListener> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    protected void m_7856_() {
    }

    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget) widget.render(guiGraphics, f_96547_);
        }
    }

    /**
     * Draws nothing, where the game's renderBackground darkens the world behind the screen or
     * draws a background texture.
     */
    public void m_280273_(GuiGraphics guiGraphics) {
    }

    public GuiEventListener focused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        focused = listener;
    }

    // Escape closes the screen when it allows that; Backspace edits the focused text field.
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only Escape and Backspace are handled here; the game's Screen also moves focus with Tab
        // and arrow keys and hands other keys to the focused widget.
        if (keyCode == 256 && m_7043_()) {
            m_7379_();
            return true;
        }
        if (keyCode == 259 && focused instanceof EditBox box) {
            box.deleteLast();
            return true;
        }
        return false;
    }

    public boolean charTyped(String text) {
        if (focused instanceof EditBox box) {
            box.insertText(text);
            return true;
        }
        return false;
    }

    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    public boolean m_7043_() {
        return true;
    }
}
