/*
 * Builds and runs a dimension of walled rooms on an 8-block grid: a player is sent in, stays for a
 * random time, and is sent back to the overworld by a deadline or by touching the exit. sendTo
 * records the return point and deadlines, decorates the chunks around the origin and teleports the
 * player. tick pins the time, decorates at most one more chunk, and handles the sting sound and
 * both ways out. Each chunk is decorated once: first floor, air and ceiling, then walls, doors,
 * pillars, lights, furniture and the single exit, all taken from a per-sector maze recomputed from
 * the world seed, so chunks decorated at any time agree. Saved state lives in PlayerHorrorData and
 * LabyrinthGenerationData, while sting timing lives only in static in-memory maps.
 */
package com.torratix.losthope;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

/**
 * House Between Doors — a labyrinth of rooms decorated lazily, chunk by chunk.
 *
 * <p>Gameplay happens in deterministic sectors. Each sector is a random
 * spanning tree between 8x8 cells, so every room inside a sector is reachable.
 */
public final class HouseBetweenDoors {
    /**
     * Vertical layout: floor at y 1, open space at y 2 to 4 and ceiling at y 5, so rooms are three
     * blocks tall inside.
     */
    public static final int FLOOR_Y = 1;
    public static final int FEET_Y = 2;
    private static final int CEILING_Y = 5;
    /**
     * A cell is 8 blocks square, and local coordinate 0 on each axis is a shared wall line. A
     * sector is 8 by 8 cells, or 64 blocks, which is a multiple of the 16-block chunk, so every
     * chunk lies wholly inside one sector.
     */
    private static final int CELL_SIZE = 8;
    private static final int CELLS_PER_SECTOR = 8;
    private static final int SECTOR_SIZE = CELL_SIZE * CELLS_PER_SECTOR;
    // Cell index along each sector edge where a passage is always opened.
    private static final int CONNECTOR_CELL = 3;

    /**
     * Salts xored into the world seed before hashing, so maze, door and exit choices draw on
     * separate hash streams.
     */
    private static final long MAZE_SALT = 0x484F555345444F4FL;
    private static final long DOOR_SALT = 0x444F4F52534C4F4EL;
    private static final long EXIT_SALT = 0x45584954444F4F52L;

    /**
     * Direction indices, used as the last index of MazeSector.open and to index DX, DZ and
     * OPPOSITE.
     */
    private static final int NORTH = 0;
    private static final int EAST = 1;
    private static final int SOUTH = 2;
    private static final int WEST = 3;
    /**
     * North is negative z and east is positive x, matching the block axes.
     */
    private static final int[] DX = {0, 1, 0, -1};
    private static final int[] DZ = {-1, 0, 1, 0};
    /**
     * Maps each direction to the one facing back, so a carved passage is marked on both cells it
     * joins.
     */
    private static final int[] OPPOSITE = {SOUTH, WEST, NORTH, EAST};
    /**
     * open[x][z][dir] tells, for sector-local cell x, z in 0..7, whether the wall on side dir is
     * open.
     */
    private record MazeSector(boolean[][][] open) {}

    /**
     * Per-player sting schedule keyed by UUID and held only in memory: a UUID sits in
     * EARLY_STING_AT with the tick to play at, or in EARLY_STING_DONE once it has played or been
     * skipped.
     */
    private static final Map<UUID, Long> EARLY_STING_AT = new HashMap<>();
    private static final Set<UUID> EARLY_STING_DONE = new HashSet<>();
    /**
     * Chance that the sting is scheduled on entry; otherwise the player is marked done at once.
     */
    private static final double EARLY_STING_CHANCE = 0.78D;

    /**
     * Returns without doing anything when the house level is not available; otherwise it sets the
     * return data before any teleport happens.
     */
    public static void sendTo(ServerPlayer player) {
        ServerLevel houseLevel = player.f_8924_.m_129880_(LostHopeDimensions.HOUSE_BETWEEN_DOORS);
        if (houseLevel == null) return;

        ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
        // From the overworld, the return point is the player's own block. From elsewhere it is a
        // position read from the overworld level, and if that level is missing nothing is
        // recorded.
        if (player.m_284548_().m_46472_() == Level.f_46428_) {
            PlayerHorrorData.setReturnPosition(player, player.m_20183_());
        } else if (overworld != null) {
            PlayerHorrorData.setReturnPosition(player, overworld.m_220360_());
        }
        PlayerHorrorData.setDimensionEnteredAt(player, houseLevel.m_46467_());
        // The deadline is 4200 to 7200 ticks after entry, since nextInt(3001) yields 0 to 3000. At
        // 20 ticks a second, that is 3.5 to 6 minutes.
        PlayerHorrorData.setHouseReturnAt(player, houseLevel.m_46467_() + 4200L + houseLevel.f_46441_.m_188503_(3001));
        scheduleEarlySting(houseLevel, player);

        // Decorates the nine chunks from -1 to 1 right away, so the 48-block square around the
        // spawn point is built before arrival. Later chunks are left to the per-tick path.
        for (int cz = -1; cz <= 1; cz++) {
            for (int cx = -1; cx <= 1; cx++) {
                ChunkPos pos = new ChunkPos(cx, cz);
                houseLevel.m_6325_(pos.f_45578_, pos.f_45579_);
                generateChunkIfNeeded(houseLevel, pos);
            }
        }
        // Block 4.5, 4.5 is the centre of cell 0,0, which never gets an interior pillar, furniture
        // or the exit, so the landing spot stays clear.
        player.m_8999_(houseLevel, 4.5D, FEET_Y, 4.5D, 0.0F, 0.0F);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
    }

    public static void tick(ServerLevel level) {
        // Time is pinned to midnight.
        if (level.m_46468_() != 18000L) {
            level.m_8615_(18000L);
        }
        // Decoration is spread out at one chunk per tick, shared by all players in the level.
        generateOneNearbyChunk(level);
        // Iterates over a copy, since returning a player to the overworld may remove them from the
        // list being walked.
        for (ServerPlayer player : new ArrayList<>(level.m_6907_())) {
            long enteredAt = PlayerHorrorData.dimensionEnteredAt(player);
            // A zero entry time means none was recorded for this visit. This tick records it,
            // schedules the sting and leaves the exit checks for the next tick.
            if (enteredAt == 0L) {
                PlayerHorrorData.setDimensionEnteredAt(player, level.m_46467_());
                scheduleEarlySting(level, player);
                continue;
            }
            tickEarlySting(level, player);
            long returnAt = PlayerHorrorData.houseReturnAt(player);
            // Fallback for a missing deadline, using the same 4200 to 7200 tick window as sendTo.
            if (returnAt == 0L) {
                returnAt = level.m_46467_() + 4200L + level.f_46441_.m_188503_(3001);
                PlayerHorrorData.setHouseReturnAt(player, returnAt);
            }
            // The exit portal and the deadline both send the player back the same way, passing
            // false to returnToOverworld in each case.
            if (isTouchingExitPortal(level, player)) {
                LostHopeDimensions.returnToOverworld(player, false);
            } else if (level.m_46467_() >= returnAt) {
                LostHopeDimensions.returnToOverworld(player, false);
            }
        }
    }

    /**
     * Scans a 3 by 3 area from the feet block up two blocks, 27 positions in all, for the exit
     * block. It returns true for the first such block whose centre is within 3.25 of the player by
     * the entity distance call.
     */
    private static boolean isTouchingExitPortal(ServerLevel level, ServerPlayer player) {
        BlockPos feet = player.m_20183_();
        for (int dy = 0; dy <= 2; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos check = feet.m_7918_(dx, dy, dz);
                    if (level.m_8055_(check).m_60713_(ModBlocks.WHITE_VOID.get())) {
                        double px = check.m_123341_() + 0.5D;
                        double py = check.m_123342_() + 0.5D;
                        double pz = check.m_123343_() + 0.5D;
                        if (player.m_20275_(px, py, pz) <= 3.25D) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears any earlier schedule first, so every entry gets a fresh roll. With probability 0.78
     * it sets the play tick 160 to 2300 ticks ahead, because nextInt(2141) gives 0 to 2140;
     * otherwise it marks the player done.
     */
    private static void scheduleEarlySting(ServerLevel level, ServerPlayer player) {
        UUID uuid = player.m_20148_();
        EARLY_STING_AT.remove(uuid);
        EARLY_STING_DONE.remove(uuid);
        if (level.f_46441_.m_188500_() <= EARLY_STING_CHANCE) {
            EARLY_STING_AT.put(uuid, level.m_46467_() + 160L + level.f_46441_.m_188503_(2141));
        } else {
            EARLY_STING_DONE.add(uuid);
        }
    }

    private static void tickEarlySting(ServerLevel level, ServerPlayer player) {
        UUID uuid = player.m_20148_();
        if (EARLY_STING_DONE.contains(uuid)) return;
        Long playAt = EARLY_STING_AT.get(uuid);
        // A player in neither map, as after the static maps start empty on a new run, gets a fresh
        // schedule here. That schedule may mark them done instead.
        if (playAt == null) {
            scheduleEarlySting(level, player);
            playAt = EARLY_STING_AT.get(uuid);
        }
        // Plays once, then moves the player from pending to done, so the sting cannot repeat until
        // scheduleEarlySting clears the entry.
        if (playAt != null && level.m_46467_() >= playAt) {
            playSting(player);
            EARLY_STING_AT.remove(uuid);
            EARLY_STING_DONE.add(uuid);
        }
    }

    /**
     * Returns false and plays nothing when the player is outside the house dimension. Otherwise it
     * plays the sting at volume 0.92 and pitch 1.0 and returns true.
     */
    public static boolean playSting(ServerPlayer player) {
        if (player.m_284548_().m_46472_() != LostHopeDimensions.HOUSE_BETWEEN_DOORS) return false;
        player.m_6330_(ModSounds.HOUSE_BETWEEN_DOORS_STING.get(),
                SoundSource.AMBIENT, 0.92F, 1.0F);
        return true;
    }

    // ---- Lazy chunk decoration -------------------------------------------

    private static void generateChunkIfNeeded(ServerLevel level, ChunkPos pos) {
        // Shares the generated-chunk record with generateOneNearbyChunk, so a chunk is decorated
        // once whichever path reaches it first. The mark is set only after decoration.
        LabyrinthGenerationData data = LabyrinthGenerationData.get(level);
        if (!data.isGenerated(pos)) {
            decorateChunk(level, pos);
            data.markGenerated(pos);
        }
    }

    /**
     * Decorate at most one not-yet-decorated, currently-loaded chunk per
     * call. Rings expand from each player's chunk, capped at radius 2.
     */
    public static void generateOneNearbyChunk(ServerLevel level) {
        LabyrinthGenerationData data = LabyrinthGenerationData.get(level);
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos center = player.m_146902_();
            // Rings are tried in the order r = 0, 1, 2, and the border check keeps only each
            // ring's edge. That way a player's 25 nearby chunks are tried nearest first.
            for (int r = 0; r <= 2; r++) {
                for (int dz = -r; dz <= r; dz++) {
                    for (int dx = -r; dx <= r; dx++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        ChunkPos pos = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                        if (data.isGenerated(pos) || !level.m_7232_(pos.f_45578_, pos.f_45579_)) continue;
                        decorateChunk(level, pos);
                        data.markGenerated(pos);
                        // Returns after a single decoration, so players earlier in the list are
                        // served first.
                        return;
                    }
                }
            }
        }
    }

    private static void decorateChunk(ServerLevel level, ChunkPos pos) {
        // First pass: solid floor at y 1, air at y 2 to 4 and solid ceiling at y 5 in all 256
        // columns, replacing whatever the chunk held there.
        for (int x = pos.m_45604_(); x <= pos.m_45608_(); x++) {
            for (int z = pos.m_45605_(); z <= pos.m_45609_(); z++) {
                level.m_7731_(new BlockPos(x, FLOOR_Y, z), Blocks.f_50705_.m_49966_(), 2);
                for (int y = FEET_Y; y < CEILING_Y; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                level.m_7731_(new BlockPos(x, CEILING_Y, z), Blocks.f_50705_.m_49966_(), 2);
            }
        }

        long seed = level.m_7328_();
        // The sector is taken from the chunk's corner, and since sectors are 64 blocks wide it
        // holds for every block in the chunk. Example: a chunk starting at x = -16 lies in sector
        // floorDiv(-16, 64) = -1.
        MazeSector maze = createSector(seed, Math.floorDiv(pos.m_45604_(), SECTOR_SIZE), Math.floorDiv(pos.m_45605_(), SECTOR_SIZE));
        for (int x = pos.m_45604_(); x <= pos.m_45608_(); x++) {
            for (int z = pos.m_45605_(); z <= pos.m_45609_(); z++) {
                // Each cell owns the wall line on its west side, at local x 0, and on its north
                // side, at local z 0.
                boolean outerX = Math.floorMod(x, CELL_SIZE) == 0;
                boolean outerZ = Math.floorMod(z, CELL_SIZE) == 0;

                // Where two wall lines cross, a full column from floor to ceiling is placed.
                if (outerX && outerZ) {
                    placePillar(level, x, z);
                } else if (outerX) {
                    // On a west wall line, only local z 4 can be a doorway; every other block
                    // stays solid even when the passage is open, so passages are one block wide.
                    // Example: x = 72, z = 20 is local z 4 of cell 9, 2.
                    boolean open = hasWestPassage(maze, x, z);
                    if (open && (Math.floorMod(z, CELL_SIZE) == CELL_SIZE / 2)) {
                        // When no door is chosen, the doorway stays as the air left by the first
                        // pass.
                        if (shouldPlaceDoor(seed, x, z, true)) {
                            placeDoor(level, new BlockPos(x, FEET_Y, z), true, seed);
                        }
                    } else {
                        placeWallColumn(level, x, z);
                    }
                } else if (outerZ) {
                    // Same rule for north wall lines, with the doorway at local x 4.
                    boolean open = hasNorthPassage(maze, x, z);
                    if (open && (Math.floorMod(x, CELL_SIZE) == CELL_SIZE / 2)) {
                        if (shouldPlaceDoor(seed, x, z, false)) {
                            placeDoor(level, new BlockPos(x, FEET_Y, z), false, seed);
                        }
                    } else {
                        placeWallColumn(level, x, z);
                    }
                } else if (isInteriorPillar(seed, x, z)) {
                    placeInteriorPillar(level, x, z);
                } else if (Math.floorMod(x, CELL_SIZE) == CELL_SIZE / 2
                        && Math.floorMod(z, CELL_SIZE) == CELL_SIZE / 2) {
                    // Each room centre gets a light block one below the ceiling, with level 10 to
                    // 13 taken from the low two bits of a hash of the position.
                    level.m_7731_(new BlockPos(x, CEILING_Y - 1, z),
                            Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_,
                                    10 + (int) (mix64(seed ^ BlockPos.m_121882_(x, 0, z)) & 3L)), 2);
                    int cellX = Math.floorDiv(x, CELL_SIZE);
                    int cellZ = Math.floorDiv(z, CELL_SIZE);
                    // In the single exit cell, the exit replaces the furniture.
                    if (isExitCell(seed, cellX, cellZ)) {
                        placeExit(level, x, z);
                    } else {
                        furnishRoom(level, seed, cellX, cellZ, x, z);
                    }
                }
            }
        }
    }

    /**
     * Fills y 2 to 4 only, leaving floor and ceiling from the first pass. placePillar also
     * rewrites y 1 and 5.
     */
    private static void placeWallColumn(ServerLevel level, int x, int z) {
        for (int y = FEET_Y; y < CEILING_Y; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.f_50705_.m_49966_(), 2);
    }

    private static void placePillar(ServerLevel level, int x, int z) {
        for (int y = FLOOR_Y; y <= CEILING_Y; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.f_50705_.m_49966_(), 2);
    }

    private static void placeInteriorPillar(ServerLevel level, int x, int z) {
        for (int y = FEET_Y; y < CEILING_Y; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.f_50705_.m_49966_(), 2);
    }

    /**
     * Only local 2,2 and 6,6 qualify. The hash depends on the cell alone, so a chosen cell (12 in
     * 100 hash values) gets both pillars, and cell 0,0 never gets either.
     */
    private static boolean isInteriorPillar(long seed, int x, int z) {
        int px = Math.floorMod(x, CELL_SIZE);
        int pz = Math.floorMod(z, CELL_SIZE);
        if (!((px == 2 && pz == 2) || (px == 6 && pz == 6))) return false;
        int cellX = Math.floorDiv(x, CELL_SIZE);
        int cellZ = Math.floorDiv(z, CELL_SIZE);
        if (cellX == 0 && cellZ == 0) return false;
        return Math.floorMod(mix64(seed ^ 0x50494C4C415253L ^ cellX * 31L ^ cellZ), 100) < 12;
    }

    /**
     * 72 of 100 hash values give a door. The hash mixes the seed, the door salt and the position,
     * using y 1 for west-wall doorways and y 2 for north-wall ones.
     */
    private static boolean shouldPlaceDoor(long seed, int x, int z, boolean vertical) {
        return Math.floorMod(mix64(seed ^ DOOR_SALT ^ BlockPos.m_121882_(x, vertical ? FLOOR_Y : FEET_Y, z)), 100) < 72;
    }

    /**
     * The low hash bit picks which way the door faces and the next bit picks the hinge. Both
     * halves come from one base state, so they match.
     */
    private static void placeDoor(ServerLevel level, BlockPos lower, boolean vertical, long seed) {
        long bits = mix64(seed ^ lower.m_121878_() ^ DOOR_SALT);
        Direction facing = vertical ? ((bits & 1L) == 0L ? Direction.EAST : Direction.WEST)
                : ((bits & 1L) == 0L ? Direction.NORTH : Direction.SOUTH);
        BlockState base = Blocks.f_50154_.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, facing)
                .m_61124_(BlockStateProperties.f_61394_, (bits & 2L) == 0L ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT)
                .m_61124_(BlockStateProperties.f_61446_, false)
                .m_61124_(BlockStateProperties.f_61448_, false);
        level.m_7731_(lower, base.m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER), 3);
        level.m_7731_(lower.m_7494_(), base.m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), 3);

        // Fills y 2 to 4 on the blocks on each side of the door along its wall line: north and
        // south for a west wall, east and west for a north wall.
        Direction wall = vertical ? Direction.NORTH : Direction.EAST;
        for (Direction side : new Direction[]{wall, wall.m_122424_()}) {
            for (int y = FEET_Y; y < CEILING_Y; y++) {
                level.m_7731_(lower.m_121945_(side).m_175288_(y), Blocks.f_50705_.m_49966_(), 2);
            }
        }
        // The door's two halves take y 2 and 3, so y 4 above is filled to meet the ceiling at y 5.
        level.m_7731_(lower.m_6630_(2), Blocks.f_50705_.m_49966_(), 2);
    }

    // ---- Deterministic sector maze ----------------------------------------
    //
    // Every sector is a recursive-backtracker tree over its cells, plus fixed
    // passages at cell CONNECTOR_CELL of each sector edge so neighbouring
    // sectors connect. The result must stay a pure function of (seed, sector).

    private static boolean hasWestPassage(MazeSector maze, int x, int z) {
        // Converts a block to its cell and then to the sector-local cell 0..7 with floorMod, so
        // negative coordinates wrap: x = -8 is cell -1, local 7.
        int cellX = Math.floorDiv(x, CELL_SIZE);
        int cellZ = Math.floorDiv(z, CELL_SIZE);
        return maze.open()[Math.floorMod(cellX, CELLS_PER_SECTOR)][Math.floorMod(cellZ, CELLS_PER_SECTOR)][WEST];
    }

    private static boolean hasNorthPassage(MazeSector maze, int x, int z) {
        int cellX = Math.floorDiv(x, CELL_SIZE);
        int cellZ = Math.floorDiv(z, CELL_SIZE);
        return maze.open()[Math.floorMod(cellX, CELLS_PER_SECTOR)][Math.floorMod(cellZ, CELLS_PER_SECTOR)][NORTH];
    }

    private static MazeSector createSector(long seed, int sectorX, int sectorZ) {
        boolean[][][] open = new boolean[CELLS_PER_SECTOR][CELLS_PER_SECTOR][4];
        boolean[][] visited = new boolean[CELLS_PER_SECTOR][CELLS_PER_SECTOR];
        // The generator seed mixes the world seed, the salt and both sector indices times large
        // odd constants, so each sector gets its own repeatable tree.
        RandomSource random = RandomSource.m_216335_(mix64(seed ^ MAZE_SALT
                ^ sectorX * 0x9E3779B97F4A7C15L ^ sectorZ * 0xC2B2AE3D27D4EB4FL));
        ArrayDeque<Integer> stack = new ArrayDeque<>();

        int startX = random.m_188503_(CELLS_PER_SECTOR);
        int startZ = random.m_188503_(CELLS_PER_SECTOR);
        visited[startX][startZ] = true;
        // Cells are packed as x | z << 8. Both fit in 8 bits, since they run from 0 to 7.
        stack.push(startX | (startZ << 8));
        int[] choices = new int[4];
        // Depth-first walk: from the cell on top, pick a random unvisited neighbour, open the wall
        // on both sides and push that neighbour; when none is left, pop. All 64 cells are visited,
        // which gives 63 open edges and a single route between any two cells.
        while (!stack.isEmpty()) {
            int cell = stack.peek();
            int x = cell & 255;
            int z = (cell >>> 8) & 255;
            int count = 0;
            for (int dir = 0; dir < 4; dir++) {
                int nx = x + DX[dir];
                int nz = z + DZ[dir];
                if (nx >= 0 && nx < CELLS_PER_SECTOR && nz >= 0 && nz < CELLS_PER_SECTOR && !visited[nx][nz]) {
                    choices[count++] = dir;
                }
            }
            if (count == 0) {
                stack.pop();
                continue;
            }
            int dir = choices[random.m_188503_(count)];
            int nx = x + DX[dir];
            int nz = z + DZ[dir];
            open[x][z][dir] = true;
            open[nx][nz][OPPOSITE[dir]] = true;
            visited[nx][nz] = true;
            stack.push(nx | (nz << 8));
        }

        // Fixed passages through each sector edge.
        open[CONNECTOR_CELL][0][NORTH] = true;
        // Decoration reads only the WEST and NORTH flags. So the passage through a shared sector
        // wall is cut by the NORTH or WEST connector of the sector on its south or east side, and
        // the SOUTH and EAST flags set here are not read by decorateChunk.
        open[CONNECTOR_CELL][CELLS_PER_SECTOR - 1][SOUTH] = true;
        open[0][CONNECTOR_CELL][WEST] = true;
        open[CELLS_PER_SECTOR - 1][CONNECTOR_CELL][EAST] = true;
        return new MazeSector(open);
    }

    // ---- Hidden finite exit and lore finds --------------------------------

    private static BlockPos exitCenter(long seed) {
        // The radius is 20 to 35 cells, side picks an edge of the square (0 north, 1 east, 2
        // south, 3 west), and offset runs from -radius to radius along that edge. Example: radius
        // 20, side 1, offset -5 gives cell 20, -5 with centre block 164, -36, always well away
        // from cell 0,0.
        long bits = mix64(seed ^ EXIT_SALT);
        int radius = 20 + Math.floorMod(bits, 16);
        int side = Math.floorMod(bits >>> 8, 4);
        int offset = Math.floorMod(bits >>> 16, radius * 2 + 1) - radius;
        int cellX = side == 1 ? radius : side == 3 ? -radius : offset;
        int cellZ = side == 2 ? radius : side == 0 ? -radius : offset;
        return new BlockPos(cellX * CELL_SIZE + CELL_SIZE / 2, FEET_Y, cellZ * CELL_SIZE + CELL_SIZE / 2);
    }

    /**
     * Recomputes the exit position on each call and compares cells, so exactly one cell per seed
     * is the exit.
     */
    private static boolean isExitCell(long seed, int cellX, int cellZ) {
        BlockPos exit = exitCenter(seed);
        return cellX == Math.floorDiv(exit.m_123341_(), CELL_SIZE)
                && cellZ == Math.floorDiv(exit.m_123343_(), CELL_SIZE);
    }

    /**
     * Builds a solid wall across the room two blocks south of centre, from x -2 to 2. The two exit
     * blocks are then set into its middle at y 2 and 3, with a door one block in front facing
     * north and a level 14 light overhead.
     */
    private static void placeExit(ServerLevel level, int centerX, int centerZ) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int y = FEET_Y; y < CEILING_Y; y++) {
                level.m_7731_(new BlockPos(centerX + dx, y, centerZ + 2), Blocks.f_50705_.m_49966_(), 2);
            }
        }
        BlockPos door = new BlockPos(centerX, FEET_Y, centerZ + 1);
        BlockPos portalLower = new BlockPos(centerX, FEET_Y, centerZ + 2);
        level.m_7731_(portalLower, ModBlocks.WHITE_VOID.get().m_49966_(), 3);
        level.m_7731_(portalLower.m_7494_(), ModBlocks.WHITE_VOID.get().m_49966_(), 3);
        BlockState doorState = Blocks.f_50154_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH)
                .m_61124_(BlockStateProperties.f_61394_, DoorHingeSide.LEFT)
                .m_61124_(BlockStateProperties.f_61446_, false)
                .m_61124_(BlockStateProperties.f_61448_, false);
        level.m_7731_(door, doorState.m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER), 3);
        level.m_7731_(door.m_7494_(), doorState.m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), 3);
        level.m_7731_(new BlockPos(centerX, CEILING_Y - 1, centerZ),
                Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 14), 2);
    }

    /**
     * Cell 0,0 stays empty, and 52 of 100 rolls leave any other room bare.
     */
    private static void furnishRoom(ServerLevel level, long seed, int cellX, int cellZ, int centerX, int centerZ) {
        if (cellX == 0 && cellZ == 0) return;
        long bits = mix64(seed ^ 0x4655524E495348L ^ ((long) cellX << 32) ^ (cellZ & 0xFFFFFFFFL));
        int roll = Math.floorMod(bits, 100);
        if (roll >= 48) return;

        BlockPos primary = new BlockPos(centerX - 1, FEET_Y, centerZ - 1);
        BlockPos secondary = new BlockPos(centerX + 1, FEET_Y, centerZ - 1);
        // Rolls 0 to 9 give a bed, 10 to 19 a block plus a furnace-type block, 20 to 30 a chest
        // with a book, 31 to 38 a furnace-type block alone, and 39 to 47 a chest with a book plus
        // a block. Pieces sit one block north of centre, at local x 3 and 5.
        if (roll < 10) {
            placeBed(level, primary, Direction.EAST);
        } else if (roll < 20) {
            level.m_7731_(primary, Blocks.f_50091_.m_49966_(), 3);
            level.m_7731_(secondary, Blocks.f_50094_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH), 3);
            fillFurnace(level, secondary, bits);
        } else if (roll < 31) {
            level.m_7731_(primary, Blocks.f_50087_.m_49966_(), 3);
            level.m_7731_(primary.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            if (level.m_7702_(primary) instanceof ChestBlockEntity chest) {
                // Slot 13 is the middle of a 27-slot chest. The book index comes from bits 8 and
                // up here, and from bits 10 and up in the last branch.
                chest.m_6836_(13, createLoreBook(Math.floorMod(bits >>> 8, TITLES.length)));
                chest.m_6596_();
            }
        } else if (roll < 39) {
            level.m_7731_(primary, Blocks.f_50094_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH), 3);
            fillFurnace(level, primary, bits);
        } else {
            level.m_7731_(primary, Blocks.f_50087_.m_49966_(), 3);
            level.m_7731_(primary.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(secondary, Blocks.f_50091_.m_49966_(), 3);
            if (level.m_7702_(primary) instanceof ChestBlockEntity chest) {
                chest.m_6836_(13, createLoreBook(Math.floorMod(bits >>> 10, TITLES.length)));
                chest.m_6596_();
            }
        }
    }

    /**
     * The head goes one block in the facing direction, so a bed facing east covers local x 3 and
     * 4.
     */
    private static void placeBed(ServerLevel level, BlockPos foot, Direction facing) {
        level.m_7731_(foot, Blocks.f_50066_.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, facing)
                .m_61124_(BedBlock.f_49440_, BedPart.FOOT), 3);
        level.m_7731_(foot.m_121945_(facing), Blocks.f_50066_.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, facing)
                .m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3);
    }

    /**
     * Returns without filling if the block entity is not furnace-type. Slot 0 gets one of ten
     * inputs chosen by bits 8 and up, and slot 1 gets one of four fuel stacks chosen by bits 16
     * and up. The low two bits set the fuel count: 1 to 4 for the first two stacks, one for the
     * third, 2 to 5 for the last.
     */
    private static void fillFurnace(ServerLevel level, BlockPos pos, long bits) {
        if (!(level.m_7702_(pos) instanceof AbstractFurnaceBlockEntity furnace)) return;
        ItemStack[] fuels = {
                new ItemStack(Items.f_42413_, 1 + (int) (bits & 3L)),
                new ItemStack(Items.f_42414_, 1 + (int) (bits & 3L)),
                new ItemStack(Items.f_42448_), new ItemStack(Items.f_42647_, 2 + (int) (bits & 3L))
        };
        ItemStack[] inputs = {
                new ItemStack(Items.f_151050_), new ItemStack(Items.f_151053_),
                new ItemStack(Items.f_151051_), new ItemStack(Items.f_41830_),
                new ItemStack(Items.f_42594_), new ItemStack(Items.f_42620_),
                new ItemStack(Items.f_42579_), new ItemStack(Items.f_42581_),
                new ItemStack(Items.f_41910_), new ItemStack(Items.f_42461_)
        };
        furnace.m_6836_(0, inputs[Math.floorMod(bits >>> 8, inputs.length)]);
        furnace.m_6836_(1, fuels[Math.floorMod(bits >>> 16, fuels.length)]);
        furnace.m_6596_();
    }

    /**
     * TITLES and PAGES both hold 40 entries and are read by the same index, so title i goes with
     * page i.
     */
    private static final String[] TITLES = {
            "No Morning", "Door Count", "The Same Room", "Still Walking", "Do Not Sleep", "Torture",
            "The Seventh Furnace", "No Windows", "A Name Missing", "Knocking",
            "The Warm Room", "I Marked It", "Not My Hands", "Three Nights", "The Hall Bent",
            "Someone Cooking", "The Empty Bed", "Behind Me", "The Door Spoke", "No Hunger",
            "The Chest Again", "Ash", "I Heard Rain", "The Wrong Book", "Do Not Answer",
            "A Second Me", "The Long Room", "The Ceiling Breathes", "Home", "The Last Coal",
            "Forty Steps", "The Quiet", "Furnace Light", "I Forgot Her Face", "No Exit",
            "The Visitor", "My Own Voice", "The Oak Grain", "Day Unknown", "For Whoever Finds This"
    };

    private static final String[] PAGES = {
            "I have not seen morning in so long that I no longer remember its color. The ceiling never changes. The doors never end.",
            "I counted 4,912 doors. Then I found my first mark carved into the next one. I had been walking in a circle for days.",
            "Every room looks almost familiar. A bed. A furnace. A chest. Nothing belongs to me, yet everything feels stolen from my memory.",
            "My feet hurt, but when I stop walking I hear another pair of footsteps. They stop when I do. They are closer each time.",
            "Do not sleep in the beds. I woke in the same room with another book in my handwriting. I do not remember writing it.",
            "This place is not shelter. It is torture made to resemble a home. The doors are watching to see which one I choose.",
            "The seventh furnace was warm. There was no fire, only a piece of meat that looked freshly placed. I was not alone.",
            "There are no windows. I still feel something watching from outside.",
            "I wrote my name on every page. This morning every name was gone except one that is not mine.",
            "The knocking moves one door at a time. It is learning the route to me.",
            "One room is warmer than the rest. I return to it even though the bed changes position every time.",
            "I scratched an X into the floor. The next room had the same X, older and deeper.",
            "I woke holding a book. My fingers were black with ink. These are not the words I meant to write.",
            "I have slept three nights, or three years. Hunger arrives but time does not.",
            "The hallway bent while I watched it. The doors stayed upright as if I was the thing leaning.",
            "Someone keeps placing fuel in the furnaces. I have never seen them, but they know when I am cold.",
            "The empty bed has an indentation beside me every time I wake.",
            "There is always one step behind mine. I ran. It ran without breathing.",
            "A door said my name with my own voice. I did not open it. It thanked me anyway.",
            "I stopped feeling hungry. That frightened me more than starving.",
            "I emptied this chest yesterday. Today it contains the same book and one less page.",
            "Ash falls from a ceiling made of wood that never burns.",
            "I heard rain for six hours. Every room was dry. When it stopped, something knocked.",
            "This book describes what I will do tomorrow. I tore out the last page. It returned.",
            "If someone calls from the next room, do not answer. It only learns voices you give it.",
            "I saw myself close a door at the end of the hall. I was still standing here.",
            "The long room took an hour to cross. From the other side it was eight blocks wide.",
            "At night the ceiling lowers. There is no day here, but it knows when I try to sleep.",
            "I thought this was home. That is the cruelty of it. It remembers enough to hurt.",
            "I burned the last coal. The furnace stayed lit. Something inside it began breathing.",
            "Forty steps north. Forty east. Forty south. Forty west. I returned older.",
            "Silence is not empty here. It waits for me to make the first sound.",
            "I sit beside the furnace because its light makes the doors seem farther away.",
            "I remember that I loved someone. I cannot remember her face. The house can.",
            "There is an exit. I have seen it from across rooms that never connect.",
            "A player came through my door. He wore my face and carried the last thing I dropped.",
            "My voice came back from the hallway, changed, repeating words I never said.",
            "The grain in the planks points toward something. Every room points somewhere different.",
            "Day unknown. Door unknown. Name uncertain. I am writing so one fact remains: I was here.",
            "Do not trust the familiar player. Do not trust the warm furnace. Keep walking until the cold door finds you."
    };

    /**
     * Normalises any index into 0..39. Every fifth book (index 0, 5, up to 35) is credited to
     * "Unknown". Each book has one page, stored as the JSON text of a literal component.
     */
    private static ItemStack createLoreBook(int index) {
        index = Math.floorMod(index, TITLES.length);
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", TITLES[index]);
        tag.m_128359_("author", index % 5 == 0 ? "Unknown" : "A Lost Visitor");
        tag.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(PAGES[index]))));
        tag.m_128365_("pages", pages);
        return book;
    }

    /**
     * Bit mixer: xor-shift by 33 and multiply, twice over, then a final xor-shift, so close inputs
     * give unrelated outputs. Every hash in this class passes through it.
     */
    private static long mix64(long value) {
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        value *= -4265267296055464877L;
        return value ^ (value >>> 33);
    }

    private HouseBetweenDoors() {}
}
