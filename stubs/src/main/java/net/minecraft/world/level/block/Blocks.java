// Stand-in for Minecraft's Blocks: the vanilla blocks the mod uses, each named by its registry path.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraftforge.registries.ForgeRegistries;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class Blocks {
    public static final Block f_50016_ = reg("air", new AirBlock(p()));
    public static final Block f_50069_ = reg("stone", new Block(p().m_60913_(1.5F, 6.0F)));
    /**
     * A plain Block here, without the snowy property Minecraft's grass block carries.
     */
    public static final Block f_50440_ = reg("grass_block", new Block(p().m_60913_(0.6F, 0.6F)));
    public static final Block f_50493_ = reg("dirt", new Block(p().m_60913_(0.5F, 0.5F)));
    public static final Block f_50652_ = reg("cobblestone", new Block(p().m_60913_(2.0F, 6.0F)));
    public static final Block f_50079_ = reg("mossy_cobblestone", new Block(p().m_60913_(2.0F, 6.0F)));
    /**
     * StairBlock here adds no properties, so these stairs lack Minecraft's facing, half, shape and
     * waterlogged.
     */
    public static final Block f_50275_ = reg("mossy_cobblestone_stairs", new StairBlock(p().m_60913_(2.0F, 6.0F).m_60955_()));
    public static final Block f_50647_ = reg("mossy_cobblestone_slab", new SlabBlock(p().m_60913_(2.0F, 6.0F).m_60955_()));
    /**
     * A plain Block here, with none of the side-connection properties of Minecraft's WallBlock.
     */
    public static final Block f_50633_ = reg("mossy_cobblestone_wall", new Block(p().m_60913_(2.0F, 6.0F).m_60955_()));
    public static final Block f_49992_ = reg("sand", new Block(p().m_60913_(0.5F, 0.5F)));
    public static final Block f_49994_ = reg("gravel", new Block(p().m_60913_(0.6F, 0.6F)));
    public static final Block f_49997_ = reg("coal_ore", new Block(p().m_60913_(3.0F, 3.0F)));
    /**
     * Logs and wood here are plain Blocks without Minecraft's axis property, so parseState rejects
     * a state string such as oak_log[axis=y].
     */
    public static final Block f_49999_ = reg("oak_log", new Block(p().m_60913_(2.0F, 2.0F).tag(BlockTags.f_13035_)));
    public static final Block f_50010_ = reg("stripped_oak_log", new Block(p().m_60913_(2.0F, 2.0F).tag(BlockTags.f_13035_)));
    public static final Block f_50011_ = reg("oak_wood", new Block(p().m_60913_(2.0F, 2.0F).tag(BlockTags.f_13035_)));
    public static final Block f_50044_ = reg("stripped_oak_wood", new Block(p().m_60913_(2.0F, 2.0F).tag(BlockTags.f_13035_)));
    public static final Block f_50004_ = reg("dark_oak_log", new Block(p().m_60913_(2.0F, 2.0F).tag(BlockTags.f_13035_)));
    /**
     * Leaves here lack Minecraft's distance, persistent and waterlogged properties.
     */
    public static final Block f_50050_ = reg("oak_leaves", new Block(p().m_60913_(0.2F, 0.2F).m_60955_().tag(BlockTags.f_13106_)));
    public static final Block f_50705_ = reg("oak_planks", new Block(p().m_60913_(2.0F, 3.0F)));
    public static final Block f_50752_ = reg("bedrock", new Block(p().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50375_ = reg("barrier", new Block(p().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50134_ = reg("netherrack", new Block(p().m_60913_(0.4F, 0.4F)));
    public static final Block f_50058_ = reg("obsidian", new Block(p().m_60913_(50.0F, 1200.0F)));
    public static final Block f_50195_ = reg("soul_sand", new Block(p().m_60913_(0.5F, 0.5F)));
    public static final Block f_50386_ = reg("sea_lantern", new Block(p().m_60913_(0.3F, 0.3F).m_60953_(state -> 15)));
    public static final Block f_50222_ = reg("stone_bricks", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_50224_ = reg("cracked_stone_bricks", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_50505_ = reg("smooth_stone", new Block(p().m_60913_(2.0F, 6.0F)));
    public static final Block f_50413_ = reg("quartz_slab", new SlabBlock(p().m_60913_(2.0F, 6.0F).m_60955_()));
    public static final Block f_50542_ = reg("white_concrete", new Block(p().m_60913_(1.8F, 1.8F)));
    public static final Block f_50086_ = reg("bookshelf", new Block(p().m_60913_(1.5F, 1.5F)));
    /**
     * Without the has_record property Minecraft's jukebox has.
     */
    public static final Block f_50269_ = reg("jukebox", new Block(p().m_60913_(2.0F, 6.0F)));
    /**
     * No facing or slot occupancy properties here, unlike Minecraft's chiseled bookshelf.
     */
    public static final Block f_244299_ = reg("chiseled_bookshelf", new Block(p().m_60913_(1.5F, 1.5F)));
    public static final Block f_50680_ = reg("emerald_block", new Block(p().m_60913_(5.0F, 6.0F)));
    public static final Block f_50729_ = reg("lodestone", new Block(p().m_60913_(3.5F, 3.5F)));
    public static final Block f_152555_ = reg("deepslate_bricks", new Block(p().m_60913_(3.5F, 6.0F)));
    public static final Block f_152593_ = reg("chiseled_deepslate", new Block(p().m_60913_(3.5F, 6.0F)));
    public static final Block f_152559_ = reg("polished_deepslate", new Block(p().m_60913_(3.5F, 6.0F)));
    public static final Block f_152561_ = reg("deepslate_tiles", new Block(p().m_60913_(3.5F, 6.0F)));
    public static final Block f_152589_ = reg("cobbled_deepslate", new Block(p().m_60913_(3.5F, 6.0F)));
    public static final Block f_50734_ = reg("blackstone", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_50735_ = reg("polished_blackstone", new Block(p().m_60913_(2.0F, 6.0F)));
    public static final Block f_50737_ = reg("chiseled_polished_blackstone", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_50740_ = reg("polished_blackstone_bricks", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_50741_ = reg("cracked_polished_blackstone_bricks", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_50723_ = reg("crying_obsidian", new Block(p().m_60913_(50.0F, 1200.0F).m_60953_(state -> 10)));
    /**
     * A plain Block, without the hanging and waterlogged properties of Minecraft's lantern.
     */
    public static final Block f_50682_ = reg("soul_lantern", new Block(p().m_60913_(3.5F, 3.5F).m_60955_().m_60953_(state -> 10)));
    public static final Block f_50351_ = reg("red_carpet", new Block(p().m_60913_(0.1F, 0.1F).m_60955_()));
    public static final Block f_50091_ = reg("crafting_table", new CraftingTableBlock(p().m_60913_(2.5F, 2.5F)));
    public static final Block f_50094_ = reg("furnace", new FurnaceBlock(p().m_60913_(3.5F, 3.5F)));
    public static final Block f_50087_ = reg("chest", new ChestBlock(p().m_60913_(2.5F, 2.5F).m_60955_()));
    public static final Block f_50095_ = reg("oak_sign", new StandingSignBlock(p().m_60913_(1.0F, 1.0F).m_60910_()));
    public static final Block f_50154_ = reg("oak_door", new DoorBlock(p().m_60913_(3.0F, 3.0F).m_60955_()));
    public static final Block f_50166_ = reg("iron_door", new DoorBlock(p().m_60913_(5.0F, 5.0F).m_60955_()));
    public static final Block f_50066_ = reg("red_bed", new BedBlock(p().m_60913_(0.2F, 0.2F).m_60955_()));
    public static final Block GLASS = reg("glass", new AbstractGlassBlock(p().m_60913_(0.3F, 0.3F).m_60955_()) {});
    public static final Block IRON_BARS = reg("iron_bars", new IronBarsBlock(p().m_60913_(5.0F, 6.0F).m_60955_()));
    public static final Block f_152480_ = reg("light", new LightBlock(p().m_60913_(-1.0F, 3600000.8F)));
    public static final Block f_49990_ = reg("water", new LiquidBlock(new FluidState(new Fluid("water"), Set.of(FluidTags.f_13131_)), p().m_60913_(100.0F, 100.0F)));
    public static final Block f_49991_ = reg("lava", new LiquidBlock(new FluidState(new Fluid("lava"), Set.of()), p().m_60913_(100.0F, 100.0F).m_60953_(state -> 15)));
    /**
     * A plain Block here, without the age property of Minecraft's fire.
     */
    public static final Block f_50083_ = reg("fire", new Block(p().m_60910_().replaceable().m_60953_(state -> 15)));
    public static final Block f_50081_ = reg("torch", new Block(p().m_60910_().m_60953_(state -> 14)));
    /**
     * No facing property here, unlike Minecraft's wall torch, so a wall torch state carries no
     * direction.
     */
    public static final Block f_50082_ = reg("wall_torch", new Block(p().m_60910_().m_60953_(state -> 14)));
    public static final Block f_50139_ = reg("redstone_torch", new Block(p().m_60910_().m_60953_(state -> 7)));
    public static final Block f_50140_ = reg("redstone_wall_torch", new Block(p().m_60910_().m_60953_(state -> 7)));
    public static final Block f_50070_ = reg("wither_rose", new WitherRoseBlock(p()));
    public static final Block f_50111_ = reg("dandelion", new FlowerBlock(p()));
    public static final Block f_50112_ = reg("poppy", new FlowerBlock(p()));
    public static final Block f_50114_ = reg("allium", new FlowerBlock(p()));
    public static final Block f_50115_ = reg("azure_bluet", new FlowerBlock(p()));
    public static final Block f_50116_ = reg("red_tulip", new FlowerBlock(p()));
    public static final Block f_50119_ = reg("white_tulip", new FlowerBlock(p()));
    public static final Block f_50120_ = reg("pink_tulip", new FlowerBlock(p()));
    public static final Block f_50121_ = reg("oxeye_daisy", new FlowerBlock(p()));

    private static BlockBehaviour.Properties p() { return BlockBehaviour.Properties.m_284310_(); }

    private static <B extends Block> B reg(String id, B block) {
        block.id = id;
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }

    // The block registered under a name ("minecraft:stone", "stone", or a mod's "ns:path"), else null.
    public static Block byName(String name) {
        int colon = name.indexOf(':');
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(colon < 0 ? "minecraft" : name.substring(0, colon), name.substring(colon + 1)));
    }

    public static String nameOf(Block block) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        return key != null ? key.toString() : block.getClass().getSimpleName();
    }

    // "ns:block[prop=value,...]"; properties not named keep the default, unknown ones are an error.
    public static BlockState parseState(String text) {
        int open = text.indexOf('[');
        Block block = byName(open < 0 ? text.trim() : text.substring(0, open).trim());
        if (block == null) throw new IllegalArgumentException("Unknown block " + text);
        Map<String, String> props = new HashMap<>();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.lastIndexOf(']')).split(",")) {
                if (pair.isBlank()) continue;
                String[] kv = pair.split("=", 2);
                props.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
            }
        }
        return withProperties(block.m_49966_(), props);
    }

    public static BlockState withProperties(BlockState state, Map<String, String> props) {
        for (Map.Entry<String, String> e : props.entrySet()) {
            Property<?> property = null;
            for (Property<?> p : state.values().keySet()) if (p.getName().equals(e.getKey())) property = p;
            if (property == null) throw new IllegalArgumentException("No property " + e.getKey() + " on " + nameOf(state.m_60734_()));
            state = with(state, property, e.getValue());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        for (T v : property.getPossibleValues()) {
            if (String.valueOf(v).equalsIgnoreCase(value)) return state.m_61124_(property, v);
        }
        throw new IllegalArgumentException(value + " is not a value of " + property);
    }

    public static String describe(BlockState state) {
        StringBuilder sb = new StringBuilder(nameOf(state.m_60734_()));
        if (!state.values().isEmpty()) {
            sb.append('[');
            state.values().forEach((p, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(p.getName()).append('=').append(String.valueOf(v).toLowerCase()));
            sb.append(']');
        }
        return sb.toString();
    }
}
