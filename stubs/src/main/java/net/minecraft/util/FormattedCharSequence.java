// Stand-in for Minecraft's FormattedCharSequence: a styled run of text ready to draw.
package net.minecraft.util;

public interface FormattedCharSequence {
}
