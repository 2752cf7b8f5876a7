// Stand-in for Minecraft's Level: one dimension's blocks, entities, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    public final RandomSource f_46441_;
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int height;
    private final Holder<Biome> biome;
    // Blocks: the flat layers by y (null is air) under the changes made since generation.
    protected BlockState[] layers = new BlockState[0];
    protected Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected int topY = Integer.MIN_VALUE;
    protected final List<Entity> entities = new ArrayList<>();
    public final List<Map.Entry<BlockPos, BlockState>> changes = new ArrayList<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    protected final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RandomSource random, int minY, int height, Holder<Biome> biome) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.f_46441_ = random;
        this.minY = minY;
        this.height = height;
        this.biome = biome;
    }

    public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public boolean m_46471_() { return raining; }
    public int m_141937_() { return minY; }
    public int m_151558_() { return minY + height; }
    /**
     * Every position gives the one biome passed to the constructor; in Minecraft the biome varies
     * by place.
     */
    public Holder<Biome> m_204166_(BlockPos pos) { return biome; }
    public DamageSources m_269111_() { return damageSources; }
    public MinecraftServer m_7654_() { return null; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        int i = pos.m_123342_() - minY;
        // Outside the generated layers, including outside the build height, plain air is returned,
        // where Minecraft gives void air beyond the build height.
        return i >= 0 && i < layers.length && layers[i] != null ? layers[i] : Blocks.f_50016_.m_49966_();
    }

    // Flat generation: states by y from the bottom of the level.
    public void setLayers(BlockState[] byY) {
        layers = byY.clone();
        for (int i = 0; i < layers.length; i++) if (layers[i] != null && !layers[i].m_60795_()) topY = Math.max(topY, minY + i);
    }

    public Map<BlockPos, BlockState> changedBlocks() { return blocks; }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    // Stores the state over the generated one; false outside the build height or when nothing changes.
    // A block that makes a block entity gets a new one; the old one goes with its block.
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour updates, onPlace or onRemove calls and no client
        // sync happen, unlike Minecraft.
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) return false;
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old.equals(state)) return false;
        blocks.put(key, state);
        if (!state.m_60795_()) topY = Math.max(topY, key.m_123342_());
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
            BlockEntity be = state.m_60734_().newBlockEntity(key, state);
            if (be != null) blockEntities.put(key, be);
        }
        if (!f_46443_) changes.add(Map.entry(key, state));
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /**
     * Always air, and isMoving is ignored; Minecraft leaves the fluid's block, such as water, when
     * the block was waterlogged.
     */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    // The client reads the server's block storage, so there is nothing to send.
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // A block event (a chest lid: type 1, data = how many hold it open) is seen by the players here.
    public void m_7696_(BlockPos pos, Block block, int type, int data) {
        // The block's own event handler is never called, as it would be in Minecraft; the event is
        // only reported through Main.say.
        if (f_46443_ || entities.stream().noneMatch(e -> e instanceof Player)) return;
        net.minecraft.client.main.Main.say("block", m_46472_().m_135782_() + " " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()
                + " " + Blocks.nameOf(block) + " event " + type + " " + data);
    }

    // Heard by the players of this level other than the one it excludes (who played it himself).
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (f_46443_) return;
        // No hearing range is applied and one line is reported however many players listen,
        // whereas Minecraft sends the sound to each player in range.
        for (Entity e : entities) {
            if (e instanceof Player p && p != except) {
                net.minecraft.client.main.Main.say("sound", String.format("play %s %s volume=%.2f pitch=%.2f at %.1f %.1f %.1f", sound,
                        String.valueOf(source).toLowerCase(), volume, pitch, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5));
                return;
            }
        }
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
    }

    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        loadedChunks.add(new ChunkPos(chunkX, chunkZ).m_45588_());
        // Each call builds a new chunk object for the position, where Minecraft returns the chunk
        // it holds.
        return new LevelChunk(new ChunkPos(chunkX, chunkZ));
    }

    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    // Loaded: asked for by getChunk, or within the view distance of a player in this level.
    public boolean m_7232_(int chunkX, int chunkZ) {
        if (loadedChunks.contains(new ChunkPos(chunkX, chunkZ).m_45588_())) return true;
        for (Entity e : entities) {
            if (e instanceof Player p && Math.abs((p.m_146903_() >> 4) - chunkX) <= viewDistance() && Math.abs((p.m_146907_() >> 4) - chunkZ) <= viewDistance()) return true;
        }
        return false;
    }

    protected int viewDistance() { return 10; }

    public boolean m_46805_(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_() && m_46805_(pos);
    }

    private boolean blocksMotion(BlockPos pos) {
        BlockState state = m_8055_(pos);
        return !state.m_60795_() && !state.m_204336_(BlockTags.f_13106_)
                && (!state.m_60812_(this, pos).m_83281_() || !state.m_60819_().m_76178_());
    }

    // One above the highest block that stops movement (leaves do not), or the bottom of the world.
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and every type acts as motion-blocking without leaves.
        for (int y = Math.min(topY, m_151558_() - 1); y >= m_141937_(); y--) {
            if (blocksMotion(new BlockPos(x, y, z))) return y + 1;
        }
        return m_141937_();
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    public boolean m_45527_(BlockPos pos) {
        // Any non-air block above, glass included, hides the sky here, whereas Minecraft decides
        // by sky light.
        for (int y = pos.m_123342_(); y <= Math.min(topY, m_151558_() - 1); y++) {
            if (!m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) return false;
        }
        return true;
    }

    private List<AABB> collisionBoxes(BlockPos pos) {
        BlockState state = m_8055_(pos);
        List<AABB> out = new ArrayList<>();
        if (state.m_60795_()) return out;
        for (AABB box : state.m_60812_(this, pos).boxes()) out.add(box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        return out;
    }

    public boolean m_45756_(Entity entity, AABB box) {
        // Only block shapes are tested; entity collisions and the world border, which Minecraft
        // also checks, are not.
        for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
                (int) Math.floor(box.f_82291_), (int) Math.floor(box.f_82292_), (int) Math.floor(box.f_82293_))) {
            for (AABB b : collisionBoxes(pos)) if (b.m_82381_(box)) return false;
        }
        return true;
    }

    // Walks the blocks the segment crosses and stops at the first collision box it enters.
    public BlockHitResult m_45547_(ClipContext context) {
        // The context's block mode, fluid mode and entity are not read.
        Vec3 from = context.from(), to = context.to();
        double[] s = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - s[0], to.f_82480_ - s[1], to.f_82481_ - s[2]};
        int[] cell = new int[3], step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(s[i]);
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            tDelta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d[i]);
            tMax[i] = step[i] == 0 ? Double.POSITIVE_INFINITY
                    : step[i] > 0 ? (cell[i] + 1 - s[i]) / d[i] : (s[i] - cell[i]) / -d[i];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            Vec3 best = null;
            for (AABB box : collisionBoxes(pos)) {
                Optional<Vec3> hit = box.m_82371_(from, to);
                if (hit.isPresent() && (best == null || hit.get().m_82557_(from) < best.m_82557_(from))) best = hit.get();
            }
            if (best != null) return new BlockHitResult(best, faceAt(best, pos), pos, false);
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            if (tMax[axis] > 1.0) break;
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
        Direction away;
        double ax = Math.abs(d[0]), ay = Math.abs(d[1]), az = Math.abs(d[2]);
        if (ax >= ay && ax >= az) away = d[0] > 0 ? Direction.WEST : Direction.EAST;
        else if (ay >= az) away = d[1] > 0 ? Direction.DOWN : Direction.UP;
        else away = d[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        return new BlockHitResult(to, away, BlockPos.m_274446_(to), true);
    }

    private static Direction faceAt(Vec3 p, BlockPos pos) {
        double[] dist = {p.f_82479_ - pos.m_123341_(), pos.m_123341_() + 1 - p.f_82479_, p.f_82480_ - pos.m_123342_(),
                pos.m_123342_() + 1 - p.f_82480_, p.f_82481_ - pos.m_123343_(), pos.m_123343_() + 1 - p.f_82481_};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int best = 0;
        for (int i = 1; i < 6; i++) if (Math.abs(dist[i]) < Math.abs(dist[best])) best = i;
        return faces[best];
    }

    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public boolean addDuringTeleport(Entity entity) { return m_7967_(entity); }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    // One tick of every entity (a copy of the list: entities may join, leave or change level while
    // ticking); removed ones are dropped afterwards.
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved() && e.m_9236_() == this) e.m_8119_();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public Player m_46003_(UUID id) {
        for (Entity e : entities) if (e instanceof Player p && p.m_20148_().equals(id)) return p;
        return null;
    }
}
