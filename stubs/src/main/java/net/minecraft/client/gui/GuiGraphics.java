// Stand-in for Minecraft's GuiGraphics: records the text and fills drawn in a frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();
    private final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};
    private int fills;
    private int blits;

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        texts.add(text.getString());
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        texts.add(text);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(text);
        return x;
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        texts.add(text.getString());
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int argb) {
        fills++;
    }

    public void m_280246_(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blits++;
    }
}
