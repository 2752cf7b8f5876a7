/*
 * Holds, for one level, a set of chunk keys from m_45588_ marked as flowered, plus four flags for
 * placed or removed features, all saved under NAME. The flags can only be set to true here, and
 * each mark method calls m_77762_. m_7176_ and load carry the set and the flags through the same
 * tag keys, and get returns the stored instance or builds a new one.
 */
package com.torratix.losthope;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class GardenGenerationData extends SavedData {
    private static final String NAME = "lost_hope_garden_generation";
    private final Set<Long> floweredChunks = new HashSet<>();
    private boolean structuresPlaced;
    private boolean memoryLandmarkPlaced;
    private boolean memoryLandmarkRemoved;
    private boolean memorialPlaced;

    public boolean isFlowered(ChunkPos pos) {
        return this.floweredChunks.contains(pos.m_45588_());
    }

    public void markFlowered(ChunkPos pos) {
        // m_77762_ runs only when the chunk key was not already in the set.
        if (this.floweredChunks.add(pos.m_45588_())) {
            this.m_77762_();
        }
    }

    public boolean structuresPlaced() {
        return this.structuresPlaced;
    }

    /**
     * Calls m_77762_ even when the flag is already true; the same holds for the other three mark
     * methods.
     */
    public void markStructuresPlaced() {
        this.structuresPlaced = true;
        this.m_77762_();
    }

    public boolean memoryLandmarkPlaced() {
        return this.memoryLandmarkPlaced;
    }

    public void markMemoryLandmarkPlaced() {
        this.memoryLandmarkPlaced = true;
        this.m_77762_();
    }

    public boolean memoryLandmarkRemoved() {
        return this.memoryLandmarkRemoved;
    }

    public void markMemoryLandmarkRemoved() {
        this.memoryLandmarkRemoved = true;
        this.m_77762_();
    }

    public boolean memorialPlaced() {
        return this.memorialPlaced;
    }

    public void markMemorialPlaced() {
        this.memorialPlaced = true;
        this.m_77762_();
    }

    public CompoundTag m_7176_(CompoundTag tag) {
        long[] values = new long[this.floweredChunks.size()];
        int index = 0;
        for (long value : this.floweredChunks) {
            values[index++] = value;
        }
        tag.m_128365_("FloweredChunks", new LongArrayTag(values));
        tag.m_128379_("StructuresPlaced", this.structuresPlaced);
        // The key here is MemoryLandmarkFarPlaced, not the field name. load reads the same key, so
        // renaming only one side would lose the flag on reload.
        tag.m_128379_("MemoryLandmarkFarPlaced", this.memoryLandmarkPlaced);
        tag.m_128379_("MemoryLandmarkRemoved", this.memoryLandmarkRemoved);
        tag.m_128379_("MemorialPlaced", this.memorialPlaced);
        return tag;
    }

    private static GardenGenerationData load(CompoundTag tag) {
        GardenGenerationData data = new GardenGenerationData();
        for (long value : tag.m_128467_("FloweredChunks")) {
            data.floweredChunks.add(value);
        }
        data.structuresPlaced = tag.m_128471_("StructuresPlaced");
        data.memoryLandmarkPlaced = tag.m_128471_("MemoryLandmarkFarPlaced");
        data.memoryLandmarkRemoved = tag.m_128471_("MemoryLandmarkRemoved");
        data.memorialPlaced = tag.m_128471_("MemorialPlaced");
        return data;
    }

    public static GardenGenerationData get(ServerLevel level) {
        return level.m_8895_().m_164861_(GardenGenerationData::load, GardenGenerationData::new, NAME);
    }
}
