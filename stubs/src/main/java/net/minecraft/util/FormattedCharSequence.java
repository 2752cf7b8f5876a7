// Stand-in for Minecraft's FormattedCharSequence: a run of text laid out for drawing, readable back as a string.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
