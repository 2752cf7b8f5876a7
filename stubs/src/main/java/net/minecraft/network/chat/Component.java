// Stand-in for Minecraft's Component: a chat text with style and appended parts.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.ChatFormatting;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true); }

    static MutableComponent m_237119_() { return new MutableComponent("", false); }

    class Serializer {
        public static String m_130703_(Component component) { return toJson(component).toString(); }

        private static JsonObject toJson(Component component) {
            JsonObject json = new JsonObject();
            if (!(component instanceof MutableComponent m)) {
                json.addProperty("text", component.getString());
                return json;
            }
            json.addProperty(m.isTranslatable() ? "translate" : "text", m.content());
            for (ChatFormatting f : m.formats()) {
                // Only BOLD and ITALIC become boolean keys here; any other format, UNDERLINE among
                // them, is written as a "color" value, where Minecraft writes "underlined": true.
                if (MutableComponent.isStyle(f)) json.addProperty(f.name().toLowerCase(java.util.Locale.ROOT), true);
                else json.addProperty("color", f.name().toLowerCase(java.util.Locale.ROOT));
            }
            if (!m.siblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component c : m.siblings()) extra.add(toJson(c));
                json.add("extra", extra);
            }
            return json;
        }
    }
}
