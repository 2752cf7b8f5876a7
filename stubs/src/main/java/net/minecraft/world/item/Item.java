// Stand-in for Minecraft's Item: an item type with its stack size, named by its registry key.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final boolean fireResistant;

    public Item(Item.Properties properties) {
        maxStackSize = properties.maxStackSize;
        fireResistant = properties.fireResistant;
    }

    // Right-click with the item in hand: nothing happens for a plain item.
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    @Override public Item m_5456_() { return this; }

    public int getMaxStackSize() { return maxStackSize; }

    public ResourceLocation key() { return ForgeRegistries.ITEMS.getKey(this); }

    String descriptionId() {
        ResourceLocation key = key();
        return key == null ? "item.unknown" : "item." + key.toString().replace(':', '.');
    }

    // The item registered under an id such as "diamond" or "lost_hope:cassette", or null.
    public static Item byName(String id) {
        if (Items.f_42415_ == null) return null;
        return ForgeRegistries.ITEMS.getValue(id.contains(":") ? new ResourceLocation(id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1))
                : new ResourceLocation("minecraft", id));
    }

    @Override public String toString() { ResourceLocation key = key(); return key != null ? key.toString() : getClass().getSimpleName(); }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        public Properties m_41487_(int size) { maxStackSize = size; return this; }
        /**
         * The rarity set here is dropped by the constructor, unlike Minecraft's Item, which keeps
         * it and reports it through getRarity.
         */
        public Properties m_41497_(Rarity value) { rarity = value; return this; }
        public Properties m_41486_() { fireResistant = true; return this; }
    }
}
