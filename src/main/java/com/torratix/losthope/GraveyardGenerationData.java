/*
 * Tracks, for one level, which chunks have been marked, whether a well has been placed and where,
 * and whether a legacy well has been removed, all saved under NAME. Callers read this state
 * through the getters and record changes with the mark and set methods, which call m_77762_.
 */
package com.torratix.losthope;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class GraveyardGenerationData extends SavedData {
	private static final String NAME = "lost_hope_graveyard_generation_v2";
	private final Set<Long> generatedChunks = new HashSet<>();
	private boolean wellPlaced;
	private boolean legacyWellRemoved;
	private BlockPos wellPosition;

	public boolean isGenerated(ChunkPos pos) {
		return generatedChunks.contains(pos.m_45588_());
	}

	public void markGenerated(ChunkPos pos) {
		if (generatedChunks.add(pos.m_45588_())) {
			m_77762_();
		}
	}

	public boolean isWellPlaced() {
		return wellPlaced;
	}

	/**
	 * Returns null until setWellPosition has been called or a saved WellPosition has been loaded.
	 */
	public BlockPos getWellPosition() {
		return wellPosition;
	}

	public boolean isLegacyWellRemoved() {
		return legacyWellRemoved;
	}

	public void markLegacyWellRemoved() {
		if (!legacyWellRemoved) {
			legacyWellRemoved = true;
			m_77762_();
		}
	}

	/**
	 * Stores pos.m_7949_() rather than pos itself, and sets wellPlaced in the same step, so the
	 * flag and the position are always set together.
	 */
	public void setWellPosition(BlockPos pos) {
		wellPosition = pos.m_7949_();
		wellPlaced = true;
		m_77762_();
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		long[] values = new long[generatedChunks.size()];
		int index = 0;
		for (long value : generatedChunks) {
			values[index++] = value;
		}
		tag.m_128365_("GeneratedChunks", new LongArrayTag(values));
		tag.m_128379_("WellPlaced", wellPlaced);
		tag.m_128379_("LegacyWellRemoved", legacyWellRemoved);
		// WellPosition is written only when a position is set, and load reads it only if the key
		// is present, so an unset position stays null across a reload.
		if (wellPosition != null) {
			tag.m_128356_("WellPosition", wellPosition.m_121878_());
		}
		return tag;
	}

	private static GraveyardGenerationData load(CompoundTag tag) {
		GraveyardGenerationData data = new GraveyardGenerationData();
		for (long value : tag.m_128467_("GeneratedChunks")) {
			data.generatedChunks.add(value);
		}
		data.wellPlaced = tag.m_128471_("WellPlaced");
		data.legacyWellRemoved = tag.m_128471_("LegacyWellRemoved");
		if (tag.m_128441_("WellPosition")) {
			data.wellPosition = BlockPos.m_122022_(tag.m_128454_("WellPosition"));
		}
		return data;
	}

	public static GraveyardGenerationData get(ServerLevel level) {
		return level.m_8895_().m_164861_(GraveyardGenerationData::load, GraveyardGenerationData::new, NAME);
	}
}
