// Stand-in for Minecraft's Font: text metrics; no glyphs are loaded yet.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        return new ArrayList<>();
    }
}
