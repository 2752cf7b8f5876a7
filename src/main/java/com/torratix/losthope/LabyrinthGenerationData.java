/*
 * Records, per server level, which chunks have already been generated, keyed by the long each
 * ChunkPos yields from m_45588_. markGenerated adds a key, m_7176_ writes the whole set out as a
 * long array under "GeneratedChunks", and load rebuilds the set from that same key; get ties load
 * and the constructor together under NAME.
 */
package com.torratix.losthope;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class LabyrinthGenerationData extends SavedData {
    private static final String NAME = "lost_hope_house_between_doors_generation_v2";
    private final Set<Long> generatedChunks = new HashSet<>();

    public boolean isGenerated(ChunkPos pos) { return generatedChunks.contains(pos.m_45588_()); }

    public void markGenerated(ChunkPos pos) {
        // Set.add returns false for a key already present, so m_77762_ runs only when the set
        // actually grows and a repeated mark of the same chunk does nothing.
        if (generatedChunks.add(pos.m_45588_())) {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        long[] chunks = new long[generatedChunks.size()];
        int index = 0;
        for (long value : generatedChunks) chunks[index++] = value;
        tag.m_128365_("GeneratedChunks", new LongArrayTag(chunks));
        return tag;
    }

    private static LabyrinthGenerationData load(CompoundTag tag) {
        LabyrinthGenerationData data = new LabyrinthGenerationData();
        for (long value : tag.m_128467_("GeneratedChunks")) data.generatedChunks.add(value);
        return data;
    }

    public static LabyrinthGenerationData get(ServerLevel level) {
        return level.m_8895_().m_164861_(LabyrinthGenerationData::load, LabyrinthGenerationData::new, NAME);
    }
}
