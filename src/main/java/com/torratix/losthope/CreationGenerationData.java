/*
 * Records, for one level, which chunk positions have been marked, as a set of long keys taken from
 * m_45588_. markGenerated calls m_77762_ only when the key is new, so marking the same chunk again
 * changes nothing. m_7176_ writes the set as a long array under GeneratedChunks, and load rebuilds
 * it from that key. get returns the instance that level storage holds under NAME, made by load or
 * by the empty constructor.
 */
package com.torratix.losthope;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class CreationGenerationData extends SavedData {
	private static final String NAME = "lost_hope_creation_generation_v2";
	private final Set<Long> generatedChunks = new HashSet<>();

	public boolean isGenerated(ChunkPos pos) {
		return generatedChunks.contains(pos.m_45588_());
	}

	public void markGenerated(ChunkPos pos) {
		if (generatedChunks.add(pos.m_45588_())) {
			m_77762_();
		}
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		long[] values = new long[generatedChunks.size()];
		int index = 0;
		for (long value : generatedChunks) {
			values[index++] = value;
		}
		tag.m_128365_("GeneratedChunks", new LongArrayTag(values));
		return tag;
	}

	private static CreationGenerationData load(CompoundTag tag) {
		CreationGenerationData data = new CreationGenerationData();
		for (long value : tag.m_128467_("GeneratedChunks")) {
			data.generatedChunks.add(value);
		}
		return data;
	}

	public static CreationGenerationData get(ServerLevel level) {
		return level.m_8895_().m_164861_(CreationGenerationData::load, CreationGenerationData::new, NAME);
	}
}
