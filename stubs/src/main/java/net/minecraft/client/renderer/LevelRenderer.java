// Stand-in for Minecraft's LevelRenderer: draws the world; nothing to rebuild here.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void m_109818_() {
    }
}
