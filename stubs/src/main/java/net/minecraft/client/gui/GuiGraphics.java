// Stand-in for Minecraft's GuiGraphics: records the text, fills and images drawn in one frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;
    private final List<String> texts = new ArrayList<>();
    private final List<String> fills = new ArrayList<>();
    private final List<String> images = new ArrayList<>();
    private final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};
    private int smallFills;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    private void text(String text) {
        if (!text.isBlank()) texts.add("\"" + text + "\"");
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        text(text.getString());
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        text(text);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        text(text.text());
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        text(text);
        return x + font.width(text);
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        texts.add("tooltip \"" + text.getString() + "\"");
    }

    // Fills covering at least half the screen or a whole side of it are listed with their colour; smaller ones are only counted.
    public void m_280509_(int minX, int minY, int maxX, int maxY, int argb) {
        // Corners given in reverse order give zero width or height here and nothing is recorded,
        // whereas the game's fill swaps them and fills the area.
        int w = Math.max(0, Math.min(maxX, width) - Math.max(minX, 0)), h = Math.max(0, Math.min(maxY, height) - Math.max(minY, 0));
        if ((argb >>> 24) == 0 || w * h == 0) return;
        if (w * h * 2 >= width * height || w == width || h == height) {
            fills.add(String.format("%s #%08X", w * h == width * height ? "screen" : w + "x" + h + " at " + Math.max(minX, 0) + "," + Math.max(minY, 0), argb));
        }
        else smallFills++;
    }

    public void m_280246_(float red, float green, float blue, float alpha) {
        // Only the alpha is used later, to skip images; the game's setColor tints everything drawn
        // afterwards.
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        if (color[3] > 0.0F) images.add(String.format("%s %dx%d at %d,%d alpha=%.2f", texture, width, height, x, y, color[3]));
    }

    public List<String> texts() {
        return texts;
    }

    public List<String> fills() {
        return fills;
    }

    public int smallFills() {
        return smallFills;
    }

    public List<String> images() {
        return images;
    }

    public boolean poseBalanced() {
        return pose.depth() == 1;
    }
}
