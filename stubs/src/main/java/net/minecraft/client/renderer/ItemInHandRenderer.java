// Stand-in for Minecraft's ItemInHandRenderer: draws held items.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
