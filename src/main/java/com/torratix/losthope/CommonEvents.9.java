package com.torratix.losthope;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Static state shared by every level; entries are keyed only by player UUID or chunk position, not
 * by dimension.
 */
public final class CommonEvents {
    private static final Map<UUID, Long> G3RY_ENCOUNTER_COOLDOWN = new HashMap<>();

    private static BlockPos findWindowStalkPosition(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos playerPos = serverPlayer.m_20183_();
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;

        // This scans 33 × 12 × 33 = 13,068 positions on every call.
        for (BlockPos glassPos : BlockPos.m_121940_(playerPos.m_7918_(-16, -5, -16), playerPos.m_7918_(16, 6, 16))) {
            BlockState glassState = serverLevel.m_8055_(glassPos);
            if (!(glassState.m_60734_() instanceof AbstractGlassBlock) && !(glassState.m_60734_() instanceof IronBarsBlock)) {
                continue;
            }

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                // The stand search starts one block below the glass, which is then at about head
                // height.
                BlockPos outside = normalizeStandPosition(serverLevel, glassPos.m_121945_(direction).m_7495_());
                BlockPos inside = normalizeStandPosition(serverLevel, glassPos.m_121945_(direction.m_122424_()).m_7495_());
                if (outside == null && inside == null) {
                    continue;
                }

                // When both sides fit, the one farther from the player is taken; ties go to
                // outside.
                BlockPos candidate = outside == null ? inside : inside == null ? outside : (outside.m_123331_(playerPos) >= inside.m_123331_(playerPos) ? outside : inside);
                // The score prefers spots about 8 blocks away, and open sky above takes 3 off: 11
                // blocks under sky scores 0, the same as 8 blocks under a roof. Strict < keeps the
                // first one found on a tie.
                double distanceScore = Math.abs(Math.sqrt(candidate.m_123331_(playerPos)) - 8.0D);
                if (serverLevel.m_45527_(candidate.m_7494_())) {
                    distanceScore -= 3.0D;
                }
                if (distanceScore < bestScore) {
                    bestScore = distanceScore;
                    bestPos = candidate.m_7949_();
                }
            }
        }

        return bestPos;
    }

    private static BlockPos findDoorStalkPosition(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos playerPos = serverPlayer.m_20183_();
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;

        for (BlockPos doorPos : BlockPos.m_121940_(playerPos.m_7918_(-16, -5, -16), playerPos.m_7918_(16, 6, 16))) {
            if (!(serverLevel.m_8055_(doorPos).m_60734_() instanceof DoorBlock)) {
                continue;
            }

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos outside = normalizeStandPosition(serverLevel, doorPos.m_121945_(direction));
                BlockPos inside = normalizeStandPosition(serverLevel, doorPos.m_121945_(direction.m_122424_()));
                if (outside == null && inside == null) {
                    continue;
                }

                BlockPos candidate = outside == null ? inside : inside == null ? outside : (outside.m_123331_(playerPos) >= inside.m_123331_(playerPos) ? outside : inside);
                // The same scoring as for windows, but centred on 7 blocks.
                double distanceScore = Math.abs(Math.sqrt(candidate.m_123331_(playerPos)) - 7.0D);
                if (serverLevel.m_45527_(candidate.m_7494_())) {
                    distanceScore -= 3.0D;
                }
                if (distanceScore < bestScore) {
                    bestScore = distanceScore;
                    bestPos = candidate.m_7949_();
                }
            }
        }

        return bestPos;
    }

    private static BlockPos findExteriorWallStalkPosition(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos playerStandingPos = serverPlayer.m_20183_();
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;

        // Walk square rings of growing radius; the first ring with a sky-exposed spot wins.
        for (int radius = 4; radius <= 15; radius++) {
            for (int x = -radius; x <= radius; x++) {
                // The rows at z = ±radius include the corners; the next loop covers the side
                // columns without the corners, so each ring cell is checked once (a radius-4 ring
                // has 32 cells).
                for (int z : new int[]{-radius, radius}) {
                    BlockPos candidate = normalizeStandPosition(serverLevel, playerStandingPos.m_7918_(x, 0, z));
                    if (candidate == null || !serverLevel.m_45527_(candidate.m_7494_())) {
                        continue;
                    }

                    double score = candidate.m_123331_(playerStandingPos);
                    if (score < bestScore) {
                        bestScore = score;
                        bestPos = candidate.m_7949_();
                    }
                }
            }

            for (int z = -radius + 1; z < radius; z++) {
                for (int x : new int[]{-radius, radius}) {
                    BlockPos candidate = normalizeStandPosition(serverLevel, playerStandingPos.m_7918_(x, 0, z));
                    if (candidate == null || !serverLevel.m_45527_(candidate.m_7494_())) {
                        continue;
                    }

                    double score = candidate.m_123331_(playerStandingPos);
                    if (score < bestScore) {
                        bestScore = score;
                        bestPos = candidate.m_7949_();
                    }
                }
            }

            // The nearest spot inside a ring only wins once the whole ring has been scanned; outer
            // rings are never reached after that.
            if (bestPos != null) {
                return bestPos;
            }
        }

        return null;
    }

    private static BlockPos findGuaranteedGroundStalkPosition(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos playerPos = serverPlayer.m_20183_();
        Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

        // This tries distances 8, 10 … 24 in four directions, 36 spots, nearest first. It returns
        // null if none of them can be stood on.
        for (int distance = 8; distance <= 24; distance += 2) {
            for (Direction direction : directions) {
                BlockPos approximate = playerPos.m_5484_(direction, distance);
                int groundY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, approximate.m_123341_(), approximate.m_123343_());
                BlockPos candidate = normalizeStandPosition(serverLevel, new BlockPos(approximate.m_123341_(), groundY, approximate.m_123343_()));
                if (candidate != null) {
                    return candidate;
                }
            }
        }

        return null;
    }

    private static BlockPos normalizeStandPosition(ServerLevel serverLevel, BlockPos approximate) {
        // Searching from 2 above down to 3 below returns the highest standable block within that
        // range.
        for (int yOffset = 2; yOffset >= -3; yOffset--) {
            BlockPos candidate = approximate.m_7918_(0, yOffset, 0);
            if (canG3ryStand(serverLevel, candidate)) {
                return candidate.m_7949_();
            }
        }

        return null;
    }

    private static BlockPos findElevatedOutdoorStalkPosition(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        // The look vector is flattened to horizontal. When looking straight up or down its squared
        // length is nearly 0, so +Z is used to avoid normalizing a zero vector.
        Vec3 view = serverPlayer.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (view.m_82556_() < 0.001D) {
            view = new Vec3(0.0D, 0.0D, 1.0D);
        }
        view = view.m_82541_();

        for (int attempt = 0; attempt < 16; attempt++) {
            double distance = 24.0D + serverLevel.f_46441_.m_188500_() * 18.0D;
            double side = (serverLevel.f_46441_.m_188500_() - 0.5D) * 18.0D;
            // (-z, 0, x) is the view turned 90° in the horizontal plane, used for the sideways
            // offset.
            Vec3 perpendicular = new Vec3(-view.f_82481_, 0.0D, view.f_82479_);
            int x = Mth.m_14107_(serverPlayer.m_20185_() + view.f_82479_ * distance + perpendicular.f_82479_ * side);
            int z = Mth.m_14107_(serverPlayer.m_20189_() + view.f_82481_ * distance + perpendicular.f_82481_ * side);
            int surfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The spot is at least 10 above the surface and 12 above the player, and only air is
            // required, so the result floats.
            BlockPos candidate = new BlockPos(x, Math.max(surfaceY + 10, serverPlayer.m_146904_() + 12), z);
            if (serverLevel.m_8055_(candidate).m_60795_() && serverLevel.m_8055_(candidate.m_7494_()).m_60795_()) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Two air blocks for a body two blocks tall, above a block with a sturdy top face.
     */
    private static boolean canG3ryStand(ServerLevel serverLevel, BlockPos pos) {
        return serverLevel.m_8055_(pos).m_60795_()
                && serverLevel.m_8055_(pos.m_7494_()).m_60795_()
                && serverLevel.m_8055_(pos.m_7495_()).m_60783_(serverLevel, pos.m_7495_(), Direction.UP);
    }

    private static boolean isUnderground(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos playerPos = serverPlayer.m_20183_();
        int surfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, playerPos.m_123341_(), playerPos.m_123343_());
        // Example: with a surface at 70, the player must be at y 64 or lower and have no sky above
        // their head.
        return !serverLevel.m_45527_(playerPos.m_7494_()) && playerPos.m_123342_() <= surfaceY - 6;
    }

    private static boolean spawnCaveWatcher(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        Vec3 view = serverPlayer.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (view.m_82556_() < 0.001D) {
            view = new Vec3(0.0D, 0.0D, 1.0D);
        }
        view = view.m_82541_();

        for (int attempt = 0; attempt < 16; attempt++) {
            double distance = 10.0D + serverLevel.f_46441_.m_188500_() * 5.0D;
            double side = (serverLevel.f_46441_.m_188500_() - 0.5D) * 4.0D;
            Vec3 perpendicular = new Vec3(-view.f_82481_, 0.0D, view.f_82479_);
            // Behind the player
            int x = (int) Math.floor(serverPlayer.m_20185_() - view.f_82479_ * distance + perpendicular.f_82479_ * side);
            int z = (int) Math.floor(serverPlayer.m_20189_() - view.f_82481_ * distance + perpendicular.f_82481_ * side);

            // Heights are tried from 3 above down to 4 below; the first match wins.
            for (int yOffset = 3; yOffset >= -4; yOffset--) {
                BlockPos standPos = new BlockPos(x, serverPlayer.m_146904_() + yOffset, z);
                if (!serverLevel.m_8055_(standPos).m_60795_() || !serverLevel.m_8055_(standPos.m_7494_()).m_60795_()) {
                    continue;
                }
                if (!serverLevel.m_8055_(standPos.m_7495_()).m_60783_(serverLevel, standPos.m_7495_(), Direction.UP)) {
                    continue;
                }
                // Spots open to the sky are rejected so the watcher only stands under cover.
                if (serverLevel.m_45527_(standPos.m_7494_())) {
                    continue;
                }

                G3ryEntity g3ry = ModEntities.G3RY.get().m_20615_(serverLevel);
                // A failed entity creation ends the whole search, not just this attempt.
                if (g3ry == null) {
                    return false;
                }

                g3ry.setVariant(serverLevel.f_46441_.m_188503_(4));
                // The watcher is centred on the block and takes the player's yaw, so from behind
                // it faces the same way as the player.
                g3ry.m_7678_(standPos.m_123341_() + 0.5D, standPos.m_123342_(), standPos.m_123343_() + 0.5D, serverPlayer.m_146908_(), 0.0F);
                g3ry.makeCaveWatcher(serverPlayer);
                serverLevel.m_7967_(g3ry);
                // Stores the game time 8400 ticks ahead (seven minutes at 20 ticks per second)
                // under the player's UUID.
                G3RY_ENCOUNTER_COOLDOWN.put(serverPlayer.m_20148_(), serverLevel.m_46467_() + 8400L);
                return true;
            }
        }

        return false;
    }

    private static final class RuinedChunkTask {
        private final ChunkPos chunk;
        private int columnIndex;

        private RuinedChunkTask(ChunkPos chunk) {
            this.chunk = chunk;
        }
    }

    /**
     * Insertion order decides which queued chunk tickRuinedChunks empties next.
     */
    private static final Map<ChunkPos, RuinedChunkTask> RUINED_CHUNKS = new LinkedHashMap<>();
    private static final Set<ChunkPos> COMPLETED_RUINED_CHUNKS = new HashSet<>();
    private static final Set<ChunkPos> GUARANTEED_RUINED_TARGETS = new HashSet<>();

    private static void ensureGuaranteedRuinedChunks(ServerLevel serverLevel) {
        // This runs only on game times divisible by 100.
        if (serverLevel.m_46467_() % 100L != 0L) {
            return;
        }

        BlockPos spawn = serverLevel.m_220360_();
        int[][] angles = {
                {0, -1}, {1, -1}, {1, 0}, {1, 1},
                {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}
        };

        // One seed-dependent target per compass direction, 208 to 280 blocks from spawn.
        for (int index = 0; index < angles.length; index++) {
            // XOR with the golden-ratio constant times index+1 gives each direction its own value
            // from one world seed; floorMod keeps the remainder in 0..72 even for a negative seed,
            // so distance is always 208 to 280.
            long seed = serverLevel.m_7328_() ^ (0x9E3779B97F4A7C15L * (index + 1L));
            int distance = 208 + (int) Math.floorMod(seed, 73L);
            // Diagonals scale each axis by about 1/√2 to keep the straight-line distance: 240
            // becomes 170, and (170, 170) lies about 240 blocks from spawn.
            int offset = angles[index][0] != 0 && angles[index][1] != 0 ? (int) Math.round(distance * 0.70710678118D) : distance;
            int targetX = spawn.m_123341_() + angles[index][0] * offset;
            int targetZ = spawn.m_123343_() + angles[index][1] * offset;
            // The arithmetic shift floors toward negative infinity, so block -1 lands in chunk -1,
            // not chunk 0.
            ChunkPos targetChunk = new ChunkPos(targetX >> 4, targetZ >> 4);
            GUARANTEED_RUINED_TARGETS.add(targetChunk);

            boolean nearAnyPlayer = false;
            for (ServerPlayer player : serverLevel.m_6907_()) {
                // Squared distance is compared with 192² so no square root is needed.
                double horizontalDistanceSq = (player.m_20185_() - targetChunk.m_151390_()) * (player.m_20185_() - targetChunk.m_151390_())
                        + (player.m_20189_() - targetChunk.m_151393_()) * (player.m_20189_() - targetChunk.m_151393_());
                if (horizontalDistanceSq <= 192.0D * 192.0D) {
                    nearAnyPlayer = true;
                    break;
                }
            }

            // The target is added to the set every time; the set keeps one copy of it.
            if (!nearAnyPlayer || COMPLETED_RUINED_CHUNKS.contains(targetChunk) || RUINED_CHUNKS.containsKey(targetChunk)) {
                continue;
            }

            // A chunk whose lowest build-height block is already air counts as emptied and is
            // marked done without being queued.
            BlockPos surfaceProbe = new BlockPos(targetChunk.m_151390_(), serverLevel.m_141937_(), targetChunk.m_151393_());
            if (serverLevel.m_8055_(surfaceProbe).m_60795_()) {
                COMPLETED_RUINED_CHUNKS.add(targetChunk);
                continue;
            }

            RUINED_CHUNKS.put(targetChunk, new RuinedChunkTask(targetChunk));
        }
    }

    private static void scheduleRuinedChunk(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        // nextInt(49) gives 0..48, so the target is 48 to 96 blocks ahead.
        double distance = 48.0D + serverLevel.f_46441_.m_188503_(49);
        scheduleRuinedChunkAtDistance(serverLevel, serverPlayer, distance);
    }

    private static boolean scheduleRuinedChunkAtDistance(ServerLevel serverLevel, ServerPlayer serverPlayer, double distance) {
        Vec3 view = serverPlayer.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (view.m_82556_() < 0.001D) {
            view = new Vec3(0.0D, 0.0D, 1.0D);
        }
        view = view.m_82541_();

        double side = (serverLevel.f_46441_.m_188500_() - 0.5D) * 24.0D;
        Vec3 perpendicular = new Vec3(-view.f_82481_, 0.0D, view.f_82479_);
        int blockX = (int) Math.floor(serverPlayer.m_20185_() + view.f_82479_ * distance + perpendicular.f_82479_ * side);
        int blockZ = (int) Math.floor(serverPlayer.m_20189_() + view.f_82481_ * distance + perpendicular.f_82481_ * side);
        ChunkPos targetChunk = new ChunkPos(blockX >> 4, blockZ >> 4);
        ChunkPos playerChunk = serverPlayer.m_146902_();
        // The return value is ignored in scheduleRuinedChunk, so a rejected target just means no
        // chunk is queued this time.
        if (targetChunk.equals(playerChunk) || COMPLETED_RUINED_CHUNKS.contains(targetChunk) || RUINED_CHUNKS.containsKey(targetChunk)) {
            return false;
        }

        RUINED_CHUNKS.put(targetChunk, new RuinedChunkTask(targetChunk));
        return true;
    }

    private static void tickRuinedChunks(ServerLevel serverLevel) {
        if (RUINED_CHUNKS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<ChunkPos, RuinedChunkTask>> iterator = RUINED_CHUNKS.entrySet().iterator();
        if (!iterator.hasNext()) {
            return;
        }

        // Only the first entry is worked on, so queued chunks are emptied one at a time in
        // insertion order.
        Map.Entry<ChunkPos, RuinedChunkTask> entry = iterator.next();
        RuinedChunkTask task = entry.getValue();
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        int perTick = 4;
        int processed = 0;

        // Empties a few full-height columns of the oldest queued chunk each tick.
        while (processed < perTick && task.columnIndex < 16 * 16) {
            // The low 4 bits of the index are X and the high 4 bits are Z: index 37 is x=5, z=2.
            int localX = task.columnIndex & 15;
            int localZ = task.columnIndex >> 4;
            int worldX = task.chunk.m_45604_() + localX;
            int worldZ = task.chunk.m_45605_() + localZ;

            for (int y = serverLevel.m_141937_(); y < serverLevel.m_151558_(); y++) {
                mutablePos.m_122178_(worldX, y, worldZ);
                if (!serverLevel.m_8055_(mutablePos).m_60795_()) {
                    // Flag 18 is 2 | 16, which updates clients without neighbour shape updates, so
                    // nearby blocks do not react to each removal.
                    serverLevel.m_7731_(mutablePos, Blocks.f_50016_.m_49966_(), 18);
                }
            }

            processed++;
            task.columnIndex++;
        }

        // The chunk is recorded as completed before it leaves the queue, so neither scheduler
        // queues it again.
        if (task.columnIndex >= 16 * 16) {
            COMPLETED_RUINED_CHUNKS.add(task.chunk);
            iterator.remove();
        }
    }

    private static void relocateVoidPortal(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos oldPortal = PlayerHorrorData.voidPortalPosition(serverPlayer);
        // The old block is removed only when its position is loaded and still holds WHITE_VOID, so
        // anything placed there since is left alone.
        if (oldPortal != null && serverLevel.m_46805_(oldPortal) && serverLevel.m_8055_(oldPortal).m_60713_((Block) ModBlocks.WHITE_VOID.get())) {
            serverLevel.m_7471_(oldPortal, false);
        }

        boolean quickApproach = PlayerHorrorData.voidPortalQuickApproachPending(serverPlayer);
        int oldDistance = PlayerHorrorData.voidPortalDistance(serverPlayer);
        // A pending quick approach from 30 or more moves the portal 25 closer, at least 5: 42
        // becomes 17. Otherwise it lands 5 to 50 blocks ahead.
        int distance = quickApproach && oldDistance >= 30
                ? Math.max(5, oldDistance - 25)
                : 5 + serverLevel.f_46441_.m_188503_(46);
        Vec3 view = serverPlayer.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (view.m_82556_() < 0.001D) {
            view = new Vec3(0.0D, 0.0D, 1.0D);
        }
        view = view.m_82541_();

        Vec3 perpendicular = new Vec3(-view.f_82481_, 0.0D, view.f_82479_);
        // The sideways spread is 35% of the distance, at most 12, split both ways: at 10 blocks
        // that is ±1.75.
        double side = (serverLevel.f_46441_.m_188500_() - 0.5D) * Math.min(12.0D, distance * 0.35D);
        int x = (int) Math.floor(serverPlayer.m_20185_() + view.f_82479_ * distance + perpendicular.f_82479_ * side);
        int z = (int) Math.floor(serverPlayer.m_20189_() + view.f_82481_ * distance + perpendicular.f_82481_ * side);
        int y = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos portalPos = new BlockPos(x, y, z);

        // This clears the 3×3×3 space starting at portal height before the portal block is set,
        // keeping the portal itself.
        clearVoidPortalVisibility(serverLevel, portalPos);
        serverLevel.m_46597_(portalPos, ((Block) ModBlocks.WHITE_VOID.get()).m_49966_());
        PlayerHorrorData.setVoidPortalPosition(serverPlayer, portalPos);
        PlayerHorrorData.setVoidPortalDistance(serverPlayer, distance);
        long now = serverLevel.m_46467_();
        PlayerHorrorData.setVoidPortalPlacedAt(serverPlayer, now);
        // A far placement sets a quick approach for 600 to 1200 ticks later. A quick or near
        // placement waits 6000 to 15600 ticks.
        if (!quickApproach && distance >= 30) {
            PlayerHorrorData.setVoidPortalQuickApproachPending(serverPlayer, true);
            PlayerHorrorData.setVoidPortalNextRelocateAt(serverPlayer, now + 600L + serverLevel.f_46441_.m_188503_(601));
        } else {
            PlayerHorrorData.setVoidPortalQuickApproachPending(serverPlayer, false);
            PlayerHorrorData.setVoidPortalNextRelocateAt(serverPlayer, now + 6000L + serverLevel.f_46441_.m_188503_(9601));
        }
    }

    private static void clearVoidPortalVisibility(ServerLevel serverLevel, BlockPos portalPos) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 0; y <= 2; y++) {
                    BlockPos checkPos = portalPos.m_7918_(x, y, z);
                    if (checkPos.equals(portalPos) || serverLevel.m_8055_(checkPos).m_60795_()) {
                        continue;
                    }

                    serverLevel.m_7731_(checkPos, Blocks.f_50016_.m_49966_(), 18);
                }
            }
        }
    }

    private CommonEvents() {
    }

    private static void trySpawnStrangeVillager(ServerLevel serverLevel) {
        // Continues on about 22% of calls.
        if (serverLevel.m_6907_().isEmpty() || serverLevel.f_46441_.m_188501_() > 0.22F) {
            return;
        }

        ServerPlayer target = serverLevel.m_6907_().get(serverLevel.f_46441_.m_188503_(serverLevel.m_6907_().size()));
        // No spawn if two or more are already within a box grown 192 blocks around the target.
        int nearby = serverLevel.m_45976_(StrangeVillagerEntity.class, target.m_20191_().m_82400_(192.0D)).size();
        if (nearby >= 2) {
            return;
        }

        double angle = serverLevel.f_46441_.m_188500_() * Math.PI * 2.0D;
        int distance = 36 + serverLevel.f_46441_.m_188503_(45);
        int x = Mth.m_14107_(target.m_20185_() + Math.cos(angle) * distance);
        int z = Mth.m_14107_(target.m_20189_() + Math.sin(angle) * distance);
        BlockPos surface = serverLevel.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        // The biome matches by substring of its registry path, so names like birch_forest also
        // qualify.
        String biome = serverLevel.m_204166_(surface).m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("");
        if (!(biome.contains("plains") || biome.contains("forest") || biome.contains("desert"))) {
            return;
        }

        StrangeVillagerEntity villager = ModEntities.STRANGE_VILLAGER.get().m_20615_(serverLevel);
        if (villager == null) {
            return;
        }

        villager.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_(), surface.m_123343_() + 0.5D, serverLevel.f_46441_.m_188501_() * 360.0F, 0.0F);
        serverLevel.m_7967_(villager);
    }
}
