// Stand-in for Minecraft's ServerLevel: the server's copy of a dimension.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final StructureTemplateManager templates;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private BlockPos sharedSpawn = BlockPos.f_121853_;
    private int clearWeatherTime;
    private int rainTime;
    private boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, RandomSource random, int minY, int height,
            Holder<Biome> biome, StructureTemplateManager templates) {
        super(dimension, false, random, minY, height, biome);
        this.server = server;
        this.seed = seed;
        this.templates = templates;
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public long m_7328_() { return seed; }
    public BlockPos m_220360_() { return sharedSpawn; }
    public StructureTemplateManager m_215082_() { return templates; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public void m_8615_(long time) { dayTime = time; }

    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    // Particles are only seen by clients; nothing is sent yet, so no player is reached.
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }
}
