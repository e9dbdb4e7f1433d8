/*
 * Keeps per-level records of which chunk positions have been rolled for alter placement and where
 * alters were placed, saved as two long arrays. Callers get the instance through get, check
 * hasProcessed before rolling a chunk, then call markProcessed and, for each alter placed,
 * addPlaced. findNearest and count read the placed list. load and m_7176_ read and write the same
 * two tags, so their key names must stay in step.
 */
package com.allenia.goldswands.worldgen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tracks which ruined portals have been processed (to prevent duplicate alters)
 * and where placed alters are.
 * Stored per level.
 */
public class HellishAlterSavedData extends SavedData {
    private static final String ID = "goldswands_hellish_alter_portals";
    /**
     * Tag names shared by load and m_7176_; each holds a long array.
     */
    private static final String TAG_PROCESSED = "ProcessedPortals";
    private static final String TAG_PLACED = "PlacedPositions";

    /** Set of ruined portal chunk positions that have already been rolled for. */
    private final Set<Long> processed = new HashSet<>();
    /** Encoded BlockPos of all placed hellish alters. */
    private final List<Long> placedPositions = new ArrayList<>();

    public static HellishAlterSavedData get(ServerLevel level) {
        // load rebuilds stored data from a tag and the no-arg constructor supplies an empty
        // instance; both are handed to the lookup together with ID.
        return level.m_8895_().m_164861_(
                HellishAlterSavedData::load,
                HellishAlterSavedData::new,
                ID
        );
    }

    public boolean hasProcessed(long chunkPosLong) {
        return processed.contains(chunkPosLong);
    }

    public void markProcessed(long chunkPosLong) {
        // The set makes repeated marks of the same chunk harmless; m_77762_ follows each change
        // here and in addPlaced.
        processed.add(chunkPosLong);
        m_77762_();
    }

    public void addPlaced(BlockPos pos) {
        // Positions are stored encoded as longs, and duplicates are kept, so count counts every
        // call.
        placedPositions.add(pos.m_121878_());
        m_77762_();
    }

    public int count() {
        return placedPositions.size();
    }

    @Nullable
    public BlockPos findNearest(BlockPos origin) {
        BlockPos nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        // Linear scan comparing squared distances; strict < keeps the earliest-added position on
        // ties, and an empty list returns null.
        for (long encoded : placedPositions) {
            BlockPos pos = BlockPos.m_122022_(encoded);
            double distSqr = origin.m_123331_(pos);
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                nearest = pos;
            }
        }
        return nearest;
    }

    public static HellishAlterSavedData load(CompoundTag tag) {
        HellishAlterSavedData data = new HellishAlterSavedData();
        long[] processedArr = tag.m_128467_(TAG_PROCESSED);
        for (long key : processedArr) data.processed.add(key);
        long[] placedArr = tag.m_128467_(TAG_PLACED);
        for (long pos : placedArr) data.placedPositions.add(pos);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        long[] processedArr = new long[processed.size()];
        int i = 0;
        // HashSet iteration order is unspecified, so this array's order can vary, while placed
        // positions keep insertion order.
        for (long key : processed) processedArr[i++] = key;
        tag.m_128365_(TAG_PROCESSED, new LongArrayTag(processedArr));
        tag.m_128365_(TAG_PLACED, new LongArrayTag(
                placedPositions.stream().mapToLong(Long::longValue).toArray()));
        return tag;
    }
}
