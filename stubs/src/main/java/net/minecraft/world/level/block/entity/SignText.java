// Stand-in for Minecraft's SignText: the four lines on one side of a sign.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.network.chat.Component;

public final class SignText {
    /**
     * Only the four messages; Minecraft's also keeps filtered lines, dye colour and glow.
     */
    private final Component[] messages;

    public SignText() {
        messages = new Component[4];
        Arrays.fill(messages, Component.m_237113_(""));
    }

    private SignText(Component[] messages) { this.messages = messages; }

    public SignText m_276913_(int line, Component text) {
        Component[] next = messages.clone();
        next[line] = text;
        return new SignText(next);
    }

    public String line(int line) { return messages[line].getString(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.length; i++) sb.append(i == 0 ? "" : " | ").append(messages[i].getString());
        return sb.toString();
    }
}
