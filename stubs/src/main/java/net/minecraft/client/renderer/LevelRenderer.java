// Stand-in for Minecraft's LevelRenderer: draws the world; asked to rebuild, it does so on the next frame.
package net.minecraft.client.renderer;

public class LevelRenderer {
    private boolean rebuild;

    public void m_109818_() {
        rebuild = true;
    }

    // True once after m_109818_: the frame that rebuilds all chunks.
    public boolean takeRebuild() {
        boolean was = rebuild;
        rebuild = false;
        return was;
    }
}
