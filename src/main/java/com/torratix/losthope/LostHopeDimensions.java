/*
 * Moves players into and out of a set of custom levels and builds, on demand, what each level
 * needs on arrival. In the graveyard level it builds gravestone grids and an exit, in the two
 * garden levels flowers and paths, in the creation level sticks, scars and an exit room, and in
 * the void level a walled exit room plus a hunter entity. Each send method looks up its level,
 * records return data in PlayerHorrorData, prepares the landing area and only then moves the
 * player. Saved generation data objects record which chunks are done so each is decorated once,
 * while three weak sets remember builds per level for the server's lifetime. A staged grave ritual
 * (stages 0 to 4), advanced by guidePlayersToWell, controls whether the graveyard exit is blocked.
 */
package com.torratix.losthope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members; the private constructor at the end stops instances being made.
 */
public final class LostHopeDimensions {
    private static final Logger LOGGER = LoggerFactory.getLogger(LostHopeDimensions.class);
    /**
     * Level keys all live in the "lost_hope" namespace; every send method resolves its key on the
     * player's server and returns without doing anything when that lookup gives null.
     */
    public static final ResourceKey<Level> LOST_HOPE = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("lost_hope", "lost_hope"));
    public static final ResourceKey<Level> GARDEN = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("lost_hope", "garden"));
    public static final ResourceKey<Level> CORRUPTED_GARDEN = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("lost_hope", "corrupted_garden"));
    public static final ResourceKey<Level> CREATION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("lost_hope", "creation"));
    public static final ResourceKey<Level> VOID = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("lost_hope", "void"));
    public static final ResourceKey<Level> THRESHOLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("lost_hope", "threshold"));
    public static final ResourceKey<Level> HOUSE_BETWEEN_DOORS = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("lost_hope", "house_between_doors"));
    public static final ResourceKey<Level> WHITE_HAVEN = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("lost_hope", "white_haven"));
    /**
     * Template ids looked up through the level's m_215082_ manager; removeLegacyGraveWell and
     * placeGardenMemorialNearPlayer treat a template with any zero dimension as unusable.
     */
    private static final ResourceLocation WELL = new ResourceLocation("lost_hope", "well");
    private static final ResourceLocation GRAVESTONE = new ResourceLocation("lost_hope", "gravestone");
    private static final ResourceLocation GARDEN_HOUSE = new ResourceLocation("lost_hope", "gardenhouse");
    private static final ResourceLocation CORRUPTED_HOUSE = new ResourceLocation("lost_hope", "corruptedgardenhouse");
    private static final ResourceLocation CORRUPTED_BASE = new ResourceLocation("lost_hope", "corruptedbase");
    private static final ResourceLocation PHOUSE = new ResourceLocation("lost_hope", "phouse");
    private static final ResourceLocation LSTICK = new ResourceLocation("lost_hope", "lstick");
    private static final ResourceLocation MEMORIAL = new ResourceLocation("lost_hope", "memorial");
    /**
     * Y of the garden's top ground layer: layGardenPaths overwrites blocks at this height,
     * flowerChunk plants at y 3 only where this layer is f_50440_, and clearGardenArea puts
     * f_50440_ at y 2 as well.
     */
    private static final int GARDEN_SURFACE_Y = 2;
    private static final int LOST_HOPE_SURFACE_Y = 6;
    private static final int CORRUPTED_GARDEN_SURFACE_Y = 2;
    private static final int VOID_SURFACE_Y = 2;
    /**
     * Creation scars only replace f_50069_ blocks at this height, and sticks are placed one block
     * above it at y 4.
     */
    private static final int CREATION_SURFACE_Y = 3;
    private static final int WELL_DEPTH = 5;
    /**
     * Per-level flags held in sets backed by a WeakHashMap, so an entry does not keep its level
     * alive and can drop out once the level is gone. They are not saved, so after a restart each
     * build check runs again once per level. ensureCreationMemory and removeCreationExit take
     * entries out again so the next call retries or rebuilds.
     */
    private static final Set<ServerLevel> CREATION_MEMORY_READY = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<ServerLevel> CREATION_EXIT_READY = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<ServerLevel> VOID_EXIT_READY = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Fixed template origins; the structure boxes built around them keep flowers, paths and the
     * memorial away from the houses and the corrupted base.
     */
    private static final BlockPos GARDEN_HOUSE_POS = new BlockPos(24, 3, 0);
    private static final BlockPos CORRUPTED_HOUSE_POS = new BlockPos(64, 3, 0);
    private static final BlockPos CORRUPTED_BASE_POS = new BlockPos(28, 3, 0);

    public static int voidSurfaceY() {
        return VOID_SURFACE_Y;
    }

    /**
     * Order matters: the return position is saved before the move, while the player's own position
     * is still in the source level; the well is settled before the gravestone grid is laid,
     * because the grid reads the well position to leave a clear ring around it. Arrival is at
     * (0.5, 7, 0.5), one block above the y 6 gravestone origins.
     */
    public static void sendToLostHope(ServerPlayer player) {
        ServerLevel destination = player.f_8924_.m_129880_(LOST_HOPE);
        if (destination == null) {
            return;
        }
        // Stored no matter which level the player leaves, unlike sendToGarden and
        // sendToCorruptedGarden, which store the overworld's m_220360_ position when the player
        // comes from elsewhere.
        PlayerHorrorData.setReturnPosition(player, player.m_20183_());
        PlayerHorrorData.setDimensionEnteredAt(player, destination.m_46467_());
        // On the first visit this picks and stores the well position, which prepareLostHopeArrival
        // then hands to placeGravestoneGrid.
        ensureAccessibleWell(destination, player.m_146908_());
        destination.m_6325_(0, 0);
        prepareLostHopeArrival(destination);
        player.m_8999_(destination, 0.5, 7.0, 0.5, player.m_146908_(), player.m_146909_());
        // Velocity and f_19789_ are zeroed after the move, so nothing carried from the source
        // level applies on landing; most other send methods repeat this step.
        player.m_20334_(0.0, 0.0, 0.0);
        player.f_19789_ = 0.0f;
    }

    public static void sendToGarden(ServerPlayer player) {
        ServerLevel destination = player.f_8924_.m_129880_(GARDEN);
        if (destination == null) {
            return;
        }
        PlayerHorrorData.setReturnPosition(player, player.m_284548_().m_46472_() == Level.f_46428_ ? player.m_20183_() : player.f_8924_.m_129880_(Level.f_46428_).m_220360_());
        PlayerHorrorData.setDimensionEnteredAt(player, destination.m_46467_());
        // The garden always gets 1000 here, while the corrupted garden, creation and void levels
        // get 18000 on each entry.
        destination.m_8615_(1000L);
        destination.m_6325_(0, 0);
        prepareGardenArrival(destination);
        player.m_8999_(destination, 0.5, 3.0, 0.5, 0.0f, 0.0f);
    }

    public static void sendToCorruptedGarden(ServerPlayer player) {
        ServerLevel destination = player.f_8924_.m_129880_(CORRUPTED_GARDEN);
        if (destination == null) {
            return;
        }
        ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
        // Same rule as sendToGarden, but a missing overworld falls back to BlockPos.f_121853_
        // instead of failing.
        PlayerHorrorData.setReturnPosition(player, player.m_284548_().m_46472_() == Level.f_46428_ ? player.m_20183_() : (overworld != null ? overworld.m_220360_() : BlockPos.f_121853_));
        PlayerHorrorData.setDimensionEnteredAt(player, destination.m_46467_());
        // The lore book is handed out once per player per key ("corrected_garden"); later entries
        // skip it through the read flag.
        giveC4rlLoreBook(player, "corrected_garden", "The Correction", "G3ry called it beautiful.", "Flowers rot. Rivers dry. Light lies.", "I showed the Garden what perfection looks like.");
        destination.m_8615_(18000L);
        destination.m_6325_(0, 0);
        prepareCorruptedGardenArrival(destination);
        player.m_8999_(destination, 0.5, 3.0, 0.5, 0.0f, 0.0f);
        player.m_20334_(0.0, 0.0, 0.0);
        player.f_19789_ = 0.0f;
    }

    public static void sendToHouseBetweenDoors(ServerPlayer player) {
        HouseBetweenDoors.sendTo(player);
    }

    /**
     * Lands the player at (0.5, 4, 0.5), then right away decorates up to four chunks around the
     * landing spot so the first view is already filled in.
     */
    public static void sendToCreation(ServerPlayer player) {
        ServerLevel destination = player.f_8924_.m_129880_(CREATION);
        if (destination == null) {
            return;
        }
        // Only the overworld updates the return position, so entering creation from another custom
        // level keeps the position recorded earlier.
        if (player.m_284548_().m_46472_() == Level.f_46428_) {
            PlayerHorrorData.setReturnPosition(player, player.m_20183_());
        }
        PlayerHorrorData.setDimensionEnteredAt(player, destination.m_46467_());
        // Each entry locks the exit again, and removeCreationExit also clears the room and its
        // ready flag so ensureCreationExit can rebuild it later.
        PlayerHorrorData.setCreationExitUnlocked(player, false);
        giveC4rlLoreBook(player, "copies", "Copies of Copies", "This place tried to imitate the Void.", "Stone. Fog. Silence.", "Close, but still imperfect.");
        destination.m_8615_(18000L);
        destination.m_6325_(0, 0);
        removeCreationExit(destination);
        prepareCreationArrival(destination);
        player.m_8999_(destination, 0.5, 4.0, 0.5, 0.0f, 0.0f);
        // Runs after the move because pregenerateCreationView centres its search on the player's
        // current chunk; before the move that chunk would belong to the old level.
        pregenerateCreationView(destination, player, 4);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
    }

    /**
     * No return position is recorded here, so a later return to the overworld uses whatever was
     * saved before this trip.
     */
    public static void sendToWhiteHaven(ServerPlayer player) {
        ServerLevel destination = player.f_8924_.m_129880_(WHITE_HAVEN);
        if (destination == null) {
            return;
        }
        PlayerHorrorData.setDimensionEnteredAt(player, destination.m_46467_());
        destination.m_6325_(0, 0);
        WhiteHaven.ensure(destination);
        player.m_8999_(destination, 0.5, 5.0, 0.5, 0.0f, 0.0f);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        player.m_6330_(ModSounds.WHITE_HAVEN_MELODY.get(), SoundSource.AMBIENT, 0.75f, 1.0f);
    }

    /**
     * Only the centre chunk is handled here; its flowered flag is the same one
     * generateOneNearbyGardenChunk checks, so neither path decorates a chunk twice.
     */
    private static void prepareGardenArrival(ServerLevel level) {
        GardenGenerationData data = GardenGenerationData.get(level);
        ChunkPos center = new ChunkPos(0, 0);
        if (!data.isFlowered(center)) {
            flowerChunk(level, center);
            data.markFlowered(center);
        }
        ensureGardenStructures(level);
    }

    /**
     * Uses GardenGenerationData for this level too; its flowered flag marks corrupted chunks, and
     * corruptGardenChunk is used in place of flowerChunk.
     */
    private static void prepareCorruptedGardenArrival(ServerLevel level) {
        GardenGenerationData data = GardenGenerationData.get(level);
        ChunkPos center = new ChunkPos(0, 0);
        if (!data.isFlowered(center)) {
            corruptGardenChunk(level, center);
            data.markFlowered(center);
        }
        ensureCorruptedGardenStructure(level);
    }

    private static void prepareCreationArrival(ServerLevel level) {
        CreationGenerationData data = CreationGenerationData.get(level);
        ChunkPos center = new ChunkPos(0, 0);
        if (!data.isGenerated(center)) {
            StructureTemplate stick = level.m_215082_().m_230359_(LSTICK);
            decorateCreationChunk(level, center, stick);
            data.markGenerated(center);
        }
    }

    /**
     * Runs the gravestone grid over the centre chunk once, passing the stored well position so
     * graves inside the well's clear ring are skipped.
     */
    private static void prepareLostHopeArrival(ServerLevel level) {
        GraveyardGenerationData data = GraveyardGenerationData.get(level);
        ChunkPos center = new ChunkPos(0, 0);
        if (!data.isGenerated(center)) {
            StructureTemplate gravestone = level.m_215082_().m_230359_(GRAVESTONE);
            placeGravestoneGrid(level, center, gravestone, placementSettings(), data.getWellPosition());
            data.markGenerated(center);
        }
    }

    /**
     * add returns false when the level is already flagged, so the house is tried once per level.
     * The flag is taken out again when the origin chunk fails m_46805_ or placement throws,
     * letting a later call retry. When the origin block fails m_60795_, the flag stays set and
     * nothing is placed.
     */
    public static void ensureCreationMemory(ServerLevel level) {
        if (!CREATION_MEMORY_READY.add(level)) {
            return;
        }
        BlockPos houseOrigin = creationHouseOrigin();
        if (!level.m_46805_(houseOrigin)) {
            CREATION_MEMORY_READY.remove(level);
            return;
        }
        StructureTemplate house = level.m_215082_().m_230359_(PHOUSE);
        if (level.m_8055_(houseOrigin).m_60795_()) {
            try {
                house.m_230328_(level, houseOrigin, houseOrigin, new StructurePlaceSettings().m_74377_(Mirror.NONE).m_74379_(Rotation.NONE).m_74392_(false), level.f_46441_, 2);
            }
            catch (RuntimeException e) {
                CREATION_MEMORY_READY.remove(level);
                LOGGER.error("Failed to place phouse", e);
            }
        }
    }

    /**
     * Without a preferred player every player in the level is searched, sharing a budget of three
     * chunk decorations per call.
     */
    public static void generateNearbyCreationChunks(ServerLevel level) {
        pregenerateCreationView(level, null, 3);
    }

    /**
     * Searches outward in square rings around each player's chunk, up to a view radius clamped to
     * 2..10 from the server's m_11312_ value. Each decorated chunk costs one unit of a budget
     * shared by all players, so players earlier in the list are served first. Chunks already
     * generated or failing m_7232_ are skipped and cost nothing. Example with budget 3 and nothing
     * generated: the centre chunk, then ring 1 at (dx -1, dz -1) and (dx 0, dz -1).
     */
    private static void pregenerateCreationView(ServerLevel level, ServerPlayer preferredPlayer, int budget) {
        CreationGenerationData data = CreationGenerationData.get(level);
        StructureTemplate stick = level.m_215082_().m_230359_(LSTICK);
        int view = Math.max(2, Math.min(10, level.m_7654_().m_6846_().m_11312_()));
        // A budget of zero or less still allows one decoration.
        int remaining = Math.max(1, budget);
        // The level's player list is copied so decorating chunks does not work on the live list
        // while looping.
        List<ServerPlayer> players = preferredPlayer == null ? new ArrayList<ServerPlayer>(level.m_6907_()) : List.of(preferredPlayer);
        for (ServerPlayer player : players) {
            ChunkPos center = player.m_146902_();
            for (int radius = 0; radius <= view && remaining > 0; ++radius) {
                for (int dz = -radius; dz <= radius && remaining > 0; ++dz) {
                    int dx = -radius;
                    while (dx <= radius && remaining > 0) {
                        // Only cells on the ring's edge pass (Chebyshev distance equal to radius);
                        // inner cells were handled at smaller radii.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) == radius) {
                            ChunkPos chunk = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                            if (!data.isGenerated(chunk) && level.m_7232_(chunk.f_45578_, chunk.f_45579_)) {
                                decorateCreationChunk(level, chunk, stick);
                                data.markGenerated(chunk);
                                --remaining;
                            }
                        }
                        ++dx;
                    }
                }
            }
            if (remaining <= 0) break;
        }
    }

    /**
     * The random source is seeded from the level seed, the chunk's packed long and a fixed
     * constant, so a given chunk always gets the same layout. Random values are drawn for every
     * attempt, including skipped ones, so a skip does not shift later results.
     */
    private static void decorateCreationChunk(ServerLevel level, ChunkPos chunk, StructureTemplate stick) {
        RandomSource random = RandomSource.m_216335_(level.m_7328_() ^ chunk.m_45588_() ^ 0xC0FFEE344710L);
        BlockPos house = creationHouseOrigin();
        // Two sticks about 78% of the time, otherwise three; these are attempts, and skipped ones
        // are not replaced.
        int count = random.m_188501_() < 0.78f ? 2 : 3;
        int attempt = 0;
        while (attempt < count) {
            // Offsets 2..13 inside the chunk keep stick origins at least two blocks from either
            // edge on both axes.
            int x = chunk.m_45604_() + 2 + random.m_188503_(12);
            int z = chunk.m_45605_() + 2 + random.m_188503_(12);
            BlockPos at = new BlockPos(x, 4, z);
            BlockPos exit = creationExitDoorPos();
            // Squared distances: 484 is 22 squared and 324 is 18 squared, so sticks stay more than
            // 22 blocks from the house origin and 18 from the exit door, and land only where the
            // block at y 4 passes m_60795_.
            if (!(at.m_123331_(house) < 484.0) && !(at.m_123331_(exit) < 324.0) && level.m_8055_(at).m_60795_()) {
                try {
                    stick.m_230328_(level, at, at, placementSettings(), random, 2);
                }
                catch (RuntimeException runtimeException) {
                    // a failed stick placement is skipped
                }
            }
            ++attempt;
        }
        // Between 5 and 10 scars, each 1 to 4 blocks long.
        int scars = 5 + random.m_188503_(6);
        for (int i = 0; i < scars; ++i) {
            int x = chunk.m_45604_() + random.m_188503_(16);
            int z = chunk.m_45605_() + random.m_188503_(16);
            int length = 1 + random.m_188503_(4);
            // dx is 1 or 0; with dx 0 the scar runs along +z, and with dx 1 it runs diagonally
            // with dz either +1 or -1.
            int dx = random.m_188499_() ? 1 : 0;
            int dz = dx == 0 ? 1 : (random.m_188499_() ? 1 : -1);
            int j = 0;
            while (j < length) {
                BlockPos pos = new BlockPos(x + dx * j, CREATION_SURFACE_Y, z + dz * j);
                // Blocks outside this chunk are skipped, so a scar is cut at the chunk edge and
                // never touches a neighbour. Example: x at chunk min + 14, dx 1, length 4 gives
                // two blocks inside and two skipped. Only f_50069_ blocks at the surface are
                // replaced.
                if (new ChunkPos(pos).equals(chunk) && level.m_8055_(pos).m_60713_(Blocks.f_50069_)) {
                    level.m_7731_(pos, Blocks.f_50224_.m_49966_(), 2);
                }
                ++j;
            }
        }
    }

    /**
     * Shared by house placement, the stick exclusion radius and isInsideCreationHouse, so moving
     * the house means changing only this value.
     */
    public static BlockPos creationHouseOrigin() {
        return new BlockPos(38, 4, 14);
    }

    /**
     * Box from the house origin to origin plus the PHOUSE template size, grown by one block on
     * every side, tested against the point from Vec3.m_82512_ of pos.
     */
    public static boolean isInsideCreationHouse(ServerLevel level, BlockPos pos) {
        StructureTemplate house = level.m_215082_().m_230359_(PHOUSE);
        Vec3i size = house.m_163801_();
        BlockPos origin = creationHouseOrigin();
        AABB bounds = new AABB(origin, origin.m_7918_(size.m_123341_(), size.m_123342_(), size.m_123343_())).m_82400_(1.0);
        return bounds.m_82390_(Vec3.m_82512_(pos));
    }

    public static int creationSurfaceY() {
        return CREATION_SURFACE_Y;
    }

    /**
     * The exit room is laid out in offsets from portalBase, which both exit methods derive from
     * this position with m_122013_(4).
     */
    public static BlockPos creationExitDoorPos() {
        return new BlockPos(0, 4, -72);
    }

    /**
     * Drops the ready flag first so the next ensureCreationExit builds the room again. It then
     * scans the same 13 by 11 by 12 box that ensureCreationExit's shell spans (x -6..6, y -2..8, z
     * -2..9) and replaces only the six block types the room uses. Rows at y -1 and below get
     * f_50069_, the block the scar code expects as ground, and everything higher gets f_50016_.
     */
    public static void removeCreationExit(ServerLevel level) {
        CREATION_EXIT_READY.remove(level);
        BlockPos portalBase = creationExitDoorPos().m_122013_(4);
        int x = -6;
        while (x <= 6) {
            int y = -2;
            while (y <= 8) {
                int z = -2;
                while (z <= 9) {
                    BlockPos pos = portalBase.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60713_(ModBlocks.WHITE_VOID.get()) || state.m_60713_(Blocks.f_50375_) || state.m_60713_(Blocks.f_152555_) || state.m_60713_(Blocks.f_152593_) || state.m_60713_(Blocks.f_152559_) || state.m_60713_(Blocks.f_50386_)) {
                        level.m_7731_(pos, y <= -1 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
                    }
                    ++z;
                }
                ++y;
            }
            ++x;
        }
    }

    /**
     * Built once per level until removeCreationExit clears the flag. The interior is cleared
     * first, then floor at y -1 and ceiling at y 6, side walls at x ±4, and end walls at z 0 and z
     * 7. The doorway in the z 7 wall is cut after that wall is laid, because the wall loop would
     * fill it again. The trim frame, the portal column at z 1 and the outer shell come last.
     */
    public static void ensureCreationExit(ServerLevel level) {
        if (!CREATION_EXIT_READY.add(level)) {
            return;
        }
        BlockPos portalBase = creationExitDoorPos().m_122013_(4);
        int x = -4;
        while (x <= 4) {
            int y = 0;
            while (y <= 6) {
                int z = -1;
                while (z <= 7) {
                    level.m_7731_(portalBase.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                    ++z;
                }
                ++y;
            }
            ++x;
        }
        BlockState wall = Blocks.f_152555_.m_49966_();
        BlockState trim = Blocks.f_152593_.m_49966_();
        BlockState floor = Blocks.f_152559_.m_49966_();
        x = -4;
        while (x <= 4) {
            int z = 0;
            while (z <= 7) {
                level.m_7731_(portalBase.m_7918_(x, -1, z), floor, 3);
                level.m_7731_(portalBase.m_7918_(x, 6, z), wall, 3);
                ++z;
            }
            ++x;
        }
        int z = 0;
        while (z <= 7) {
            int y = 0;
            while (y <= 5) {
                level.m_7731_(portalBase.m_7918_(-4, y, z), wall, 3);
                level.m_7731_(portalBase.m_7918_(4, y, z), wall, 3);
                ++y;
            }
            ++z;
        }
        x = -4;
        while (x <= 4) {
            int y = 0;
            while (y <= 5) {
                level.m_7731_(portalBase.m_7918_(x, y, 0), wall, 3);
                level.m_7731_(portalBase.m_7918_(x, y, 7), wall, 3);
                ++y;
            }
            ++x;
        }
        // Doorway three wide (x -1..1) and four high (y 0..3), cut out of the z 7 wall just
        // placed.
        x = -1;
        while (x <= 1) {
            int y = 0;
            while (y <= 3) {
                level.m_7731_(portalBase.m_7918_(x, y, 7), Blocks.f_50016_.m_49966_(), 3);
                ++y;
            }
            ++x;
        }
        // Trim posts at x ±2 up to y 4 and a lintel across y 4 frame the doorway one block out on
        // each side.
        int y = 0;
        while (y <= 4) {
            level.m_7731_(portalBase.m_7918_(-2, y, 7), trim, 3);
            level.m_7731_(portalBase.m_7918_(2, y, 7), trim, 3);
            ++y;
        }
        x = -2;
        while (x <= 2) {
            level.m_7731_(portalBase.m_7918_(x, 4, 7), trim, 3);
            ++x;
        }
        // Portal column two blocks high with f_50386_ on top, one block inside the z 0 wall and on
        // the centre line.
        level.m_7731_(portalBase.m_7918_(0, 0, 1), ModBlocks.WHITE_VOID.get().m_49966_(), 3);
        level.m_7731_(portalBase.m_7918_(0, 1, 1), ModBlocks.WHITE_VOID.get().m_49966_(), 3);
        level.m_7731_(portalBase.m_7918_(0, 2, 1), Blocks.f_50386_.m_49966_(), 3);
        // Outer shell two blocks beyond the room: the faces x ±6, y -2, y 8 and z -2, plus the
        // entire z 9 plane. In that plane an opening matching the doorway (x -1..1, y 0..3) is
        // left, so there is a path in through z 8 to the door at z 7.
        x = -6;
        while (x <= 6) {
            y = -2;
            while (y <= 8) {
                int z2 = -2;
                while (z2 <= 9) {
                    boolean outer = x == -6 || x == 6 || y == -2 || y == 8 || z2 == -2;
                    boolean frontOpening = z2 == 9 && x >= -1 && x <= 1 && y >= 0 && y <= 3;
                    if ((outer || z2 == 9) && !frontOpening) {
                        level.m_7731_(portalBase.m_7918_(x, y, z2), Blocks.f_50375_.m_49966_(), 3);
                    }
                    ++z2;
                }
                ++y;
            }
            ++x;
        }
    }

    /**
     * No return position is written, so the one saved before this trip is used when leaving. The
     * exit is ensured before the move, and the hunter is spawned after it because its spot is
     * worked out from the player's new position and facing.
     */
    public static void sendToVoid(ServerPlayer player) {
        ServerLevel destination = player.f_8924_.m_129880_(VOID);
        if (destination == null) {
            return;
        }
        PlayerHorrorData.setDimensionEnteredAt(player, destination.m_46467_());
        destination.m_8615_(18000L);
        destination.m_6325_(0, 0);
        ensureVoidExit(destination);
        player.m_8999_(destination, 0.5, 3.0, 0.5, 0.0f, 0.0f);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        spawnVoidHunter(destination, player);
    }

    /**
     * Removes every G3ryEntity within 96 blocks of the player's box before adding a new one. The
     * hunter is placed 30 blocks ahead along the player's horizontal facing, at the column's
     * m_6924_ height. Example: player at x 0, z 0 facing +z gives column (0, 30).
     */
    private static void spawnVoidHunter(ServerLevel level, ServerPlayer player) {
        for (G3ryEntity old : level.m_45976_(G3ryEntity.class, player.m_20191_().m_82400_(96.0))) {
            old.m_146870_();
        }
        // The vertical part is dropped; looking nearly straight up or down leaves a near-zero
        // vector (squared length under 0.001), so +z is used instead of normalising it.
        Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 1.0E-3) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.m_82541_();
        int x = Mth.m_14107_(player.m_20185_() + look.f_82479_ * 30.0);
        int z = Mth.m_14107_(player.m_20189_() + look.f_82481_ * 30.0);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        G3ryEntity hunter = ModEntities.G3RY.get().m_20615_(level);
        if (hunter == null) {
            return;
        }
        // Turned half a turn from the player's yaw.
        hunter.m_7678_(x + 0.5, y, z + 0.5, player.m_146908_() + 180.0f, 0.0f);
        hunter.makeVoidHunter(player);
        level.m_7967_(hunter);
    }

    /**
     * Unlike the creation exit, the flag alone is not enough: the room is rebuilt whenever either
     * portal block at (0, 3, 74) or the one above it is no longer WHITE_VOID, even if the level
     * was already flagged. That position is base (0, 2, 68) plus the portal offset (0, 1, 6).
     */
    public static void ensureVoidExit(ServerLevel level) {
        BlockPos expectedPortal = new BlockPos(0, 3, 74);
        if (VOID_EXIT_READY.contains(level) && level.m_8055_(expectedPortal).m_60713_(ModBlocks.WHITE_VOID.get()) && level.m_8055_(expectedPortal.m_7494_()).m_60713_(ModBlocks.WHITE_VOID.get())) {
            return;
        }
        VOID_EXIT_READY.add(level);
        // Room offsets below are from this base: interior cleared over x -4..4, y 0..6, z 0..7,
        // floor at y 0, ceiling at y 6, walls at x ±4 and at z 7.
        BlockPos base = new BlockPos(0, 2, 68);
        BlockState wall = Blocks.f_50735_.m_49966_();
        BlockState trim = Blocks.f_50737_.m_49966_();
        BlockState floor = Blocks.f_50723_.m_49966_();
        int x = -4;
        while (x <= 4) {
            int y = 0;
            while (y <= 6) {
                int z = 0;
                while (z <= 7) {
                    level.m_7731_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                    ++z;
                }
                ++y;
            }
            ++x;
        }
        x = -4;
        while (x <= 4) {
            int z = 0;
            while (z <= 7) {
                level.m_7731_(base.m_7918_(x, 0, z), floor, 3);
                level.m_7731_(base.m_7918_(x, 6, z), wall, 3);
                ++z;
            }
            ++x;
        }
        int z = 0;
        while (z <= 7) {
            int y = 1;
            while (y <= 5) {
                level.m_7731_(base.m_7918_(-4, y, z), wall, 3);
                level.m_7731_(base.m_7918_(4, y, z), wall, 3);
                ++y;
            }
            ++z;
        }
        x = -4;
        while (x <= 4) {
            int y = 1;
            while (y <= 5) {
                level.m_7731_(base.m_7918_(x, y, 7), wall, 3);
                ++y;
            }
            ++x;
        }
        // Doorway three wide and four high (y 1..4) at z 0, framed by trim posts at x ±2 and a
        // lintel at y 5.
        x = -1;
        while (x <= 1) {
            int y = 1;
            while (y <= 4) {
                level.m_7731_(base.m_7918_(x, y, 0), Blocks.f_50016_.m_49966_(), 3);
                ++y;
            }
            ++x;
        }
        int y = 1;
        while (y <= 5) {
            level.m_7731_(base.m_7918_(-2, y, 0), trim, 3);
            level.m_7731_(base.m_7918_(2, y, 0), trim, 3);
            ++y;
        }
        x = -2;
        while (x <= 2) {
            level.m_7731_(base.m_7918_(x, 5, 0), trim, 3);
            ++x;
        }
        // Portal column of two WHITE_VOID blocks topped with f_50386_ at z 6, just inside the back
        // wall, with trim on both sides at y 1 and y 2.
        level.m_7731_(base.m_7918_(0, 1, 6), ModBlocks.WHITE_VOID.get().m_49966_(), 3);
        level.m_7731_(base.m_7918_(0, 2, 6), ModBlocks.WHITE_VOID.get().m_49966_(), 3);
        level.m_7731_(base.m_7918_(0, 3, 6), Blocks.f_50386_.m_49966_(), 3);
        level.m_7731_(base.m_7918_(-1, 1, 6), trim, 3);
        level.m_7731_(base.m_7918_(1, 1, 6), trim, 3);
        level.m_7731_(base.m_7918_(-1, 2, 6), trim, 3);
        level.m_7731_(base.m_7918_(1, 2, 6), trim, 3);
        // Shell faces at x ±6, y -2, y 8, z -2 and z 10; the only gap is x -1..1, y 1..4 in the z
        // -2 face, lined up with the doorway side that faces the arrival point at the origin.
        x = -6;
        while (x <= 6) {
            y = -2;
            while (y <= 8) {
                int z2 = -2;
                while (z2 <= 10) {
                    boolean shell = x == -6 || x == 6 || y == -2 || y == 8 || z2 == 10 || z2 == -2;
                    boolean frontOpening = z2 == -2 && x >= -1 && x <= 1 && y >= 1 && y <= 4;
                    if (shell && !frontOpening) {
                        level.m_7731_(base.m_7918_(x, y, z2), Blocks.f_50375_.m_49966_(), 3);
                    }
                    ++z2;
                }
                ++y;
            }
            ++x;
        }
        // Two light blocks with LightBlock.f_153657_ set to 10 and 13, one under the ceiling near
        // the door and one above the portal.
        level.m_7731_(base.m_7918_(0, 5, 2), Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 10), 3);
        level.m_7731_(base.m_7918_(0, 4, 6), Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 13), 3);
    }

    /**
     * With worldSpawn false the stored return position is used, falling back to the overworld's
     * m_220360_ position when none is stored. A nearby safe column is then found and its feet and
     * head blocks removed. The player is moved 0.05 above that block with collision turned off
     * until the queued task, and gets two effects lasting 160 and 100. The original overworld
     * portal is removed and the entered-at time reset to 0.
     */
    public static void returnToOverworld(ServerPlayer player, boolean worldSpawn) {
        MinecraftServer server = player.f_8924_;
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) {
            return;
        }
        BlockPos target = worldSpawn ? overworld.m_220360_() : PlayerHorrorData.getReturnPosition(player);
        if (target == null) {
            target = overworld.m_220360_();
        }
        BlockPos safe = findSafeOverworldLanding(overworld, target);
        overworld.m_46745_(safe);
        overworld.m_7471_(safe, false);
        overworld.m_7471_(safe.m_7494_(), false);
        player.m_8999_(overworld, safe.m_123341_() + 0.5, safe.m_123342_() + 0.05, safe.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        player.m_20256_(Vec3.f_82478_);
        player.f_19794_ = true;
        player.f_19789_ = 0.0f;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 160, 0, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 4, false, false, true));
        // Queued as a task a tick on: execute would run it at once here on the server thread, so
        // collision would never be off after the move.
        server.m_6937_(new TickTask(server.m_129921_() + 1, () -> {
            player.f_19794_ = false;
        }));
        removeOriginalPortal(player, overworld);
        PlayerHorrorData.setDimensionEnteredAt(player, 0L);
    }

    /**
     * Variant that drops the player from above: y is 28 over the heightmap surface but at least 8
     * below m_151558_. Example: surface 64 gives y 92. The >> 4 shift floors negative coordinates,
     * so x -1 maps to chunk -1 as it should. Both effects last longer here (400 and 160) than in
     * returnToOverworld.
     */
    public static void returnToOverworldSky(ServerPlayer player) {
        ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
        if (overworld == null) {
            return;
        }
        BlockPos target = PlayerHorrorData.getReturnPosition(player);
        if (target == null) {
            target = overworld.m_220360_();
        }
        int surface = overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target.m_123341_(), target.m_123343_());
        int y = Math.min(overworld.m_151558_() - 8, surface + 28);
        overworld.m_6325_(target.m_123341_() >> 4, target.m_123343_() >> 4);
        player.m_8999_(overworld, target.m_123341_() + 0.5, y, target.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 400, 0, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 160, 4, false, false, true));
        removeOriginalPortal(player, overworld);
        PlayerHorrorData.setDimensionEnteredAt(player, 0L);
    }

    /**
     * Searches square rings of radius 0 to 12 around the preferred column, at most 625 columns,
     * loading each column's chunk before reading its m_6924_ height. A column qualifies when its
     * feet and head collision shapes pass m_83281_, the block below does not, and neither below
     * nor feet is f_49991_ and feet is not f_50083_. Within a ring the smallest dx²+dz² wins, and
     * the first ring with any hit returns at once. Example: ring 2 hits at (2, 0) and (2, 2) give
     * squared distances 4 and 8, so (2, 0) is returned.
     */
    private static BlockPos findSafeOverworldLanding(ServerLevel level, BlockPos preferred) {
        BlockPos feet;
        boolean clearFeet;
        int y;
        int z;
        int x;
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        int radius = 0;
        while (radius <= 12) {
            int dx = -radius;
            while (dx <= radius) {
                int dz = -radius;
                while (dz <= radius) {
                    // Inner cells of the square are skipped since smaller radii covered them; at
                    // radius 0 the single centre cell is checked.
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        ++dz;
                        continue;
                    }
                    x = preferred.m_123341_() + dx;
                    z = preferred.m_123343_() + dz;
                    level.m_6325_(x >> 4, z >> 4);
                    y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    feet = new BlockPos(x, y, z);
                    BlockPos below = feet.m_7495_();
                    clearFeet = level.m_8055_(feet).m_60812_(level, feet).m_83281_();
                    boolean clearHead = level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_();
                    boolean solidFloor = !level.m_8055_(below).m_60812_(level, below).m_83281_();
                    boolean dangerous = level.m_8055_(below).m_60713_(Blocks.f_49991_) || level.m_8055_(feet).m_60713_(Blocks.f_49991_) || level.m_8055_(feet).m_60713_(Blocks.f_50083_);
                    if (clearFeet && clearHead && solidFloor && !dangerous) {
                        double distance = dx * dx + dz * dz;
                        if (distance < bestDistance) {
                            best = feet;
                            bestDistance = distance;
                        }
                    }
                    ++dz;
                }
                ++dx;
            }
            if (best != null) {
                return best;
            }
            ++radius;
        }
        // When no column qualifies, the preferred column is forced usable: f_50652_ is set under
        // the feet and the feet and head blocks are removed.
        x = preferred.m_123341_();
        z = preferred.m_123343_();
        level.m_6325_(x >> 4, z >> 4);
        y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        feet = new BlockPos(x, y, z);
        level.m_7731_(feet.m_7495_(), Blocks.f_50652_.m_49966_(), 3);
        level.m_7471_(feet, false);
        level.m_7471_(feet.m_7494_(), false);
        return feet;
    }

    /**
     * The stored portal block is removed only if it is still WHITE_VOID, so a block something else
     * put there is left alone; the stored position is cleared either way.
     */
    private static void removeOriginalPortal(ServerPlayer player, ServerLevel overworld) {
        BlockPos portal = PlayerHorrorData.voidPortalPosition(player);
        if (portal != null && overworld.m_8055_(portal).m_60713_(ModBlocks.WHITE_VOID.get())) {
            overworld.m_7471_(portal, false);
        }
        PlayerHorrorData.setVoidPortalPosition(player, null);
    }

    /**
     * When a well is already recorded, the legacy template is stripped once and the exit blocks
     * are re-laid. Otherwise a new exit is chosen at a random angle and a distance of 64..112 (64
     * plus nextInt(49)) from the origin, at y 7. Example: angle 0 and distance 100 give (100, 7,
     * 0). A new exit is marked as legacy-removed straight away, so it is never stripped.
     */
    public static void ensureAccessibleWell(ServerLevel level, float playerYaw) {
        GraveyardGenerationData data = GraveyardGenerationData.get(level);
        BlockPos exit = data.getWellPosition();
        if (data.isWellPlaced() && exit != null) {
            if (!data.isLegacyWellRemoved()) {
                removeLegacyGraveWell(level, exit);
                data.markLegacyWellRemoved();
            }
            ensureGraveExit(level, exit);
            return;
        }
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        int distance = 64 + level.f_46441_.m_188503_(49);
        exit = new BlockPos((int)Math.round(Math.cos(angle) * distance), 7, (int)Math.round(Math.sin(angle) * distance));
        level.m_46745_(exit);
        ensureGraveExit(level, exit);
        data.setWellPosition(exit);
        data.markLegacyWellRemoved();
    }

    /**
     * The template footprint is centred on the exit by halving each size with integer division:
     * width 5 gives offsets -2..+2, width 4 gives -2..+1. Each column gets f_50652_ at y 6 and
     * blocks from y 7 up to y 6 + max(height, 8) - 1 removed, except the two exit blocks. The exit
     * column's y 6 is overwritten too, which is why both callers run ensureGraveExit straight
     * afterwards.
     */
    private static void removeLegacyGraveWell(ServerLevel level, BlockPos center) {
        StructureTemplate template = level.m_215082_().m_230359_(WELL);
        Vec3i size = template.m_163801_();
        if (size.m_123341_() <= 0 || size.m_123342_() <= 0 || size.m_123343_() <= 0) {
            return;
        }
        BlockPos origin = center.m_7918_(-(size.m_123341_() / 2), 0, -(size.m_123343_() / 2));
        level.m_46745_(origin);
        int dx = 0;
        while (dx < size.m_123341_()) {
            int dz = 0;
            while (dz < size.m_123343_()) {
                int x = origin.m_123341_() + dx;
                int z = origin.m_123343_() + dz;
                level.m_7731_(new BlockPos(x, 6, z), Blocks.f_50652_.m_49966_(), 2);
                int dy = 1;
                while (dy < Math.max(size.m_123342_(), 8)) {
                    BlockPos pos = new BlockPos(x, 6 + dy, z);
                    if (!pos.equals(center) && !pos.equals(center.m_7494_())) {
                        level.m_7471_(pos, false);
                    }
                    ++dy;
                }
                ++dz;
            }
            ++dx;
        }
    }

    private static void ensureWellTemplateAndPortal(ServerLevel level, BlockPos center) {
        ensureGraveExit(level, center);
    }

    /**
     * Picks the axis with the larger offset from the exit towards the origin, breaking ties
     * towards the z axis. Example: exit (100, 7, 0) gives dx -100, so WEST; exit (30, 7, -30) is a
     * tie with dz 30, so SOUTH. The barrier sits next to the exit, on the side m_121945_ gives for
     * this direction.
     */
    private static Direction graveExitApproach(BlockPos exit) {
        int dx = -exit.m_123341_();
        int dz = -exit.m_123343_();
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Lays f_50734_ under the exit and two stacked WHITE_VOID blocks. The two-block barrier beside
     * them is placed only while no player currently in this level has reached ritual stage 4;
     * players elsewhere do not count.
     */
    private static void ensureGraveExit(ServerLevel level, BlockPos exit) {
        level.m_7731_(exit.m_7495_(), Blocks.f_50734_.m_49966_(), 2);
        level.m_7731_(exit, ModBlocks.WHITE_VOID.get().m_49966_(), 2);
        level.m_7731_(exit.m_7494_(), ModBlocks.WHITE_VOID.get().m_49966_(), 2);
        Direction approach = graveExitApproach(exit);
        BlockPos barrier = exit.m_121945_(approach);
        boolean ritualComplete = level.m_6907_().stream().anyMatch(player -> PlayerHorrorData.graveRitualStage(player) >= 4);
        if (!ritualComplete) {
            level.m_7731_(barrier, Blocks.f_50375_.m_49966_(), 2);
            level.m_7731_(barrier.m_7494_(), Blocks.f_50375_.m_49966_(), 2);
        }
    }

    /**
     * Each barrier block is removed only if it is still f_50375_, so anything else placed there is
     * kept.
     */
    public static void unlockGraveExit(ServerLevel level, BlockPos exit) {
        Direction approach = graveExitApproach(exit);
        BlockPos barrier = exit.m_121945_(approach);
        if (level.m_8055_(barrier).m_60713_(Blocks.f_50375_)) {
            level.m_7471_(barrier, false);
        }
        if (level.m_8055_(barrier.m_7494_()).m_60713_(Blocks.f_50375_)) {
            level.m_7471_(barrier.m_7494_(), false);
        }
    }

    /**
     * Up to 40 random spots 55..90 blocks from the player at y 7, accepted only when at least 50
     * blocks from the exit (2500 is 50 squared). Coordinates that are multiples of 4 are moved up
     * by one, keeping the chest off the 4-block gravestone grid. Example: x 68 becomes 69. After
     * 40 rejects it falls back to 64 blocks along +x from the player, at y 7.
     */
    private static BlockPos chooseRitualChest(ServerLevel level, ServerPlayer player, BlockPos exit) {
        int tries = 0;
        while (tries < 40) {
            int x;
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            int distance = 55 + level.f_46441_.m_188503_(36);
            int z = player.m_20183_().m_123343_() + (int)Math.round(Math.sin(angle) * distance);
            if (Math.floorMod(x = player.m_20183_().m_123341_() + (int)Math.round(Math.cos(angle) * distance), 4) == 0) {
                ++x;
            }
            if (Math.floorMod(z, 4) == 0) {
                ++z;
            }
            BlockPos pos = new BlockPos(x, 7, z);
            if (!(pos.m_123331_(exit) < 2500.0)) {
                level.m_46745_(pos);
                return pos;
            }
            ++tries;
        }
        return player.m_20183_().m_7918_(64, 7 - player.m_20183_().m_123342_(), 0);
    }

    /**
     * Clears a 5 by 5 area four blocks high around the chosen spot and floors it with f_50652_.
     * The block under the chest is then replaced with f_50734_, and the chest is set with NORTH
     * for ChestBlock.f_51478_. The named book goes into slot 13 of the chest's block entity.
     * Storing the chest position and moving to stage 1 is what lets guidePlayersToWell start
     * pointing at it.
     */
    private static void createAccursedChest(ServerLevel level, ServerPlayer player, BlockPos exit) {
        int z;
        int x;
        BlockPos chestPos = chooseRitualChest(level, player, exit);
        x = -2;
        while (x <= 2) {
            z = -2;
            while (z <= 2) {
                BlockPos floor = chestPos.m_7918_(x, -1, z);
                level.m_7731_(floor, Blocks.f_50652_.m_49966_(), 2);
                int y = 0;
                while (y <= 3) {
                    level.m_7471_(chestPos.m_7918_(x, y, z), false);
                    ++y;
                }
                ++z;
            }
            ++x;
        }
        level.m_7731_(chestPos.m_7495_(), Blocks.f_50734_.m_49966_(), 2);
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.NORTH), 3);
        if (level.m_7702_(chestPos) instanceof ChestBlockEntity chest) {
            ItemStack book = new ItemStack(ModBlocks.ACCURSED_BOOK.get());
            book.m_41714_(Component.m_237113_("Accursed Book").m_130940_(ChatFormatting.LIGHT_PURPLE));
            chest.m_6836_(13, book);
            chest.m_6596_();
        }
        PlayerHorrorData.setGraveRitualChest(player, chestPos);
        PlayerHorrorData.setGraveRitualStage(player, 1);
    }

    /**
     * The body runs once: one random spot 28..100 blocks from the player, snapped down to
     * multiples of 4 at y 6 to match gravestone origins from placeGravestoneGrid. Example: x 55
     * gives floorDiv(55, 4) * 4 = 52, and x -5 gives -8.
     */
    private static BlockPos chooseMarkedGrave(ServerLevel level, ServerPlayer player) {
        int tries = 0;
        if (tries < 40) {
            int x;
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            int distance = 28 + level.f_46441_.m_188503_(73);
            int z = Math.floorDiv(player.m_20183_().m_123343_() + (int)Math.round(Math.sin(angle) * distance), 4) * 4;
            BlockPos grave = new BlockPos(x = Math.floorDiv(player.m_20183_().m_123341_() + (int)Math.round(Math.cos(angle) * distance), 4) * 4, 6, z);
            level.m_46745_(grave);
            return grave;
        }
        return new BlockPos(32, 6, 32);
    }

    /**
     * Checks the stacks from m_21205_ and m_21206_ first, then every stack in f_35974_; any one
     * book is enough.
     */
    public static boolean hasAccursedBook(ServerPlayer player) {
        if (player.m_21205_().m_150930_(ModBlocks.ACCURSED_BOOK.get()) || player.m_21206_().m_150930_(ModBlocks.ACCURSED_BOOK.get())) {
            return true;
        }
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_150930_(ModBlocks.ACCURSED_BOOK.get())) continue;
            return true;
        }
        return false;
    }

    /**
     * Runs the ritual for every player in the level. Each call first re-lays the exit, so the
     * barrier returns unless someone present has reached stage 4. Stage 0 points at the exit and
     * creates the chest once the player is near the barrier. Stage 1 points at the chest until the
     * book is held, then picks the marked grave. Stage 2 lights and marks that grave. This method
     * never moves a player from stage 2 to 3; it only finishes stage 3 once its end time has
     * passed.
     */
    public static void guidePlayersToWell(ServerLevel level) {
        GraveyardGenerationData data = GraveyardGenerationData.get(level);
        BlockPos exit = data.getWellPosition();
        if (exit == null) {
            return;
        }
        ensureGraveExit(level, exit);
        for (ServerPlayer player : level.m_6907_()) {
            double distance;
            Direction approach;
            BlockPos barrier;
            int stage = PlayerHorrorData.graveRitualStage(player);
            long now = level.m_46467_();
            // Finishing stage 3 sets stage 4 and leaves stage as 4 locally, so the same pass
            // continues into the stage 4 handling below.
            if (stage == 3 && now >= PlayerHorrorData.graveRitualEndsAt(player)) {
                transformAccursedBook(player);
                PlayerHorrorData.setGraveRitualStage(player, 4);
                unlockGraveExit(level, exit);
                player.m_5661_(Component.m_237113_("You may exit now").m_130944_(new ChatFormatting[]{ChatFormatting.WHITE, ChatFormatting.BOLD}), true);
                stage = 4;
            }
            if (stage == 0) {
                approach = graveExitApproach(exit);
                barrier = exit.m_121945_(approach);
                distance = Math.sqrt(player.m_20183_().m_123331_(exit));
                // Compared with 5.0 using m_20275_ to the barrier block's centre; when it is close
                // enough the chest is created once, since stage becomes 1 and this branch no
                // longer runs.
                if (player.m_20275_(barrier.m_123341_() + 0.5, barrier.m_123342_() + 0.5, barrier.m_123343_() + 0.5) <= 5.0) {
                    createAccursedChest(level, player, exit);
                    player.m_5661_(Component.m_237113_("Find the accursed book").m_130944_(new ChatFormatting[]{ChatFormatting.WHITE, ChatFormatting.BOLD}), true);
                    continue;
                }
                // Messages repeat only when the m_46467_ time is a multiple of 20, not on every
                // call.
                if (now % 20L == 0L) {
                    player.m_5661_(Component.m_237113_("The exit is " + Math.round(distance) + " blocks away").m_130940_(ChatFormatting.WHITE), true);
                    continue;
                }
                continue;
            }
            if (stage == 1) {
                BlockPos chest = PlayerHorrorData.graveRitualChest(player);
                if (hasAccursedBook(player)) {
                    BlockPos grave = chooseMarkedGrave(level, player);
                    PlayerHorrorData.setGraveRitualGrave(player, grave);
                    PlayerHorrorData.setGraveRitualStage(player, 2);
                    player.m_5661_(Component.m_237113_("Find the marked grave").m_130944_(new ChatFormatting[]{ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD}), true);
                    continue;
                }
                if (chest != null && now % 20L == 0L) {
                    long chestDistance = Math.round(Math.sqrt(player.m_20183_().m_123331_(chest)));
                    player.m_5661_(Component.m_237113_("The accursed book is " + chestDistance + " blocks away").m_130940_(ChatFormatting.WHITE), true);
                    level.m_8767_(ParticleTypes.f_123771_, chest.m_123341_() + 0.5, chest.m_123342_() + 1.2, chest.m_123343_() + 0.5, 3, 0.25, 0.35, 0.25, 0.0);
                    continue;
                }
                continue;
            }
            if (stage == 2) {
                BlockPos grave = PlayerHorrorData.graveRitualGrave(player);
                if (grave != null) {
                    // A light block is put 4 blocks above the grave only where that spot passes
                    // m_60795_, so a filled spot is never replaced.
                    BlockPos beaconLight = grave.m_6630_(4);
                    if (level.m_8055_(beaconLight).m_60795_()) {
                        level.m_7731_(beaconLight, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15), 2);
                    }
                    // On even time values: one particle at each of y +1..+10 above the grave, plus
                    // a burst of 8 around y +2.
                    if (now % 2L == 0L) {
                        int y = 1;
                        while (y <= 10) {
                            level.m_8767_(ParticleTypes.f_123810_, grave.m_123341_() + 0.5, (double)grave.m_123342_() + y, grave.m_123343_() + 0.5, 1, 0.08, 0.12, 0.08, 0.0);
                            ++y;
                        }
                        level.m_8767_(ParticleTypes.f_175827_, grave.m_123341_() + 0.5, grave.m_123342_() + 2.0, grave.m_123343_() + 0.5, 8, 0.45, 1.2, 0.45, 0.01);
                    }
                    if (now % 20L == 0L) {
                        long graveDistance = Math.round(Math.sqrt(player.m_20183_().m_123331_(grave)));
                        player.m_5661_(Component.m_237113_("The marked grave is " + graveDistance + " blocks away").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
                        continue;
                    }
                    continue;
                }
                continue;
            }
            // Reached by stage 3 before its end time and by stage 4; only stage 4 continues, and
            // only on multiples of 20, re-opening the barrier that ensureGraveExit may have placed
            // and showing the exit distance.
            if (stage < 4 || now % 20L != 0L) continue;
            unlockGraveExit(level, exit);
            distance = Math.sqrt(player.m_20183_().m_123331_(exit));
            player.m_5661_(Component.m_237113_("The exit is " + Math.round(distance) + " blocks away").m_130940_(ChatFormatting.WHITE), true);
        }
    }

    /**
     * Larger axis wins and ties go to z; example: dx 3, dz -3 gives "north".
     */
    private static String cardinalDirection(double dx, double dz) {
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0.0 ? "east" : "west";
        }
        return dz > 0.0 ? "south" : "north";
    }

    /**
     * Centres the WELL template on center with the same halving as removeLegacyGraveWell, then
     * makes sure the centre block is WHITE_VOID.
     */
    private static void placeWellTemplate(ServerLevel level, BlockPos center) {
        StructureTemplate template = level.m_215082_().m_230359_(WELL);
        Vec3i size = template.m_163801_();
        BlockPos origin = center.m_7918_(-(size.m_123341_() / 2), 0, -(size.m_123343_() / 2));
        level.m_46745_(origin);
        placeTemplate(level, template, origin, "Lost Hope well");
        ensureWellPortal(level, center);
    }

    /**
     * Same branch as ensureAccessibleWell for a recorded well; otherwise delegates to it with a
     * yaw of 0.
     */
    public static void ensureRandomWell(ServerLevel level) {
        GraveyardGenerationData data = GraveyardGenerationData.get(level);
        BlockPos exit = data.getWellPosition();
        if (data.isWellPlaced() && exit != null) {
            if (!data.isLegacyWellRemoved()) {
                removeLegacyGraveWell(level, exit);
                data.markLegacyWellRemoved();
            }
            ensureGraveExit(level, exit);
            return;
        }
        ensureAccessibleWell(level, 0.0f);
    }

    /**
     * Same placement as placeWellTemplate, but it also records center as the well position before
     * the portal block is set.
     */
    private static void placeWell(ServerLevel level, GraveyardGenerationData data, BlockPos center) {
        StructureTemplate template = level.m_215082_().m_230359_(WELL);
        Vec3i size = template.m_163801_();
        BlockPos origin = center.m_7918_(-(size.m_123341_() / 2), 0, -(size.m_123343_() / 2));
        level.m_46745_(origin);
        placeTemplate(level, template, origin, "Lost Hope well");
        data.setWellPosition(center);
        ensureWellPortal(level, center);
    }

    /**
     * Sets the block with m_46597_, and only when it is not WHITE_VOID already.
     */
    private static void ensureWellPortal(ServerLevel level, BlockPos center) {
        if (!level.m_8055_(center).m_60713_(ModBlocks.WHITE_VOID.get())) {
            level.m_46597_(center, ModBlocks.WHITE_VOID.get().m_49966_());
        }
    }

    /**
     * Generates at most one chunk per call over all players: the first ungenerated, m_7232_ chunk
     * in the 3 by 3 area around any player, centre first. The early return is what keeps the work
     * per call to one chunk.
     */
    public static void generateOneNearbyLostHopeChunk(ServerLevel level) {
        GraveyardGenerationData data = GraveyardGenerationData.get(level);
        StructureTemplate gravestone = level.m_215082_().m_230359_(GRAVESTONE);
        StructurePlaceSettings settings = placementSettings();
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos center = player.m_146902_();
            int radius = 0;
            while (radius <= 1) {
                int z = -radius;
                while (z <= radius) {
                    int x = -radius;
                    while (x <= radius) {
                        ChunkPos chunk;
                        if (Math.max(Math.abs(x), Math.abs(z)) == radius && !data.isGenerated(chunk = new ChunkPos(center.f_45578_ + x, center.f_45579_ + z)) && level.m_7232_(chunk.f_45578_, chunk.f_45579_)) {
                            placeGravestoneGrid(level, chunk, gravestone, settings, data.getWellPosition());
                            data.markGenerated(chunk);
                            return;
                        }
                        ++x;
                    }
                    ++z;
                }
                ++radius;
            }
        }
    }

    /**
     * Gravestone origins on a 4-block grid at y 6. floorDiv(min + 3, 4) * 4 is the first multiple
     * of 4 at or after min. Example: min -32 gives floorDiv(-29, 4) = -8, so -32, and a 16-wide
     * chunk gets 4 by 4 = 16 origins. Origins within 28 blocks of the well (784 is 28 squared) or
     * in a ritual area are skipped. Failures are logged and the grid carries on.
     */
    private static void placeGravestoneGrid(ServerLevel level, ChunkPos chunk, StructureTemplate template, StructurePlaceSettings settings, BlockPos well) {
        int minX = chunk.m_45604_();
        int minZ = chunk.m_45605_();
        int firstX = Math.floorDiv(minX + 3, 4) * 4;
        int firstZ = Math.floorDiv(minZ + 3, 4) * 4;
        int x = firstX;
        while (x <= chunk.m_45608_()) {
            int z = firstZ;
            while (z <= chunk.m_45609_()) {
                BlockPos origin = new BlockPos(x, 6, z);
                if (!(well != null && well.m_123331_(origin) < 784.0) && !isProtectedGraveRitualArea(level, origin)) {
                    Rotation rotation;
                    StructurePlaceSettings graveSettings = settings;
                    if (well != null) {
                        double dx = well.m_123341_() - x;
                        double dz = well.m_123343_() - z;
                        // Graves turn to face the well along the larger axis. Example: grave (0,
                        // 0) and well (100, 0) give dx 100, so CLOCKWISE_90; with no well the
                        // given settings are used unrotated.
                        rotation = Math.abs(dx) > Math.abs(dz) ? (dx > 0.0 ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90) : (dz > 0.0 ? Rotation.NONE : Rotation.CLOCKWISE_180);
                        graveSettings = new StructurePlaceSettings().m_74377_(Mirror.NONE).m_74379_(rotation).m_74392_(true);
                    }
                    try {
                        template.m_230328_(level, origin, origin, graveSettings, level.f_46441_, 2);
                    }
                    catch (RuntimeException exception) {
                        LOGGER.error("Failed to place gravestone at {}", origin, exception);
                    }
                }
                z += 4;
            }
            x += 4;
        }
    }

    /**
     * Keeps new gravestones off ritual spots of players currently in the level: within 6 blocks of
     * a player's chest (36 squared) or 3 blocks of their marked grave (9 squared).
     */
    private static boolean isProtectedGraveRitualArea(ServerLevel level, BlockPos graveOrigin) {
        for (ServerPlayer player : level.m_6907_()) {
            BlockPos marked;
            BlockPos chest = PlayerHorrorData.graveRitualChest(player);
            if (chest != null && chest.m_123331_(graveOrigin) <= 36.0) {
                return true;
            }
            if ((marked = PlayerHorrorData.graveRitualGrave(player)) == null || !(marked.m_123331_(graveOrigin) <= 9.0)) continue;
            return true;
        }
        return false;
    }

    /**
     * The garden house is placed once, gated by the saved flag and m_46805_ at its origin. The
     * corrupted house has no saved flag; its only guard is the m_60795_ test on its origin block,
     * so it is placed again whenever that block passes. The memory-landmark flag is set without
     * any block changes in this method.
     */
    public static void ensureGardenStructures(ServerLevel level) {
        GardenGenerationData data = GardenGenerationData.get(level);
        if (!data.structuresPlaced() && level.m_46805_(GARDEN_HOUSE_POS)) {
            placeTemplate(level, level.m_215082_().m_230359_(GARDEN_HOUSE), GARDEN_HOUSE_POS, "garden house");
            data.markStructuresPlaced();
        }
        if (level.m_46805_(CORRUPTED_HOUSE_POS) && level.m_8055_(CORRUPTED_HOUSE_POS).m_60795_()) {
            placeTemplate(level, level.m_215082_().m_230359_(CORRUPTED_HOUSE), CORRUPTED_HOUSE_POS, "corrupted garden house");
        }
        if (!data.memoryLandmarkRemoved()) {
            data.markMemoryLandmarkRemoved();
        }
    }

    /**
     * Rectangle x -4..5, z 16..73: 10 by 58 columns, each rewritten from y 1 to y 8.
     */
    private static void clearGardenMemoryLandmarks(ServerLevel level) {
        clearGardenArea(level, -4, 16, 5, 73);
    }

    /**
     * Rewrites each column from y 1 to y 8: y 1 gets f_50493_, y 2 (the garden surface) gets
     * f_50440_, and y 3 to y 8 get f_50016_.
     */
    private static void clearGardenArea(ServerLevel level, int minX, int minZ, int maxX, int maxZ) {
        int x = minX;
        while (x <= maxX) {
            int z = minZ;
            while (z <= maxZ) {
                int y = 1;
                while (y <= 8) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (y < 2) {
                        level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 2);
                    } else if (y == 2) {
                        level.m_7731_(pos, Blocks.f_50440_.m_49966_(), 2);
                    } else {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                    ++y;
                }
                ++z;
            }
            ++x;
        }
    }

    /**
     * One chunk per call over all players, searching up to radius 3 (a 7 by 7 area, 49 chunks)
     * around each player.
     */
    public static void generateOneNearbyGardenChunk(ServerLevel level) {
        GardenGenerationData data = GardenGenerationData.get(level);
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos center = player.m_146902_();
            int radius = 0;
            while (radius <= 3) {
                int z = -radius;
                while (z <= radius) {
                    int x = -radius;
                    while (x <= radius) {
                        ChunkPos chunk;
                        if (Math.max(Math.abs(x), Math.abs(z)) == radius && !data.isFlowered(chunk = new ChunkPos(center.f_45578_ + x, center.f_45579_ + z)) && level.m_7232_(chunk.f_45578_, chunk.f_45579_)) {
                            flowerChunk(level, chunk);
                            data.markFlowered(chunk);
                            return;
                        }
                        ++x;
                    }
                    ++z;
                }
                ++radius;
            }
        }
    }

    /**
     * Paths are laid first on purpose: they swap the y 2 surface on path columns for f_50652_, so
     * the later f_50440_ check keeps flowers off the paths. Each column rolls the seeded Random
     * and about 18% (nextFloat at most 0.18) try a flower at y 3. A column only gets one if it is
     * outside both house boxes (grown by 3), the spot passes m_60795_, the block below is f_50440_
     * and m_60710_ allows it.
     */
    private static void flowerChunk(ServerLevel level, ChunkPos chunk) {
        layGardenPaths(level, chunk);
        StructureTemplate normal = level.m_215082_().m_230359_(GARDEN_HOUSE);
        StructureTemplate corrupted = level.m_215082_().m_230359_(CORRUPTED_HOUSE);
        AABB normalBox = structureBox(GARDEN_HOUSE_POS, normal.m_163801_()).m_82400_(3.0);
        AABB corruptedBox = structureBox(CORRUPTED_HOUSE_POS, corrupted.m_163801_()).m_82400_(3.0);
        List<BlockState> flowers = List.of(Blocks.f_50112_.m_49966_(), Blocks.f_50111_.m_49966_(), Blocks.f_50115_.m_49966_(), Blocks.f_50120_.m_49966_(), Blocks.f_50121_.m_49966_(), Blocks.f_50114_.m_49966_(), Blocks.f_50116_.m_49966_(), Blocks.f_50119_.m_49966_());
        Random decorationRandom = new Random(level.m_7328_() ^ chunk.m_45588_() ^ 0x64a2d3L);
        int x = chunk.m_45604_();
        while (x <= chunk.m_45608_()) {
            int z = chunk.m_45605_();
            while (z <= chunk.m_45609_()) {
                if (!(decorationRandom.nextFloat() > 0.18f)) {
                    BlockPos pos = new BlockPos(x, 3, z);
                    if (!normalBox.m_82393_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5) && !corruptedBox.m_82393_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5) && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_)) {
                        BlockState flower = flowers.get(decorationRandom.nextInt(flowers.size()));
                        if (flower.m_60710_(level, pos)) {
                            level.m_7731_(pos, flower, 2);
                        }
                    }
                }
                ++z;
            }
            ++x;
        }
    }

    /**
     * Paths follow every x or z that is a multiple of 16, i.e. each chunk's lowest row and column,
     * giving 31 path columns per chunk. Columns inside the house boxes (grown by 2) are left as
     * they are, and a block above a path that fails m_60795_ is removed.
     */
    private static void layGardenPaths(ServerLevel level, ChunkPos chunk) {
        StructureTemplate normal = level.m_215082_().m_230359_(GARDEN_HOUSE);
        StructureTemplate corrupted = level.m_215082_().m_230359_(CORRUPTED_HOUSE);
        AABB normalBox = structureBox(GARDEN_HOUSE_POS, normal.m_163801_()).m_82400_(2.0);
        AABB corruptedBox = structureBox(CORRUPTED_HOUSE_POS, corrupted.m_163801_()).m_82400_(2.0);
        int x = chunk.m_45604_();
        while (x <= chunk.m_45608_()) {
            int z = chunk.m_45605_();
            while (z <= chunk.m_45609_()) {
                boolean path = Math.floorMod(x, 16) == 0 || Math.floorMod(z, 16) == 0;
                if (path) {
                    BlockPos surface = new BlockPos(x, GARDEN_SURFACE_Y, z);
                    if (!normalBox.m_82393_(x + 0.5, 2.0, z + 0.5) && !corruptedBox.m_82393_(x + 0.5, 2.0, z + 0.5)) {
                        level.m_7731_(surface, Blocks.f_50652_.m_49966_(), 2);
                        if (!level.m_8055_(surface.m_7494_()).m_60795_()) {
                            level.m_7471_(surface.m_7494_(), false);
                        }
                    }
                }
                ++z;
            }
            ++x;
        }
    }

    /**
     * Works only in the garden level and returns true at once if a memorial is already recorded.
     * It tries 9 radii from 20 to 64 at 24 angles each (15 degrees apart, from a random start), so
     * 216 candidates. Each candidate is centred on the ring point at y 2, with both corner chunks
     * loaded before checking. The first area that passes and places successfully is recorded; the
     * area is cleared before placement, so a failed try leaves that ground altered.
     */
    public static boolean placeGardenMemorialNearPlayer(ServerLevel level, ServerPlayer player) {
        if (level.m_46472_() != GARDEN) {
            return false;
        }
        GardenGenerationData data = GardenGenerationData.get(level);
        if (data.memorialPlaced()) {
            return true;
        }
        StructureTemplate memorial = level.m_215082_().m_230359_(MEMORIAL);
        Vec3i size = memorial.m_163801_();
        if (size.m_123341_() <= 0 || size.m_123342_() <= 0 || size.m_123343_() <= 0) {
            LOGGER.error("Garden memorial template is empty or missing");
            return false;
        }
        int[] radii = new int[]{20, 24, 28, 32, 36, 40, 48, 56, 64};
        double startingAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        int radius = 0;
        while (radius < radii.length) {
            int step = 0;
            while (step < 24) {
                double angle = startingAngle + Math.PI * 2 * step / 24.0;
                int centerX = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * radii[radius]);
                int centerZ = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * radii[radius]);
                int originX = centerX - size.m_123341_() / 2;
                int originZ = centerZ - size.m_123343_() / 2;
                BlockPos origin = new BlockPos(originX, 2, originZ);
                level.m_46745_(origin);
                level.m_46745_(origin.m_7918_(size.m_123341_() - 1, 0, size.m_123343_() - 1));
                if (isGardenMemorialAreaUsable(level, origin, size, player)) {
                    prepareGardenMemorialArea(level, origin, size);
                    boolean placed = false;
                    try {
                        placed = memorial.m_230328_(level, origin, origin, memorialPlacementSettings(), level.f_46441_, 2);
                    }
                    catch (RuntimeException exception) {
                        LOGGER.error("Failed to place garden memorial at {}", origin, exception);
                    }
                    if (placed) {
                        data.markMemorialPlaced();
                        LOGGER.info("Placed Garden memorial at {}", origin);
                        return true;
                    }
                }
                ++step;
            }
            ++radius;
        }
        LOGGER.warn("Could not find a usable Garden memorial position near {}", player.m_20183_());
        return false;
    }

    /**
     * Rejects the candidate, grown by one block, if it meets either house box grown by 4, or if it
     * grown by 3 more contains the player's position. It also rejects any live ServerPlayer other
     * than this player inside it. Every ground block under the footprint (y one below the origin)
     * must fail both m_60795_ and the fluid's m_76170_ test.
     */
    private static boolean isGardenMemorialAreaUsable(ServerLevel level, BlockPos origin, Vec3i size, ServerPlayer player) {
        AABB candidate = structureBox(origin, size).m_82400_(1.0);
        StructureTemplate normal = level.m_215082_().m_230359_(GARDEN_HOUSE);
        StructureTemplate corrupted = level.m_215082_().m_230359_(CORRUPTED_HOUSE);
        if (candidate.m_82381_(structureBox(GARDEN_HOUSE_POS, normal.m_163801_()).m_82400_(4.0)) || candidate.m_82381_(structureBox(CORRUPTED_HOUSE_POS, corrupted.m_163801_()).m_82400_(4.0))) {
            return false;
        }
        if (candidate.m_82400_(3.0).m_82390_(player.m_20182_())) {
            return false;
        }
        if (!level.m_6443_(Entity.class, candidate, entity -> entity.m_6084_() && entity != player && entity instanceof ServerPlayer).isEmpty()) {
            return false;
        }
        int x = origin.m_123341_();
        while (x < origin.m_123341_() + size.m_123341_()) {
            int z = origin.m_123343_();
            while (z < origin.m_123343_() + size.m_123343_()) {
                BlockPos groundPos = new BlockPos(x, origin.m_123342_() - 1, z);
                BlockState ground = level.m_8055_(groundPos);
                if (ground.m_60795_() || ground.m_60819_().m_76170_()) {
                    return false;
                }
                ++z;
            }
            ++x;
        }
        return true;
    }

    /**
     * Puts f_50440_ under every footprint column, then removes each block in the template volume
     * that fails m_60795_ and is not f_50375_.
     */
    private static void prepareGardenMemorialArea(ServerLevel level, BlockPos origin, Vec3i size) {
        int x = origin.m_123341_();
        while (x < origin.m_123341_() + size.m_123341_()) {
            int z = origin.m_123343_();
            while (z < origin.m_123343_() + size.m_123343_()) {
                BlockPos pos;
                BlockState state;
                BlockPos groundPos = new BlockPos(x, origin.m_123342_() - 1, z);
                level.m_7731_(groundPos, Blocks.f_50440_.m_49966_(), 2);
                int y = origin.m_123342_();
                while (y < origin.m_123342_() + size.m_123342_()) {
                    state = level.m_8055_(pos = new BlockPos(x, y, z));
                    if (!state.m_60795_() && !state.m_60713_(Blocks.f_50375_)) {
                        level.m_7471_(pos, false);
                    }
                    ++y;
                }
                ++z;
            }
            ++x;
        }
    }

    /**
     * Shares the structuresPlaced flag with this level's garden data and waits until the base
     * origin passes m_46805_, so an early call just returns and a later one places it.
     */
    public static void ensureCorruptedGardenStructure(ServerLevel level) {
        GardenGenerationData data = GardenGenerationData.get(level);
        if (data.structuresPlaced()) {
            return;
        }
        if (!level.m_46805_(CORRUPTED_BASE_POS)) {
            return;
        }
        placeTemplate(level, level.m_215082_().m_230359_(CORRUPTED_BASE), CORRUPTED_BASE_POS, "corrupted garden base");
        data.markStructuresPlaced();
    }

    /**
     * One chunk per call over all players, searching the 3 by 3 area around each.
     */
    public static void generateOneNearbyCorruptedGardenChunk(ServerLevel level) {
        GardenGenerationData data = GardenGenerationData.get(level);
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos center = player.m_146902_();
            int radius = 0;
            while (radius <= 1) {
                int z = -radius;
                while (z <= radius) {
                    int x = -radius;
                    while (x <= radius) {
                        ChunkPos chunk;
                        if (Math.max(Math.abs(x), Math.abs(z)) == radius && !data.isFlowered(chunk = new ChunkPos(center.f_45578_ + x, center.f_45579_ + z)) && level.m_7232_(chunk.f_45578_, chunk.f_45579_)) {
                            corruptGardenChunk(level, chunk);
                            data.markFlowered(chunk);
                            return;
                        }
                        ++x;
                    }
                    ++z;
                }
                ++radius;
            }
        }
    }

    /**
     * Path columns (the same 16-block grid as layGardenPaths) outside the base box grown by 3 get
     * f_50079_ at the surface, with a block above removed if it fails m_60795_. Every other
     * column, including path columns inside the box, rolls the seeded Random, so random values are
     * drawn only there. About 14% of those try an f_50070_ at y 3 where the surface is f_50195_
     * and the spot is free.
     */
    private static void corruptGardenChunk(ServerLevel level, ChunkPos chunk) {
        StructureTemplate base = level.m_215082_().m_230359_(CORRUPTED_BASE);
        AABB baseBox = structureBox(CORRUPTED_BASE_POS, base.m_163801_()).m_82400_(3.0);
        Random random = new Random(level.m_7328_() ^ chunk.m_45588_() ^ 0xbad64d3eL);
        int x = chunk.m_45604_();
        while (x <= chunk.m_45608_()) {
            int z = chunk.m_45605_();
            while (z <= chunk.m_45609_()) {
                BlockPos surface = new BlockPos(x, CORRUPTED_GARDEN_SURFACE_Y, z);
                boolean path = Math.floorMod(x, 16) == 0 || Math.floorMod(z, 16) == 0;
                if (!(!path || baseBox.m_82393_(x + 0.5, 2.0, z + 0.5))) {
                    level.m_7731_(surface, Blocks.f_50079_.m_49966_(), 2);
                    if (!level.m_8055_(surface.m_7494_()).m_60795_()) {
                        level.m_7471_(surface.m_7494_(), false);
                    }
                } else if (!(random.nextFloat() > 0.14f)) {
                    BlockPos flowerPos = surface.m_7494_();
                    if (!(baseBox.m_82393_(flowerPos.m_123341_() + 0.5, flowerPos.m_123342_(), flowerPos.m_123343_() + 0.5) || !level.m_8055_(flowerPos).m_60795_() || !level.m_8055_(surface).m_60713_(Blocks.f_50195_))) {
                        BlockState rose = Blocks.f_50070_.m_49966_();
                        if (rose.m_60710_(level, flowerPos)) {
                            level.m_7731_(flowerPos, rose, 2);
                        }
                    }
                }
                ++z;
            }
            ++x;
        }
    }

    /**
     * Box from the origin corner to origin plus size, used by every overlap test in this class.
     */
    private static AABB structureBox(BlockPos origin, Vec3i size) {
        return new AABB(origin, origin.m_7918_(size.m_123341_(), size.m_123342_(), size.m_123343_()));
    }

    /**
     * Both settings use no mirror and no rotation and differ only in the m_74392_ flag: true here
     * for templates and gravestones, false for the memorial and the creation house.
     */
    private static StructurePlaceSettings placementSettings() {
        return new StructurePlaceSettings().m_74377_(Mirror.NONE).m_74379_(Rotation.NONE).m_74392_(true);
    }

    private static StructurePlaceSettings memorialPlacementSettings() {
        return new StructurePlaceSettings().m_74377_(Mirror.NONE).m_74379_(Rotation.NONE).m_74392_(false);
    }

    /**
     * Failures are logged and swallowed so a missing or broken template does not stop the caller;
     * SLF4J takes the trailing exception in the array as the error to log.
     */
    private static void placeTemplate(ServerLevel level, StructureTemplate template, BlockPos origin, String name) {
        try {
            template.m_230328_(level, origin, origin, placementSettings(), level.f_46441_, 2);
        }
        catch (RuntimeException exception) {
            LOGGER.error("Failed to place {} at {}", new Object[]{name, origin, exception});
        }
    }

    /**
     * Replaces only the first slot holding an accursed book with a named withered copy and stops
     * there; any further copies stay as they were.
     */
    private static void transformAccursedBook(ServerPlayer player) {
        int i = 0;
        while (i < player.m_150109_().m_6643_()) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_150930_(ModBlocks.ACCURSED_BOOK.get())) {
                ++i;
                continue;
            }
            ItemStack withered = new ItemStack(ModBlocks.WITHERED_ACCURSED_BOOK.get());
            withered.m_41714_(Component.m_237113_("Withered Accursed Book").m_130944_(new ChatFormatting[]{ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD}));
            player.m_150109_().m_6836_(i, withered);
            player.m_150109_().m_6596_();
            return;
        }
    }

    /**
     * Uses key "collector", so the book is given at most once per player.
     */
    public static void giveCollectorBookAfterGrave(ServerPlayer player) {
        giveC4rlLoreBook(player, "collector", "The Collector \u2014 by C4rl", "Written by C4rl", "The Void is not empty. It is complete.", "Everything outside it is misplaced.", "I do not steal. I return.");
    }

    /**
     * Skips players whose read flag for key is set. Otherwise it builds a written book with title,
     * author "C4rl", generation 0 and one JSON text component per page from Component.Serializer.
     * If m_36054_ cannot add the book, m_36176_ is used instead. The read flag is set in both
     * cases, so each key is given at most once.
     */
    private static void giveC4rlLoreBook(ServerPlayer player, String key, String title, String ... pages) {
        if (PlayerHorrorData.c4rlLoreRead(player, key)) {
            return;
        }
        ItemStack book = new ItemStack(Items.f_42615_);
        book.m_41784_().m_128359_("title", title);
        book.m_41784_().m_128359_("author", "C4rl");
        book.m_41784_().m_128405_("generation", 0);
        ListTag pageList = new ListTag();
        for (String page : pages) {
            pageList.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(page))));
        }
        book.m_41784_().m_128365_("pages", pageList);
        if (!player.m_150109_().m_36054_(book)) {
            player.m_36176_(book, false);
        }
        PlayerHorrorData.setC4rlLoreRead(player, key);
    }

    private LostHopeDimensions() {
    }
}
