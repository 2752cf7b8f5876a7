// Stand-in for Minecraft's MultiBufferSource: hands out vertex buffers per render type.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
