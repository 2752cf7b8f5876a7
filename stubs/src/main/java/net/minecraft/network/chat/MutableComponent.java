// Stand-in for Minecraft's MutableComponent: a component whose style and parts can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String content;
    private final boolean translatable;
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    String content() { return content; }
    boolean isTranslatable() { return translatable; }
    Set<ChatFormatting> formats() { return formats; }
    List<Component> siblings() { return siblings; }

    public MutableComponent m_130940_(ChatFormatting format) {
        // Any format but BOLD and ITALIC clears every format except those two, so UNDERLINE here
        // replaces a color; Minecraft keeps the color and only sets underlined.
        if (!isStyle(format)) formats.removeIf(f -> !isStyle(f));
        formats.add(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(translatable ? Language.get(content) : content);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    static boolean isStyle(ChatFormatting f) { return f == ChatFormatting.BOLD || f == ChatFormatting.ITALIC; }

    @Override public String toString() { return getString(); }
}
