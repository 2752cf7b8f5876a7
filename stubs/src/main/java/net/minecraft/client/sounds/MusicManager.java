// Stand-in for Minecraft's MusicManager: the background music; none plays yet.
package net.minecraft.client.sounds;

public class MusicManager {
    public void m_120186_() {
    }
}
