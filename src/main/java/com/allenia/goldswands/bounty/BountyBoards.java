/*
 * Keeps a persistent set of every bounty board position in one level. Each position is packed into
 * a long, held in a set, and written as one long array under "Boards". The level's data storage
 * loads it or creates it empty through get. add and remove flag it for saving only when the set
 * really changed, so repeated calls cost nothing.
 */
package com.allenia.goldswands.bounty;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The positions of all bounty boards in a level, stored as packed longs.
 */
public final class BountyBoards extends SavedData {
    private static final String NAME = "goldswands_bounty_boards";

    private final Set<Long> boards = new HashSet<>();

    public static BountyBoards get(ServerLevel level) {
        return level.m_8895_().m_164861_(BountyBoards::load, BountyBoards::new,
                NAME);
    }

    /**
     * Returns the live set itself, not a copy.
     */
    public Set<Long> all() {
        return boards;
    }

    void add(BlockPos pos) {
        // Adding a position already in the set returns false, so it is not flagged for saving.
        if (boards.add(pos.m_121878_())) m_77762_();
    }

    void remove(BlockPos pos) {
        if (boards.remove(pos.m_121878_())) m_77762_();
    }

    static BountyBoards load(CompoundTag tag) {
        BountyBoards b = new BountyBoards();
        // Entries are unpacked from "Boards" in the same packed form that the save method writes.
        for (long l : tag.m_128467_("Boards")) b.boards.add(l);
        return b;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("Boards", boards.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }
}
