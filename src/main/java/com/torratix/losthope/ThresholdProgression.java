/*
 * Drives a quest chain around a key item: once a player carries the key, tickOverworld builds a
 * locked house near them and points toward its door, and clicking that door with the key in hand
 * moves the player into the Threshold through sendToThreshold. In the Threshold,
 * ensureThresholdStructure builds or repairs a fixed row of rooms laid out along the Z axis,
 * handleInteraction turns clicks near three seal blocks into bits of a per-player mask, and
 * tickThreshold shows progress and plays ambient sounds. When the mask holds all three bits the
 * final portal is revealed, and completeThreshold marks the player done and sends them on.
 * Per-player state (door position, seal mask, entry time, return position, completion flag) goes
 * through PlayerHorrorData; the only state kept here is the per-level set of Threshold levels
 * built since load.
 */
package com.torratix.losthope;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class ThresholdProgression {
    // Levels whose Threshold structure has already been built since load.
    private static final Set<ServerLevel> THRESHOLD_READY =
        Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Floor layer of every Threshold room; buildRoom lays floors at this Y, so spawn, seals and
     * portal all stand one block above it at y 4.
     */
    private static final int SURFACE_Y = 3;
    /**
     * Lies inside the entry house (x -8..8, z -4..15); sendToThreshold adds 0.5 to X and Z so the
     * player lands on the block centre.
     */
    private static final BlockPos SPAWN = new BlockPos(0, SURFACE_Y + 1, 3);
    /**
     * Each side seal sits at the centre of its room: the book room spans x -27..-17 and z 57..69,
     * whose centre is (-22, 63).
     */
    private static final BlockPos BOOK_SEAL = new BlockPos(-22, SURFACE_Y + 1, 63);
    private static final BlockPos VILLAGER_SEAL = new BlockPos(22, SURFACE_Y + 1, 63);
    /**
     * Not the key room's centre: (77 + 94) / 2 = 85, so this seal stands on the far edge row of
     * that room's 5×5 platform, which spans z 83..87.
     */
    private static final BlockPos KEY_SEAL = new BlockPos(0, SURFACE_Y + 1, 87);
    /**
     * The portal is two blocks tall (this position and the one above) and stands at z 111, one
     * block in front of the frame that buildFinalDoorRoom builds at z 112.
     */
    private static final BlockPos FINAL_PORTAL = new BlockPos(0, SURFACE_Y + 1, 111);

    /**
     * One bit per seal, ORed into the player's mask, so the mask ranges 0..7, ALL_SEALS is 7 and
     * Integer.bitCount gives the number of awakened seals.
     */
    private static final int BOOK_BIT = 1;
    private static final int VILLAGER_BIT = 2;
    private static final int KEY_BIT = 4;
    private static final int ALL_SEALS = BOOK_BIT | VILLAGER_BIT | KEY_BIT;

    /**
     * Walks every slot index up to the reported size and stops at the first matching stack, so a
     * key kept anywhere in the container counts, not just one in hand.
     */
    public static boolean hasMysteriousKey(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModBlocks.MYSTERIOUS_KEY.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the two hand stacks count here: the direction hint and opening the door need the key in
     * hand, while owning it elsewhere only triggers house generation.
     */
    private static boolean isHoldingMysteriousKey(ServerPlayer player) {
        return player.m_21205_().m_150930_(ModBlocks.MYSTERIOUS_KEY.get())
            || player.m_21206_().m_150930_(ModBlocks.MYSTERIOUS_KEY.get());
    }

    /**
     * Box example: door at (100, 70, 200) gives x 94..106, z 200..210, y 69..75, the same 13×11
     * footprint generateLockedHouse builds from one block below the door up to the roof layer.
     * Returns false outside that dimension or before any house exists.
     */
    public static boolean isLockedHouseBlock(ServerPlayer player, BlockPos pos) {
        if (player.m_284548_().m_46472_() != Level.f_46428_) {
            return false;
        }
        BlockPos door = PlayerHorrorData.lockedHouseDoor(player);
        if (door == null) {
            return false;
        }

        return pos.m_123341_() >= door.m_123341_() - 6 && pos.m_123341_() <= door.m_123341_() + 6
            && pos.m_123343_() >= door.m_123343_() && pos.m_123343_() <= door.m_123343_() + 10
            && pos.m_123342_() >= door.m_123342_() - 1 && pos.m_123342_() <= door.m_123342_() + 5;
    }

    /**
     * The house is generated lazily the first time the key is found and no door is stored; a null
     * result leaves nothing stored, so the search runs again on the next call.
     */
    public static void tickOverworld(ServerLevel level, ServerPlayer player) {
        if (!hasMysteriousKey(player)) {
            return;
        }

        BlockPos door = PlayerHorrorData.lockedHouseDoor(player);
        if (door == null) {
            door = generateLockedHouse(level, player);
            if (door == null) {
                return;
            }
            PlayerHorrorData.setLockedHouseDoor(player, door);
            player.m_5661_(Component.m_237113_("The key turns cold.")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), true);
            player.m_6330_(SoundEvents.f_12376_, SoundSource.AMBIENT, 1.0F, 0.55F);
        }

        if (!isHoldingMysteriousKey(player)) {
            return;
        }

        // Distance is floored after the square root: a door 30 blocks east and 40 south at the
        // same height gives sqrt(2500) = 50, and cardinalDirection answers "south" because |40| >
        // |30|.
        int blocks = Mth.m_14107_(Math.sqrt(player.m_20183_().m_123331_(door)));
        String direction = cardinalDirection(player.m_20183_(), door);
        player.m_5661_(Component.m_237113_("The key pulls " + direction + " \u2014 " + blocks + " blocks")
            .m_130940_(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * Returns true whenever the click is consumed, even when nothing opens, and false for clicks
     * this class does not handle.
     */
    public static boolean handleInteraction(ServerPlayer player, BlockPos clicked, InteractionHand hand) {
        if (player.m_284548_().m_46472_() == Level.f_46428_) {
            BlockPos door = PlayerHorrorData.lockedHouseDoor(player);
            // The door is two blocks tall, so both the stored lower position and the block above
            // it count as the door.
            if (door == null || (!clicked.equals(door) && !clicked.equals(door.m_7494_()))) {
                return false;
            }
            if (!isHoldingMysteriousKey(player)) {
                player.m_5661_(Component.m_237113_("There is no handle.")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
                player.m_6330_(SoundEvents.f_12055_, SoundSource.BLOCKS, 0.7F, 0.55F);
                return true;
            }
            player.m_6330_(SoundEvents.f_12056_, SoundSource.BLOCKS, 1.2F, 0.45F);
            sendToThreshold(player);
            return true;
        }

        if (player.m_284548_().m_46472_() != LostHopeDimensions.THRESHOLD) {
            return false;
        }

        // Rebuilding first ensures the seal blocks exist at their fixed positions before the click
        // is matched against them.
        ensureThresholdStructure(player.m_284548_());

        int bit = 0;
        String reveal = null;
        // near allows ±1 on X and Z and ±2 on Y; the seals are at least 22 blocks apart, so at
        // most one branch can match.
        if (near(clicked, BOOK_SEAL, 1)) {
            bit = BOOK_BIT;
            reveal = "The book was waiting before the Grave had a name.";
        } else if (near(clicked, VILLAGER_SEAL, 1)) {
            bit = VILLAGER_BIT;
            reveal = "The Strange Villager knew what the book would become.";
        } else if (near(clicked, KEY_SEAL, 1)) {
            bit = KEY_BIT;
            reveal = "The key did not open the house. It marked you as invited.";
        }

        if (bit == 0) {
            return false;
        }

        // A repeat click on an awakened seal is consumed with a message and leaves the mask and
        // sounds unchanged.
        int oldMask = PlayerHorrorData.thresholdSealMask(player);
        if ((oldMask & bit) != 0) {
            player.m_5661_(Component.m_237113_("This seal already knows you.")
                .m_130940_(ChatFormatting.DARK_GRAY), true);
            return true;
        }

        int newMask = oldMask | bit;
        PlayerHorrorData.setThresholdSealMask(player, newMask);
        player.m_213846_(Component.m_237113_(reveal)
            .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        // The pitch rises with progress: one seal gives 0.70, two give 0.78, three give 0.86.
        player.m_6330_(SoundEvents.f_12376_, SoundSource.BLOCKS, 1.2F,
            0.62F + Integer.bitCount(newMask) * 0.08F);

        // Only the click that brings the mask to 7 reveals the portal here; tickThreshold keeps
        // revealing it afterwards for players already at 7.
        if (newMask == ALL_SEALS) {
            revealFinalPortal(player.m_284548_());
            player.m_5661_(Component.m_237113_("THE WAY TO THE COLLECTOR IS OPEN")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
            player.m_213846_(Component.m_237113_("THE WAY TO THE COLLECTOR IS OPEN")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            player.m_6330_(SoundEvents.f_215771_, SoundSource.AMBIENT, 0.8F, 0.55F);
        } else {
            player.m_5661_(Component.m_237113_("Seals awakened: " + Integer.bitCount(newMask) + "/3")
                .m_130940_(ChatFormatting.GRAY), true);
        }
        return true;
    }

    public static void tickThreshold(ServerLevel level) {
        ensureThresholdStructure(level);
        // Pins this level's time value at 18000 whenever it differs.
        if (level.m_46468_() != 18_000L) {
            level.m_8615_(18_000L);
        }

        long now = level.m_46467_();
        for (ServerPlayer player : level.m_6907_()) {
            // Zero is treated as "not set"; sendToThreshold normally stores the entry time, and
            // this covers players who arrive by another route.
            if (PlayerHorrorData.dimensionEnteredAt(player) == 0L) {
                PlayerHorrorData.setDimensionEnteredAt(player, now);
            }

            int mask = PlayerHorrorData.thresholdSealMask(player);
            if (mask == ALL_SEALS) {
                // Runs on every call for each completed player, so the portal returns after
                // ensureThresholdStructure re-blocks it during a rebuild.
                revealFinalPortal(level);
                // The progress line is refreshed only when the time value is a multiple of 20.
                if (now % 20L == 0L) {
                    int distance = Mth.m_14107_(Math.sqrt(player.m_20183_().m_123331_(FINAL_PORTAL)));
                    player.m_5661_(Component.m_237113_("The final door | " + distance + (distance == 1 ? " block" : " blocks"))
                        .m_130940_(ChatFormatting.DARK_PURPLE), true);
                }
            } else if (now % 20L == 0L) {
                // The mask is not ALL_SEALS on this branch, so at least one seal is still open and
                // nearestUnawakenedSeal returns a real target.
                BlockPos target = nearestUnawakenedSeal(player, mask);
                int distance = Mth.m_14107_(Math.sqrt(player.m_20183_().m_123331_(target)));
                player.m_5661_(Component.m_237113_("Seals awakened: " + Integer.bitCount(mask)
                    + "/3 | " + distance + (distance == 1 ? " block" : " blocks"))
                    .m_130940_(ChatFormatting.GRAY), true);
            }

            // Every 120 time units there is a 42% chance of a sound four blocks from the player on
            // the side opposite the facing direction; every 240 there is a 35% chance of a second
            // sound at the player. Random draws are made separately for each player.
            if (now % 120L == 0L && level.f_46441_.m_188501_() < 0.42F) {
                BlockPos behind = player.m_20183_().m_5484_(player.m_6350_().m_122424_(), 4);
                level.m_5594_(null, behind, SoundEvents.f_12055_, SoundSource.AMBIENT, 0.75F,
                    0.45F + level.f_46441_.m_188501_() * 0.2F);
            }
            if (now % 240L == 0L && level.f_46441_.m_188501_() < 0.35F) {
                player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 0.8F,
                    0.58F + level.f_46441_.m_188501_() * 0.18F);
            }
        }
    }

    /**
     * Exit depends only on all three bits being set, not on where the player stands.
     */
    public static boolean canExitThreshold(ServerPlayer player) {
        return PlayerHorrorData.thresholdSealMask(player) == ALL_SEALS;
    }

    /**
     * Order: set the completion flag, grant the mark if the player has none, then move the player.
     */
    public static void completeThreshold(ServerPlayer player) {
        if (!canExitThreshold(player)) {
            player.m_5661_(Component.m_237113_("The door does not recognize you.")
                .m_130940_(ChatFormatting.DARK_GRAY), true);
            return;
        }
        PlayerHorrorData.setThresholdCompleted(player, true);
        if (!hasCollectorsMark(player)) {
            ItemStack mark = new ItemStack(ModBlocks.COLLECTORS_MARK.get());
            // If adding to the inventory returns false, the mark is passed to the second call
            // instead, so it is still handed over.
            if (!player.m_150109_().m_36054_(mark)) {
                player.m_36176_(mark, false);
            }
        }
        LostHopeDimensions.sendToWhiteHaven(player);
        player.m_213846_(Component.m_237113_("The final choice is waiting.")
            .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD));
    }

    /**
     * Scans the slots first, then also checks both hand stacks directly.
     */
    private static boolean hasCollectorsMark(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModBlocks.COLLECTORS_MARK.get())) {
                return true;
            }
        }
        return player.m_21205_().m_150930_(ModBlocks.COLLECTORS_MARK.get())
            || player.m_21206_().m_150930_(ModBlocks.COLLECTORS_MARK.get());
    }

    /**
     * Bails out with a message when the server has no Threshold level. Chunk (0, 0) is loaded and
     * the structure ensured before the move, so the player lands inside the built entry house.
     */
    public static void sendToThreshold(ServerPlayer player) {
        ServerLevel destination = player.f_8924_.m_129880_(LostHopeDimensions.THRESHOLD);
        if (destination == null) {
            player.m_213846_(Component.m_237113_("The Threshold is missing from this world.")
                .m_130940_(ChatFormatting.RED));
            return;
        }

        // The return position is recorded only when leaving from the Level.f_46428_ dimension, so
        // entering from anywhere else keeps the earlier value.
        if (player.m_284548_().m_46472_() == Level.f_46428_) {
            PlayerHorrorData.setReturnPosition(player, player.m_20183_());
        }
        PlayerHorrorData.setDimensionEnteredAt(player, destination.m_46467_());
        destination.m_6325_(0, 0);
        ensureThresholdStructure(destination);
        player.m_8999_(destination, SPAWN.m_123341_() + 0.5, SPAWN.m_123342_(), SPAWN.m_123343_() + 0.5, 0.0F, 0.0F);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        // Effect lasts 45 ticks at amplifier 0, with the ambient and visible flags false and the
        // icon flag true.
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0, false, false, true));
        player.m_5661_(Component.m_237113_("YOU HAVE BEEN EXPECTED")
            .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
    }

    public static void ensureThresholdStructure(ServerLevel level) {
        // The centre cell is tested one block higher than the side cells because decorateThreshold
        // puts carpet on the floor layer at x = 0.
        boolean hallwayAccessible = level.m_8055_(new BlockPos(0, SURFACE_Y + 2, 63)).m_60795_()
            && level.m_8055_(new BlockPos(-2, SURFACE_Y + 1, 63)).m_60795_()
            && level.m_8055_(new BlockPos(2, SURFACE_Y + 1, 63)).m_60795_();
        boolean intact = level.m_8055_(BOOK_SEAL).m_60713_(Blocks.f_244299_)
            && level.m_8055_(VILLAGER_SEAL).m_60713_(Blocks.f_50680_)
            && level.m_8055_(KEY_SEAL).m_60713_(Blocks.f_50729_);
        // Both checks are taken before this repair, so damage repaired on this call still forces a
        // rebuild. The repair itself runs on every call, even when no rebuild follows.
        repairThresholdAccess(level);
        // A full rebuild happens when the level has not been built since load, a seal block was
        // replaced, or the hall route was blocked.
        if (THRESHOLD_READY.contains(level) && intact && hallwayAccessible) {
            return;
        }

        THRESHOLD_READY.add(level);
        // Loads chunks x -2..2 and z -1..7 (blocks x -32..47, z -16..127), which covers every room
        // from z -4 to z 116.
        for (int chunkX = -2; chunkX <= 2; chunkX++) {
            for (int chunkZ = -1; chunkZ <= 7; chunkZ++) {
                level.m_6325_(chunkX, chunkZ);
            }
        }

        // buildRoom overwrites its whole box, so rooms built later cut into earlier ones where
        // they overlap; doorways are carved only after all rooms exist, and the seals are placed
        // last so no carving removes them.
        buildEntryHouse(level);
        buildCorridor(level, -2, 2, 14, 50);
        buildHallOfDoors(level);
        buildSealRoom(level, -27, -17, 57, 69);
        buildSealRoom(level, 17, 27, 57, 69);
        buildSealRoom(level, -6, 6, 77, 94);
        buildCorridor(level, -2, 2, 74, 79);
        buildCorridor(level, -2, 2, 93, 112);
        buildFinalDoorRoom(level);

        // Each doorway spans two Z values to break through two touching walls: z 14..15 covers the
        // corridor's end wall at 14 and the entry house wall at 15.
        carveDoorway(level, -1, 1, 14, 15);
        carveDoorway(level, -1, 1, 49, 50);
        carveSideDoorway(level, -18, -17, 62, 64);
        carveSideDoorway(level, 17, 18, 62, 64);
        carveDoorway(level, -1, 1, 76, 77);
        carveDoorway(level, -1, 1, 93, 94);
        carveDoorway(level, -1, 1, 108, 109);
        clearHallwayRoute(level);
        repairThresholdAccess(level);
        decorateThreshold(level);

        level.m_7731_(BOOK_SEAL, Blocks.f_244299_.m_49966_(), 3);
        level.m_7731_(VILLAGER_SEAL, Blocks.f_50680_.m_49966_(), 3);
        level.m_7731_(KEY_SEAL, Blocks.f_50729_.m_49966_(), 3);
        placeSealLight(level, BOOK_SEAL);
        placeSealLight(level, VILLAGER_SEAL);
        placeSealLight(level, KEY_SEAL);

        // If any player in the level already holds all bits, the portal is revealed; otherwise
        // both portal blocks are filled with the same block used under the seals.
        if (level.m_6907_().stream().anyMatch(ThresholdProgression::canExitThreshold)) {
            revealFinalPortal(level);
        } else {
            level.m_7731_(FINAL_PORTAL, Blocks.f_50723_.m_49966_(), 3);
            level.m_7731_(FINAL_PORTAL.m_7494_(), Blocks.f_50723_.m_49966_(), 3);
        }
    }

    /**
     * A 17×20 room, 7 high, around the spawn point, with single blocks at (±5, 4, 4) and (±5, 4,
     * 10).
     */
    private static void buildEntryHouse(ServerLevel level) {
        buildRoom(level, -8, 8, -4, 15, 7);
        level.m_7731_(new BlockPos(-5, SURFACE_Y + 1, 4), Blocks.f_50086_.m_49966_(), 3);
        level.m_7731_(new BlockPos(5, SURFACE_Y + 1, 4), Blocks.f_50269_.m_49966_(), 3);
        level.m_7731_(new BlockPos(-5, SURFACE_Y + 1, 10), Blocks.f_50091_.m_49966_(), 3);
        level.m_7731_(new BlockPos(5, SURFACE_Y + 1, 10), Blocks.f_50094_.m_49966_(), 3);
    }

    /**
     * Hall spans x -18..18 and z 49..76, 9 high. Door pairs go at z 53, 59, 65 and 71 on x ±17
     * facing inward, and two-high pillars stand at x -14, -7, 0, 7 and 14 on row 63.
     */
    private static void buildHallOfDoors(ServerLevel level) {
        buildRoom(level, -18, 18, 49, 76, 9);
        for (int z = 53; z <= 71; z += 6) {
            placeIronDoor(level, new BlockPos(-17, SURFACE_Y + 1, z), Direction.EAST);
            placeIronDoor(level, new BlockPos(17, SURFACE_Y + 1, z), Direction.WEST);
            level.m_7731_(new BlockPos(-15, SURFACE_Y + 1, z), Blocks.f_50375_.m_49966_(), 2);
            level.m_7731_(new BlockPos(15, SURFACE_Y + 1, z), Blocks.f_50375_.m_49966_(), 2);
        }
        for (int x = -14; x <= 14; x += 7) {
            level.m_7731_(new BlockPos(x, SURFACE_Y + 1, 63), Blocks.f_50740_.m_49966_(), 3);
            level.m_7731_(new BlockPos(x, SURFACE_Y + 2, 63), Blocks.f_50682_.m_49966_(), 3);
        }
    }

    /**
     * Unconditionally clears x -2..2, z 49..77, four blocks high, which removes the x = 0 pillar
     * and opens the hall's end walls at z 49 and z 76.
     */
    private static void clearHallwayRoute(ServerLevel level) {
        for (int x = -2; x <= 2; x++) {
            for (int z = 49; z <= 77; z++) {
                for (int y = SURFACE_Y + 1; y <= SURFACE_Y + 4; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    private static void repairThresholdAccess(ServerLevel level) {
        carveDoorway(level, -1, 1, 14, 15);
        carveDoorway(level, -1, 1, 49, 50);
        // The range is wider than in the initial build: z 76..79 also cuts the end wall at z 79 of
        // the 74..79 corridor, which stands inside the key room.
        carveDoorway(level, -1, 1, 76, 79);
        carveSideDoorway(level, -18, -17, 62, 64);
        carveSideDoorway(level, 17, 18, 62, 64);
        carveDoorway(level, -1, 1, 93, 94);
        carveDoorway(level, -1, 1, 108, 109);

        // Lanes stop at z 85 and resume at z 89, leaving the key seal at z 87 and its surroundings
        // alone.
        carveWalkLane(level, -1, 1, 16, 48);
        carveWalkLane(level, -2, 2, 51, 75);
        carveWalkLane(level, -1, 1, 80, 85);
        carveWalkLane(level, -1, 1, 89, 107);
    }

    // Clears a walkable lane while leaving the seals, the final portal and the carpet and lights
    // of decorateThreshold untouched.
    private static void carveWalkLane(ServerLevel level, int minX, int maxX, int minZ, int maxZ) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Four blocks of headroom (y 4..7), matching the doorways.
                for (int y = SURFACE_Y + 1; y <= SURFACE_Y + 4; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!pos.equals(BOOK_SEAL)
                        && !pos.equals(VILLAGER_SEAL)
                        && !pos.equals(KEY_SEAL)
                        && !pos.equals(FINAL_PORTAL)
                        && !pos.equals(FINAL_PORTAL.m_7494_())
                        && !isDecoration(level.m_8055_(pos))) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    /**
     * Room x -7..7, z 108..116, 8 high. Columns at x ±2 rise through y 4..8 at z 112 and are
     * joined by a top bar at y 8; a level-9 light goes at (0, 7, 110).
     */
    private static void buildFinalDoorRoom(ServerLevel level) {
        buildRoom(level, -7, 7, 108, 116, 8);
        for (int y = SURFACE_Y + 1; y <= SURFACE_Y + 5; y++) {
            level.m_7731_(new BlockPos(-2, y, 112), Blocks.f_50737_.m_49966_(), 3);
            level.m_7731_(new BlockPos(2, y, 112), Blocks.f_50737_.m_49966_(), 3);
        }
        for (int x = -2; x <= 2; x++) {
            level.m_7731_(new BlockPos(x, SURFACE_Y + 5, 112), Blocks.f_50737_.m_49966_(), 3);
        }
        level.m_7731_(new BlockPos(0, SURFACE_Y + 4, 110),
            Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 9), 3);
    }

    // The carpet and light blocks that decorateThreshold places.
    private static boolean isDecoration(BlockState state) {
        return state.m_60713_(Blocks.f_50351_) || state.m_60713_(Blocks.f_152480_);
    }

    /**
     * Carpet goes only where the floor-layer cell at x = 0 is air, so it never replaces seals,
     * walls or pillars. Light blocks at level 5 go every 9 blocks from z 18 to 108 (eleven per
     * side) at x ±2, y 7.
     */
    private static void decorateThreshold(ServerLevel level) {
        BlockState carpet = Blocks.f_50351_.m_49966_();
        for (int z = -1; z <= 109; z++) {
            if (level.m_8055_(new BlockPos(0, SURFACE_Y + 1, z)).m_60795_()) {
                level.m_7731_(new BlockPos(0, SURFACE_Y + 1, z), carpet, 2);
            }
        }
        for (int z = 18; z <= 108; z += 9) {
            level.m_7731_(new BlockPos(-2, SURFACE_Y + 4, z),
                Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 5), 2);
            level.m_7731_(new BlockPos(2, SURFACE_Y + 4, z),
                Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 5), 2);
        }
    }

    private static void buildSealRoom(ServerLevel level, int minX, int maxX, int minZ, int maxZ) {
        buildRoom(level, minX, maxX, minZ, maxZ, 7);
        // Example: the key room, x -6..6 and z 77..94, gives centre (0, 85) through integer
        // division, so its platform covers x -2..2, z 83..87 in the floor layer.
        int centerX = (minX + maxX) / 2;
        int centerZ = (minZ + maxZ) / 2;
        for (int x = centerX - 2; x <= centerX + 2; x++) {
            for (int z = centerZ - 2; z <= centerZ + 2; z++) {
                level.m_7731_(new BlockPos(x, SURFACE_Y, z), Blocks.f_50723_.m_49966_(), 2);
            }
        }
    }

    private static void buildCorridor(ServerLevel level, int minX, int maxX, int minZ, int maxZ) {
        buildRoom(level, minX, maxX, minZ, maxZ, 6);
    }

    /**
     * Every block in the box is overwritten; the floor test comes first, so the floor layer is
     * floor even under the walls, while walls and ceiling share one block and the inside becomes
     * air.
     */
    private static void buildRoom(ServerLevel level, int minX, int maxX, int minZ, int maxZ, int height) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = SURFACE_Y; y <= SURFACE_Y + height; y++) {
                    boolean floor = y == SURFACE_Y;
                    boolean ceiling = y == SURFACE_Y + height;
                    boolean wall = x == minX || x == maxX || z == minZ || z == maxZ;
                    BlockState state = floor
                        ? Blocks.f_50735_.m_49966_()
                        : ceiling || wall ? Blocks.f_50505_.m_49966_() : Blocks.f_50016_.m_49966_();
                    level.m_7731_(new BlockPos(x, y, z), state, 2);
                }
            }
        }
    }

    // The carpet and lights of decorateThreshold stay; they do not block the way.
    private static void carveDoorway(ServerLevel level, int minX, int maxX, int minZ, int maxZ) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = SURFACE_Y + 1; y <= SURFACE_Y + 4; y++) {
                    if (!isDecoration(level.m_8055_(new BlockPos(x, y, z)))) {
                        level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    /**
     * Unlike carveDoorway, it clears without the decoration test.
     */
    private static void carveSideDoorway(ServerLevel level, int minX, int maxX, int minZ, int maxZ) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = SURFACE_Y + 1; y <= SURFACE_Y + 4; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Puts a level-12 light three blocks above the seal and replaces the block under it with the
     * same block as the seal room platforms.
     */
    private static void placeSealLight(ServerLevel level, BlockPos seal) {
        level.m_7731_(seal.m_6630_(3), Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 12), 2);
        level.m_7731_(seal.m_7495_(), Blocks.f_50723_.m_49966_(), 2);
    }

    /**
     * Two blocks of the mod's block fill the portal opening, and a third block goes at y + 2 above
     * it.
     */
    private static void revealFinalPortal(ServerLevel level) {
        level.m_7731_(FINAL_PORTAL, ModBlocks.WHITE_VOID.get().m_49966_(), 3);
        level.m_7731_(FINAL_PORTAL.m_7494_(), ModBlocks.WHITE_VOID.get().m_49966_(), 3);
        level.m_7731_(FINAL_PORTAL.m_6630_(2), Blocks.f_50386_.m_49966_(), 3);
    }

    private static BlockPos generateLockedHouse(ServerLevel level, ServerPlayer player) {
        BlockPos center = findHouseLocation(level, player);
        if (center == null) {
            return null;
        }

        // The floor replaces the surface block itself: the heightmap Y minus one. The origin
        // shifts the centre by −6 on X and −5 on Z, so the door at origin + (6, 1, 0) ends up at
        // the centre's X and Y, five blocks toward negative Z.
        int floorY = center.m_123342_() - 1;
        BlockPos origin = new BlockPos(center.m_123341_() - 6, floorY, center.m_123343_() - 5);

        for (int x = 0; x <= 12; x++) {
            for (int z = 0; z <= 10; z++) {
                BlockPos floor = origin.m_7918_(x, 0, z);
                // Fill air below the floor with supports, up to five blocks deep.
                for (int depth = 1; depth <= 5; depth++) {
                    BlockPos support = floor.m_6625_(depth);
                    if (!level.m_8055_(support).m_60795_()) {
                        break;
                    }
                    level.m_7731_(support, Blocks.f_152589_.m_49966_(), 2);
                }
                // Floor is placed after the supports; then seven layers above are cleared so the
                // house is not filled with terrain.
                level.m_7731_(floor, Blocks.f_152559_.m_49966_(), 2);
                for (int y = 1; y <= 7; y++) {
                    level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }

        // Walls fill y 1..5 on the 13×11 perimeter; the four corner columns use a different block
        // from the rest of the wall.
        for (int x = 0; x <= 12; x++) {
            for (int z = 0; z <= 10; z++) {
                for (int y = 1; y <= 5; y++) {
                    boolean wall = x == 0 || x == 12 || z == 0 || z == 10;
                    if (wall) {
                        BlockState state = x == 0 || x == 12 ? (z == 0 || z == 10
                            ? Blocks.f_50004_.m_49966_()
                            : Blocks.f_50505_.m_49966_())
                            : Blocks.f_50505_.m_49966_();
                        level.m_7731_(origin.m_7918_(x, y, z), state, 2);
                    }
                }
            }
        }
        // The roof at y 6 reaches one block past the walls on every side, 15×13 in all.
        for (int x = -1; x <= 13; x++) {
            for (int z = -1; z <= 11; z++) {
                level.m_7731_(origin.m_7918_(x, 6, z), Blocks.f_152561_.m_49966_(), 2);
            }
        }

        // The door cell and the one above are cleared first, then both door halves are placed
        // facing north.
        BlockPos door = origin.m_7918_(6, 1, 0);
        level.m_7731_(door, Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(door.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
        placeIronDoor(level, door, Direction.NORTH);
        level.m_7731_(origin.m_7918_(6, 3, 1), Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 7), 2);

        // Five path blocks are laid at floor level leading out from the door's north side, each
        // with two blocks of headroom cleared above it.
        for (int z = 1; z <= 5; z++) {
            BlockPos path = door.m_5484_(Direction.NORTH, z).m_7495_();
            level.m_7731_(path, Blocks.f_50734_.m_49966_(), 2);
            level.m_7731_(path.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(path.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
        }
        return door;
    }

    private static BlockPos findHouseLocation(ServerLevel level, ServerPlayer player) {
        // Example: low 16 bits of 16384 give 16384 / 65535 ≈ 0.25 of a turn, about π/2; each
        // player thus starts the search at a fixed angle derived from their UUID.
        double seedAngle = (player.m_20148_().getLeastSignificantBits() & 0xFFFFL) / 65535.0D * Math.PI * 2.0D;
        BlockPos fallback = null;
        // Twenty-four steps of π/12 sweep a full circle, while the distance 96 + (attempt % 7) · 9
        // cycles through 96..150; attempt 10 uses 10 % 7 = 3, giving 123.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = seedAngle + attempt * (Math.PI / 12.0D);
            int distance = 96 + attempt % 7 * 9;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            // The chunk is loaded before the heightmap query so the height reflects real terrain.
            level.m_6325_(x >> 4, z >> 4);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            // The first candidate is kept as the fallback whatever its biome.
            if (fallback == null) {
                fallback = candidate;
            }
            // Matching is by substring of the biome path, so names such as "birch_forest" count; a
            // biome without a key yields "" and is never preferred.
            String biome = level.m_204166_(candidate).m_203543_()
                .map(key -> key.m_135782_().m_135815_()).orElse("");
            boolean preferredBiome = biome.contains("plains") || biome.contains("forest") || biome.contains("desert");
            if (preferredBiome && isHouseAreaUsable(level, candidate)) {
                return candidate;
            }
        }
        // The fallback is returned only if its area also passes the usability test; otherwise the
        // result is null.
        return fallback != null && isHouseAreaUsable(level, fallback) ? fallback : null;
    }

    /**
     * Samples a 5×6 grid (x offsets -6..6 step 3, z offsets -5..5 step 2), 30 points in all. It
     * fails at once if the block under any sampled surface is one of the two listed blocks;
     * otherwise heights 64..68 pass and 64..69 fail the spread limit of 4.
     */
    private static boolean isHouseAreaUsable(ServerLevel level, BlockPos center) {
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int dx = -6; dx <= 6; dx += 3) {
            for (int dz = -5; dz <= 5; dz += 2) {
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.m_123341_() + dx, center.m_123343_() + dz);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                BlockPos floor = new BlockPos(center.m_123341_() + dx, y - 1, center.m_123343_() + dz);
                if (level.m_8055_(floor).m_60713_(Blocks.f_49991_)
                    || level.m_8055_(floor).m_60713_(Blocks.f_49990_)) {
                    return false;
                }
            }
        }
        return maxY - minY <= 4;
    }

    /**
     * Both halves share facing, left hinge and two boolean properties set false; only the half
     * property differs.
     */
    private static void placeIronDoor(ServerLevel level, BlockPos lowerPos, Direction facing) {
        BlockState base = Blocks.f_50166_.m_49966_()
            .m_61124_(BlockStateProperties.f_61374_, facing)
            .m_61124_(BlockStateProperties.f_61394_, DoorHingeSide.LEFT)
            .m_61124_(BlockStateProperties.f_61446_, false)
            .m_61124_(BlockStateProperties.f_61448_, false);
        level.m_7731_(lowerPos, base.m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER), 3);
        level.m_7731_(lowerPos.m_7494_(), base.m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), 3);
    }

    /**
     * The Y tolerance is one more than the radius, so clicks a little above a seal still count.
     */
    private static boolean near(BlockPos a, BlockPos b, int radius) {
        return Math.abs(a.m_123341_() - b.m_123341_()) <= radius
            && Math.abs(a.m_123342_() - b.m_123342_()) <= radius + 1
            && Math.abs(a.m_123343_() - b.m_123343_()) <= radius;
    }

    /**
     * Starts from KEY_SEAL with an infinite distance; strict comparisons keep the earlier seal on
     * a tie. From spawn (0, 4, 3) the book and villager seals are both at squared distance 22² +
     * 60² = 4084, the key seal at 84² = 7056, so the book seal wins.
     */
    private static BlockPos nearestUnawakenedSeal(ServerPlayer player, int mask) {
        BlockPos best = KEY_SEAL;
        double distance = Double.MAX_VALUE;
        if ((mask & BOOK_BIT) == 0) {
            distance = player.m_20183_().m_123331_(BOOK_SEAL);
            best = BOOK_SEAL;
        }
        if ((mask & VILLAGER_BIT) == 0) {
            double d = player.m_20183_().m_123331_(VILLAGER_SEAL);
            if (d < distance) {
                distance = d;
                best = VILLAGER_SEAL;
            }
        }
        if ((mask & KEY_BIT) == 0) {
            double d = player.m_20183_().m_123331_(KEY_SEAL);
            if (d < distance) {
                best = KEY_SEAL;
            }
        }
        return best;
    }

    /**
     * The larger axis wins and ties go to Z: dx = 10, dz = -10 gives "north". Positive Z is
     * reported as south, positive X as east.
     */
    private static String cardinalDirection(BlockPos from, BlockPos to) {
        int dx = to.m_123341_() - from.m_123341_();
        int dz = to.m_123343_() - from.m_123343_();
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx >= 0 ? "east" : "west";
        }
        return dz >= 0 ? "south" : "north";
    }

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private ThresholdProgression() {
    }
}
