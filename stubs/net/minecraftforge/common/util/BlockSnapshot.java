// Stand-in for Forge's BlockSnapshot: a block state captured at a position of a level.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This snapshot keeps no block entity data. Forge's snapshot also saves the block entity's NBT so
 * it can restore it.
 */
public class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;
    private final int flags;

    public BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState state, int flags) {
        this.level = level;
        this.pos = pos.m_7949_();
        this.state = state;
        this.flags = flags;
    }

    public static BlockSnapshot create(LevelAccessor level, BlockPos pos) { return new BlockSnapshot(level, pos, level.m_8055_(pos), 3); }

    public static BlockSnapshot create(LevelAccessor level, BlockPos pos, int flags) { return new BlockSnapshot(level, pos, level.m_8055_(pos), flags); }

    public LevelAccessor getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getReplacedBlock() { return state; }

    public BlockState getCurrentBlock() { return level.m_8055_(pos); }

    public int getFlag() { return flags; }
}
