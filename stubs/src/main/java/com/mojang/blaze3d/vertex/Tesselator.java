// Stand-in for Minecraft's Tesselator: the shared buffer builder.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    private final List<String> drawn = new ArrayList<>();

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    public void m_85914_() {
        String drawn = builder.end();
        if (drawn != null) this.drawn.add(drawn);
    }

    // What was drawn since the last call.
    public List<String> takeDrawn() {
        List<String> out = List.copyOf(drawn);
        drawn.clear();
        return out;
    }
}
