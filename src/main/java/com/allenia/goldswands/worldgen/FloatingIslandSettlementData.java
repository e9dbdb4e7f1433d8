/*
 * Keeps a per-level set of packed cell keys for islands whose settlement has been built, stored as
 * one long array in the level's saved data. Callers pack coordinates with key, test with hasBuilt
 * and record with markBuilt, which also calls m_77762_.
 */
package com.allenia.goldswands.worldgen;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved record of which floating island cells have had their settlement
 * built, keyed by cell grid coordinates.
 */
public class FloatingIslandSettlementData extends SavedData {
	private static final String ID = "goldswands_floating_island_settlements";
	private static final String TAG_BUILT = "BuiltCells";

	private final Set<Long> built = new HashSet<>();

	public static FloatingIslandSettlementData get(ServerLevel level) {
		return level.m_8895_().m_164861_(
				FloatingIslandSettlementData::load,
				FloatingIslandSettlementData::new,
				ID);
	}

	public static long key(long cellX, long cellZ) {
		// The low 32 bits of cellX fill the low half and the low 32 bits of cellZ fill the high
		// half; for example, cellX -1 and cellZ 2 give 0x00000002FFFFFFFF.
		return (cellX & 0xFFFF_FFFFL) | ((cellZ & 0xFFFF_FFFFL) << 32);
	}

	public boolean hasBuilt(long cellKey) {
		return built.contains(cellKey);
	}

	public void markBuilt(long cellKey) {
		built.add(cellKey);
		this.m_77762_();
	}

	public static FloatingIslandSettlementData load(CompoundTag tag) {
		FloatingIslandSettlementData data = new FloatingIslandSettlementData();
		for (long cell : tag.m_128467_(TAG_BUILT)) {
			data.built.add(cell);
		}
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		// Element order follows HashSet iteration and can differ between saves, which is harmless
		// because load only rebuilds a set.
		long[] arr = new long[built.size()];
		int i = 0;
		for (Long cell : built) {
			arr[i++] = cell;
		}
		tag.m_128365_(TAG_BUILT, new LongArrayTag(arr));
		return tag;
	}
}
