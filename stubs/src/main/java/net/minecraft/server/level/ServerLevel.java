// Stand-in for Minecraft's ServerLevel: the server's copy of a dimension, its time, weather and saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final StructureTemplateManager templates;
    private final DimensionDataStorage dataStorage;
    private BlockPos sharedSpawn = BlockPos.f_121853_;
    private int clearWeatherTime;
    private int rainTime;
    private boolean thundering;
    private boolean timeSet;
    private long announcedTime = -1;
    private String announcedWeather = "clear";
    public final List<String> placements = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, RandomSource random, int minY, int height,
            Holder<Biome> biome, StructureTemplateManager templates, Path dataDir) {
        super(dimension, false, random, minY, height, biome);
        this.server = server;
        this.seed = seed;
        this.templates = templates;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public long m_7328_() { return seed; }
    public BlockPos m_220360_() { return sharedSpawn; }
    public void setSharedSpawn(BlockPos pos) { sharedSpawn = pos; }
    public StructureTemplateManager m_215082_() { return templates; }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    public void m_8615_(long time) {
        dayTime = time;
        timeSet = true;
    }

    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        // Thunder is forced off here whenever rain is off; Minecraft's setWeatherParameters stores
        // the raining and thundering flags exactly as given.
        this.thundering = raining && thundering;
    }


    @Override
    protected int viewDistance() { return server.m_6846_().m_11312_(); }

    // Time goes on, set weather runs out, entities tick; once all players here have slept 100 ticks,
    // the night is skipped to the next morning and they wake.
    public void tick() {
        // Both clocks advance on every tick here; Minecraft holds the day clock still when the
        // doDaylightCycle gamerule is off.
        gameTime++;
        dayTime++;
        // Rain only stops when rainTime runs out, and no rain or thunder ever starts; Minecraft's
        // level draws new weather durations and toggles rain and thunder on its own timers.
        if (raining && rainTime > 0 && --rainTime == 0) { raining = false; thundering = false; }
        else if (!raining && clearWeatherTime > 0) clearWeatherTime--;
        tickEntities();
        List<ServerPlayer> players = m_6907_();
        // Every player in the level must have slept 100 ticks here; Minecraft counts sleepers
        // against the playersSleepingPercentage gamerule, leaves out spectators, and after the
        // skip also resets the weather.
        if (!players.isEmpty() && players.stream().allMatch(ServerPlayer::sleptEnough)) {
            m_8615_(dayTime + 24000L - dayTime % 24000L);
            players.forEach(ServerPlayer::wake);
        }
    }

    // Prints the templates placed (each, or a count per id past 8), a time the mod set (once per new value) and a change of weather.
    public void announce() {
        if (placements.size() <= 8) placements.forEach(p -> Main.say("structure", name() + " " + p));
        else placements.stream().collect(java.util.stream.Collectors.groupingBy(p -> p.substring(0, p.indexOf(' ')), java.util.TreeMap::new, java.util.stream.Collectors.counting()))
                .forEach((id, n) -> Main.say("structure", name() + " " + id + " placed " + n + " times"));
        placements.clear();
        if (timeSet && dayTime != announcedTime) Main.say("time", name() + " day time " + dayTime);
        if (timeSet) announcedTime = dayTime;
        timeSet = false;
        String weather = thundering ? "thunder" : raining ? "rain" : "clear";
        if (!weather.equals(announcedWeather)) Main.say("weather", name() + " " + weather);
        announcedWeather = weather;
    }

    public String name() { return m_46472_().m_135782_().toString(); }

    public CompoundTag saveState() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Time", gameTime);
        tag.m_128356_("DayTime", dayTime);
        tag.m_128379_("raining", raining);
        tag.m_128379_("thundering", thundering);
        tag.m_128405_("rainTime", rainTime);
        tag.m_128405_("clearWeatherTime", clearWeatherTime);
        return tag;
    }

    public void loadState(CompoundTag tag) {
        gameTime = tag.m_128454_("Time");
        dayTime = announcedTime = tag.m_128454_("DayTime");
        raining = tag.m_128471_("raining");
        thundering = tag.m_128471_("thundering");
        rainTime = tag.m_128451_("rainTime");
        clearWeatherTime = tag.m_128451_("clearWeatherTime");
        announcedWeather = thundering ? "thunder" : raining ? "rain" : "clear";
    }

    // addFreshEntity: EntityJoinLevelEvent first; a cancelled join leaves the entity out.
    @Override
    public boolean m_7967_(Entity entity) {
        if (!addDuringTeleport(entity)) return false;
        Main.say("spawn", describe(entity) + String.format(" at %.1f %.1f %.1f in %s", entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), name()));
        return true;
    }

    @Override
    public boolean addDuringTeleport(Entity entity) {
        if (entities.contains(entity) || entity.isRemoved()) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    public static String describe(Entity entity) {
        if (entity instanceof Player p) return "player " + p.m_36316_().getName() + " #" + entity.getId();
        Object key = entity.getType() == null ? null : net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
        String type = key != null ? key.toString() : entity.getType() != null ? entity.getType().toString() : entity.getClass().getSimpleName();
        return (type.contains(":") ? type : "minecraft:" + type) + " #" + entity.getId();
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (!e.isRemoved() && e.m_20148_().equals(id)) return e;
        return null;
    }

    // Particles reach the players of this level within 32 blocks (printed once when any sees them); the answer is how many.
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer p : m_6907_()) if (p.m_20275_(x, y, z) < 32.0 * 32.0) reached++;
        if (reached > 0) Main.say("particle", String.format("%s x%d at %.1f %.1f %.1f", particle, count, x, y, z));
        return reached;
    }
}
