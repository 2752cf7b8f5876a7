// Stand-in for Minecraft's ChatComponent: the chat messages shown to the player; each one added is printed as [chat].
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private static final int SHOWN_TICKS = 200;
    private final List<Component> messages = new ArrayList<>();
    private final List<Integer> ages = new ArrayList<>();

    public void m_93785_(Component message) {
        Main.say("chat", message.getString());
        messages.add(message);
        ages.add(0);
        if (messages.size() > 100) {
            messages.remove(0);
            ages.remove(0);
        }
    }

    public void tick() {
        ages.replaceAll(age -> age + 1);
    }

    // Lines still on screen: messages fade out ten seconds after they arrive.
    public List<Component> visible() {
        List<Component> out = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) if (ages.get(i) < SHOWN_TICKS) out.add(messages.get(i));
        return out;
    }
}
