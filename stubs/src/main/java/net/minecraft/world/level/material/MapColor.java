// Stand-in for Minecraft's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283811_ = new MapColor(0xFFFFFF);

    private final int col;

    public MapColor(int col) { this.col = col; }
}
