// Stand-in for Minecraft's Items: the vanilla items the mod uses, registered under minecraft:<path>.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_42413_ = reg("coal", new Item(p()));
    public static final Item f_42414_ = reg("charcoal", new Item(p()));
    public static final Item f_42448_ = reg("lava_bucket", new Item(p().m_41487_(1)));
    public static final Item f_42647_ = reg("oak_planks", new BlockItem(Blocks.f_50705_, p()));
    public static final Item f_151050_ = reg("raw_iron", new Item(p()));
    public static final Item f_151051_ = reg("raw_copper", new Item(p()));
    public static final Item f_151053_ = reg("raw_gold", new Item(p()));
    public static final Item f_41830_ = reg("cobblestone", new BlockItem(Blocks.f_50652_, p()));
    public static final Item f_41910_ = reg("sand", new BlockItem(Blocks.f_49992_, p()));
    /**
     * Kelp is a plain item here, whereas Minecraft's kelp item places the kelp block.
     */
    public static final Item f_42594_ = reg("kelp", new Item(p()));
    /**
     * Potato, beef and chicken carry no food properties here, unlike Minecraft, where they can be
     * eaten.
     */
    public static final Item f_42620_ = reg("potato", new Item(p()));
    public static final Item f_42579_ = reg("beef", new Item(p()));
    public static final Item f_42581_ = reg("chicken", new Item(p()));
    public static final Item f_42461_ = reg("clay_ball", new Item(p()));
    /**
     * Armour pieces are plain items here, with no armour value or durability.
     */
    public static final Item f_42464_ = reg("chainmail_helmet", new Item(p().m_41487_(1)));
    public static final Item f_42465_ = reg("chainmail_chestplate", new Item(p().m_41487_(1)));
    public static final Item f_42466_ = reg("chainmail_leggings", new Item(p().m_41487_(1)));
    public static final Item f_42467_ = reg("chainmail_boots", new Item(p().m_41487_(1)));
    public static final Item f_42468_ = reg("iron_helmet", new Item(p().m_41487_(1)));
    public static final Item f_42469_ = reg("iron_chestplate", new Item(p().m_41487_(1)));
    public static final Item f_42470_ = reg("iron_leggings", new Item(p().m_41487_(1)));
    public static final Item f_42471_ = reg("iron_boots", new Item(p().m_41487_(1)));
    public static final Item f_41951_ = reg("wither_rose", new BlockItem(Blocks.f_50070_, p()));
    public static final Item f_41940_ = reg("poppy", new BlockItem(Blocks.f_50112_, p()));
    public static final Item f_42415_ = reg("diamond", new Item(p()));
    public static final Item f_42416_ = reg("iron_ingot", new Item(p()));
    public static final Item f_42614_ = reg("writable_book", new Item(p().m_41487_(1)));
    public static final Item f_42615_ = reg("written_book", new Item(p().m_41487_(16)));

    private static Item.Properties p() { return new Item.Properties(); }

    private static Item reg(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
