// Stand-in for Minecraft's OptionInstance: one named option value; changes are printed.
package net.minecraft.client;

import java.util.function.Function;

import net.minecraft.client.main.Main;

public class OptionInstance<T> {
    private final String key;
    private final Function<String, T> parser;
    private T value;

    public OptionInstance(String key, T initial, Function<String, T> parser) {
        this.key = key;
        this.value = initial;
        this.parser = parser;
    }

    public String key() {
        return key;
    }

    public T m_231551_() {
        return value;
    }

    public void m_231514_(T value) {
        if (value == null || value.equals(this.value)) return;
        // Announces each change on the console, which the game's OptionInstance does not do.
        Main.say("options", key + ": " + text(this.value) + " -> " + text(value));
        this.value = value;
    }

    public String text() {
        return text(value);
    }

    private static String text(Object value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase() : String.valueOf(value);
    }

    // A value read back from options.txt; unreadable values keep the current one.
    void load(String text) {
        try {
            T read = parser.apply(text.trim());
            if (read != null) value = read;
        } catch (RuntimeException ignored) {
        }
    }
}
