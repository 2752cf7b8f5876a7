// Stand-in for Minecraft's BlockItem: the item that places a block.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }


    @Override String descriptionId() {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        return key == null ? "block.minecraft." + block : "block." + key.toString().replace(':', '.');
    }
}
