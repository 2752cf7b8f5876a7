// Stand-in for Minecraft's PlayerInfo: a tab-list entry with the player's skin.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final ResourceLocation skinLocation;

    public PlayerInfo(ResourceLocation skinLocation) {
        this.skinLocation = skinLocation;
    }

    public ResourceLocation m_105337_() {
        return skinLocation;
    }
}
