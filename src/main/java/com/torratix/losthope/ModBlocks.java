/*
 * Declares the mod's block and item registry entries; the two DeferredRegisters here are attached
 * to the mod bus in LostHope, and each RegistryObject resolves only after registration has run.
 */
package com.torratix.losthope;

import com.torratix.losthope.block.WhiteVoidBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, LostHope.MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, LostHope.MOD_ID);

    /**
     * The supplier runs during block registration, not at class load; its light function returns
     * 15 for every state of the block.
     */
    public static final RegistryObject<Block> WHITE_VOID = BLOCKS.register("white_void", () -> new WhiteVoidBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283811_)
            .m_60913_(-1.0F, 3_600_000.0F)
            .m_60918_(SoundType.f_56744_)
            .m_60955_()
            .m_60910_()
            .m_60953_(state -> 15)));
    /**
     * WHITE_VOID.get() works here only because item suppliers run after blocks are registered;
     * calling it at class load would fail since the block would not exist yet.
     */
    public static final RegistryObject<Item> WHITE_VOID_ITEM = ITEMS.register("white_void", () -> new BlockItem(WHITE_VOID.get(), new Item.Properties()));
    /**
     * CassetteItem is referenced without an import, so it lives in this same package.
     */
    public static final RegistryObject<Item> FIVE_MINUTES_CASSETTE = ITEMS.register("five_minutes_cassette", () -> new CassetteItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> ACCURSED_BOOK = ITEMS.register("accursed_book", () -> new Item(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * These three items add m_41486_ to the same stack size of 1 and EPIC rarity used by
     * ACCURSED_BOOK, which leaves it out.
     */
    public static final RegistryObject<Item> WITHERED_ACCURSED_BOOK = ITEMS.register("withered_accursed_book", () -> new Item(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> MYSTERIOUS_KEY = ITEMS.register("mysterious_key", () -> new Item(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> COLLECTORS_MARK = ITEMS.register("collectors_mark", () -> new Item(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    private ModBlocks() {}
}
