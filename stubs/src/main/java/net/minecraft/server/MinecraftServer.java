// Stand-in for Minecraft's MinecraftServer: the integrated server's levels, players, ticks, tasks and save.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.stream.Stream;
import net.minecraft.client.main.Main;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Unlike Minecraft's server, nothing here starts a tick loop: a tick happens only when tickServer
 * is called, each level starts from fixed or flat layers, and changed blocks go to this class's
 * own blocks.dat files rather than region files.
 */
public class MinecraftServer implements Executor {
    private static MinecraftServer current;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final StructureTemplateManager templates = new StructureTemplateManager();
    private final long seed;
    private Commands commands;
    private int tickCount;

    // Reads <gameDir>/world/level.dat when there (seed, tick count, each level's time and weather),
    // builds the flat overworld and one level per data/<ns>/dimension/<name>.json on the classpath,
    // and puts back the blocks saved for each.
    public MinecraftServer(Path gameDir) {
        current = this;
        worldDir = gameDir.resolve("world");
        CompoundTag data = new CompoundTag();
        Path levelDat = worldDir.resolve("level.dat");
        if (Files.isRegularFile(levelDat)) {
            try { data = NbtIo.readCompressed(levelDat); } catch (IOException e) { Main.error("Could not read " + levelDat + ": " + e); }
        }
        seed = data.m_128441_("RandomSeed") ? data.m_128454_("RandomSeed") : Long.getLong("world.seed", new Random().nextLong());
        tickCount = data.m_128451_("Ticks");
        BlockState[] overworld = new BlockState[384];
        overworld[0] = Blocks.f_50752_.m_49966_();
        // Overworld layers are fixed and indexed by y + 64: index 0 is y -64, indices 1 to 127
        // cover y -63 to 63, and the rest stay null; Minecraft would generate this terrain from
        // the seed.
        for (int y = -63; y <= 63; y++) overworld[y + 64] = (y < 60 ? Blocks.f_50069_ : y < 63 ? Blocks.f_50493_ : Blocks.f_50440_).m_49966_();
        addLevel(Level.f_46428_, -64, 384, overworld, "minecraft:plains");
        for (Map.Entry<ResourceLocation, JsonObject> dim : findJson("dimension").entrySet()) {
            try { addDimension(dim.getKey(), dim.getValue()); } catch (RuntimeException e) { Main.error("Bad dimension " + dim.getKey() + ": " + e); }
        }
        ServerLevel over = m_129880_(Level.f_46428_);
        // The spawn is put straight above x 0, z 0 at the top of MOTION_BLOCKING_NO_LEAVES, where
        // Minecraft searches for a suitable spawn place.
        over.setSharedSpawn(new BlockPos(0, over.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0));
        CompoundTag dims = data.m_128469_("Levels");
        for (ServerLevel level : levels.values()) {
            level.loadState(dims.m_128469_(level.name()));
            loadBlocks(level);
        }
        m_129892_();
    }

    public static MinecraftServer current() { return current; }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public PlayerList m_6846_() { return playerList; }

    public int m_129921_() { return tickCount; }

    public void m_6937_(TickTask task) { tasks.add(task); }

    @Override public void execute(Runnable task) { tasks.add(task); }

    public Commands m_129892_() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    // The biome is one key for the whole level: a flat world's setting, plains when it gives none.
    private void addLevel(ResourceKey<Level> key, int minY, int height, BlockState[] layers, String biome) {
        String name = key.m_135782_().toString();
        Path dir = key == Level.f_46428_ ? worldDir : worldDir.resolve("dimensions").resolve(name.replace(':', '/'));
        ServerLevel level = new ServerLevel(this, key, seed, RandomSource.m_216335_(seed ^ name.hashCode()), minY, height,
                Holder.of(ResourceKey.m_135785_(ResourceKey.<Registry<Biome>>registryKey(new ResourceLocation("minecraft", "worldgen/biome")), new ResourceLocation(biome.substring(0, biome.indexOf(':')), biome.substring(biome.indexOf(':') + 1))), new Biome()),
                templates, dir.resolve("data"));
        level.setLayers(layers);
        levels.put(key, level);
    }

    // A flat generator's layers stack up from the dimension type's min_y.
    private void addDimension(ResourceLocation id, JsonObject json) {
        String typeId = json.get("type").getAsString();
        int minY = -64, height = 384;
        if (!typeId.equals("minecraft:overworld")) {
            JsonObject type = readJson(typeId, "dimension_type");
            if (type == null) throw new IllegalArgumentException("no dimension type " + typeId);
            minY = type.get("min_y").getAsInt();
            height = type.get("height").getAsInt();
        }
        BlockState[] layers = new BlockState[height];
        String biome = "minecraft:plains";
        JsonObject generator = json.getAsJsonObject("generator");
        if (generator != null && generator.get("type").getAsString().equals("minecraft:flat")) {
            int y = 0;
            JsonObject settings = generator.getAsJsonObject("settings");
            if (settings.has("biome")) biome = settings.get("biome").getAsString();
            for (JsonElement e : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
                JsonObject layer = e.getAsJsonObject();
                BlockState state = Blocks.parseState(layer.get("block").getAsString());
                for (int i = 0; i < layer.get("height").getAsInt() && y < height; i++) layers[y++] = state;
            }
        } else if (generator != null) {
            Main.error("Dimension " + id + ": generator " + generator.get("type") + " is left empty");
        }
        addLevel(ResourceKey.m_135785_(Registries.f_256858_, id), minY, height, layers, biome);
    }

    private static JsonObject readJson(String id, String folder) {
        int colon = id.indexOf(':');
        String path = "data/" + (colon < 0 ? "minecraft" : id.substring(0, colon)) + "/" + folder + "/" + id.substring(colon + 1) + ".json";
        try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
    }

    // Every data/<ns>/<folder>/<name>.json in the classpath's directories and jars, by id.
    private static Map<ResourceLocation, JsonObject> findJson(String folder) {
        Map<ResourceLocation, JsonObject> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                Path data;
                if (uri.getScheme().equals("jar")) {
                    try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException ignored) { }
                    data = Paths.get(uri);
                } else data = Paths.get(uri);
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.list(dir)) {
                            for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                                String name = f.getFileName().toString();
                                ResourceLocation id = new ResourceLocation(ns.getFileName().toString().replace("/", ""), name.substring(0, name.length() - 5));
                                found.putIfAbsent(id, JsonParser.parseString(Files.readString(f)).getAsJsonObject());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Main.error("Could not list data/*/" + folder + ": " + e);
        }
        return found;
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // The player comes back where he was saved (his level and place), else at the overworld spawn;
    // he is the owner, op at level 4. connect (the client joining) runs once he is in his level,
    // then PlayerLoggedInEvent is posted, so what the mod sends at login reaches a client player.
    public ServerPlayer login(String name) { return login(name, p -> { }); }

    public ServerPlayer login(String name, java.util.function.Consumer<ServerPlayer> connect) {
        GameProfile profile = new GameProfile(offlineId(name), name);
        Path file = worldDir.resolve("playerdata").resolve(profile.getId() + ".dat");
        CompoundTag saved = null;
        if (Files.isRegularFile(file)) {
            try { saved = NbtIo.readCompressed(file); } catch (IOException e) { Main.error("Could not read " + file + ": " + e); }
        }
        ServerLevel level = m_129880_(Level.f_46428_);
        if (saved != null && saved.m_128441_("Dimension")) {
            String dim = saved.m_128461_("Dimension");
            int colon = dim.indexOf(':');
            ServerLevel there = m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(colon < 0 ? "minecraft" : dim.substring(0, colon), dim.substring(colon + 1))));
            if (there != null) level = there;
        }
        ServerPlayer player = new ServerPlayer(this, level, profile);
        if (saved != null) player.loadData(saved);
        else {
            BlockPos spawn = level.m_220360_();
            player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        }
        player.f_8906_ = new ServerGamePacketListenerImpl(this, player);
        playerList.op(profile.getId(), 4);
        playerList.add(player);
        level.m_7967_(player);
        connect.accept(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        flushBlockChanges();
        return player;
    }

    // A new player for the same profile and connection at the overworld spawn; the old one leaves
    // his level and the list (the caller posts PlayerEvent.Clone).
    public ServerPlayer respawn(ServerPlayer old) {
        // Any bed or respawn anchor is ignored; Minecraft would respawn the player at his set
        // respawn point while it is still valid.
        ServerLevel level = m_129880_(Level.f_46428_);
        ServerPlayer fresh = new ServerPlayer(this, level, old.m_36316_());
        BlockPos spawn = level.m_220360_();
        fresh.m_7678_(spawn.m_123341_() + 0.5, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.m_123341_(), spawn.m_123343_()),
                spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        if (old.f_8906_ != null) old.f_8906_.setPlayer(fresh);
        old.m_9236_().removeEntity(old);
        playerList.remove(old);
        playerList.add(fresh);
        level.m_7967_(fresh);
        return fresh;
    }

    // One server tick: ServerTickEvent START, each level (LevelTickEvent START, time, weather and
    // entities, LevelTickEvent END), ServerTickEvent END, then the tasks that are due. A failure in
    // one part is printed and the rest goes on.
    public void tickServer() {
        tickCount++;
        guard("server tick start", () -> MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START)));
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            guard(level.name() + " tick start", () -> MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level)));
            guard(level.name() + " tick", level::tick);
            guard(level.name() + " tick end", () -> MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level)));
        }
        guard("server tick end", () -> MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END)));
        runTasks();
        flushBlockChanges();
    }

    /**
     * Minecraft would turn such an exception into a crash report and stop the server; this only
     * prints it.
     */
    private static void guard(String what, Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            Main.error(what + ": " + e);
            e.printStackTrace();
        }
    }

    // Runs the queued tasks whose tick has come (plain tasks at once); later ones wait.
    public void runTasks() {
        // n is read first, so tasks queued while these run wait for the next call; a TickTask runs
        // only once tickCount reaches its tick, whereas Minecraft may run it sooner when the tick
        // has time to spare.
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task instanceof TickTask t && t.tick() > tickCount) tasks.add(task);
            else guard("task", task);
        }
    }

    // Prints the block changes since the last call: each one when there are at most 8, else a count
    // per level; then time and weather changes.
    public void flushBlockChanges() {
        int total = 0;
        for (ServerLevel level : levels.values()) total += level.changes.size();
        for (ServerLevel level : levels.values()) {
            if (total <= 8) {
                for (Map.Entry<BlockPos, BlockState> c : level.changes) {
                    BlockPos p = c.getKey();
                    Main.say("block", level.name() + " " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_() + " " + Blocks.describe(c.getValue()));
                }
            } else if (!level.changes.isEmpty()) {
                Main.say("block", level.name() + " " + level.changes.size() + " blocks changed");
            }
            level.changes.clear();
            level.announce();
        }
    }

    // Saved data (the mod's own save), changed blocks, level times and weather, then player data.
    public void saveAll() {
        CompoundTag data = new CompoundTag();
        data.m_128356_("RandomSeed", seed);
        data.m_128405_("Ticks", tickCount);
        CompoundTag dims = new CompoundTag();
        for (ServerLevel level : levels.values()) {
            level.m_8895_().save();
            dims.m_128365_(level.name(), level.saveState());
            saveBlocks(level);
        }
        data.m_128365_("Levels", dims);
        write(data, worldDir.resolve("level.dat"));
        for (ServerPlayer player : playerList.m_11314_()) {
            write(player.saveData(new CompoundTag()), worldDir.resolve("playerdata").resolve(player.m_20148_() + ".dat"));
        }
    }

    private static void write(CompoundTag tag, Path file) {
        try { NbtIo.writeCompressed(tag, file); } catch (IOException e) { Main.error("Could not write " + file + ": " + e); }
    }

    private Path blocksFile(ServerLevel level) {
        String name = level.name();
        return (level.m_46472_() == Level.f_46428_ ? worldDir : worldDir.resolve("dimensions").resolve(name.replace(':', '/'))).resolve("blocks.dat");
    }

    // Blocks changed since generation: a palette of state strings, positions and palette indices,
    // and what their block entities keep, by position.
    private void saveBlocks(ServerLevel level) {
        Map<BlockPos, BlockState> changed = level.changedBlocks();
        // A level that once had a blocks file gets it rewritten even with no changes, so positions
        // saved earlier are not loaded back by loadBlocks.
        if (changed.isEmpty() && !Files.exists(blocksFile(level))) return;
        Map<BlockState, Integer> index = new LinkedHashMap<>();
        long[] pos = new long[changed.size()];
        int[] state = new int[changed.size()];
        CompoundTag entities = new CompoundTag();
        int i = 0;
        for (Map.Entry<BlockPos, BlockState> e : changed.entrySet()) {
            pos[i] = e.getKey().m_121878_();
            if (level.m_7702_(e.getKey()) != null) entities.m_128365_(Long.toString(pos[i]), level.m_7702_(e.getKey()).save());
            state[i++] = index.computeIfAbsent(e.getValue(), s -> index.size());
        }
        ListTag palette = new ListTag();
        for (BlockState s : index.keySet()) palette.add(StringTag.m_129297_(Blocks.describe(s)));
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("palette", palette);
        tag.m_128365_("positions", new LongArrayTag(pos));
        tag.putIntArray("states", state);
        tag.m_128365_("block_entities", entities);
        write(tag, blocksFile(level));
    }

    private void loadBlocks(ServerLevel level) {
        Path file = blocksFile(level);
        if (!Files.isRegularFile(file)) return;
        try {
            CompoundTag tag = NbtIo.readCompressed(file);
            ListTag palette = tag.getList("palette");
            List<BlockState> states = new ArrayList<>();
            for (int i = 0; i < palette.size(); i++) states.add(Blocks.parseState(palette.getString(i)));
            long[] pos = tag.m_128467_("positions");
            int[] state = tag.getIntArray("states");
            for (int i = 0; i < pos.length && i < state.length; i++) level.m_7731_(BlockPos.m_122022_(pos[i]), states.get(state[i]), 2);
            CompoundTag entities = tag.m_128469_("block_entities");
            for (String key : entities.keys()) {
                var be = level.m_7702_(BlockPos.m_122022_(Long.parseLong(key)));
                if (be != null) be.load(entities.m_128469_(key));
            }
        } catch (IOException | RuntimeException e) {
            Main.error("Could not load blocks of " + level.name() + ": " + e);
        }
        level.changes.clear();
    }
}
