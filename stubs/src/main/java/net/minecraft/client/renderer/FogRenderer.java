// Stand-in for Minecraft's FogRenderer: which fog is being set up.
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
