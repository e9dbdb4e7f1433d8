package com.allenia.goldswands.items;

import com.allenia.goldswands.block.ModBlocks;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Shared helper for force-extending pistons.
 *
 * <h3>How it works</h3><p>
 * To extend a piston we place an invisible power-source block next to it on a
 * non-facing side. The piston stays extended while the source block exists;
 * {@link #retract} removes the source block again.
 */
public class PistonForceUtil {

    // Pos of the piston block → pos of the invisible power-source block we placed, for each level.
    private static final Map<ServerLevel, Map<BlockPos, BlockPos>> SOURCE_POS = new WeakHashMap<>();

    private static Map<BlockPos, BlockPos> sourcePositions(ServerLevel level) {
        return SOURCE_POS.computeIfAbsent(level, l -> new HashMap<>());
    }

    // ---------------------------------------------------------------------------
    // Query helpers
    // ---------------------------------------------------------------------------

    public static boolean isPiston(BlockState state) {
        return state.m_60734_() instanceof PistonBaseBlock;
    }

    public static boolean isExtended(BlockState state) {
        return state.m_61138_(BlockStateProperties.f_61432_)
                && state.m_61143_(BlockStateProperties.f_61432_);
    }

    // ---------------------------------------------------------------------------
    // Extend / retract
    // ---------------------------------------------------------------------------

    /**
     * Try to extend the piston at {@code pos} by placing a power source at one of
     * its non-facing neighbours.
     *
     * <p>Returns {@code true} if the source block was placed.
     * Returns {@code false} if {@code pos} is not a piston, is already extended,
     * is already being held, or no free neighbour exists.
     *
     * @param level server level
     * @param pos   position of a {@link PistonBaseBlock}
     */
    public static boolean tryExtend(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof PistonBaseBlock)) return false;
        if (isExtended(state)) return false;

        // Already holding; nothing to do.
        if (sourcePositions(level).containsKey(pos)) return false;

        Direction facing = state.m_61143_(BlockStateProperties.f_61372_);
        BlockPos sourcePos = findTriggerNeighbor(level, pos, facing);
        if (sourcePos == null) return false;

        // Place the invisible source block at power=15 (max signal).
        level.m_7731_(sourcePos,
                ModBlocks.INVISIBLE_POWER_SOURCE.get().m_49966_()
                        .m_61124_(BlockStateProperties.f_61426_, 15),
                3 /* update neighbours + sync to clients */);

        sourcePositions(level).put(pos.m_7949_(), sourcePos);
        return true;
    }

    /**
     * Remove the invisible power-source block placed for the piston at {@code pos},
     * allowing it to lose its power signal and retract.
     *
     * @return {@code true} always (nothing further required).
     */
    public static boolean retract(ServerLevel level, BlockPos pos) {
        BlockPos sourcePos = sourcePositions(level).remove(pos);
        if (sourcePos == null) return true;
        if (level.m_8055_(sourcePos).m_60713_(ModBlocks.INVISIBLE_POWER_SOURCE.get())) {
            level.m_7731_(sourcePos, Blocks.f_50016_.m_49966_(), 3);
        }
        return true;
    }

    // ---------------------------------------------------------------------------
    // Internals
    // ---------------------------------------------------------------------------

    /**
     * Return the position of the first face-adjacent neighbour that is not
     * {@code facing} and is currently air, or {@code null} if there is none.
     */
    private static BlockPos findTriggerNeighbor(ServerLevel level, BlockPos pos, Direction facing) {
        for (Direction dir : Direction.values()) {
            if (dir == facing) continue;
            BlockPos n = pos.m_121945_(dir);
            if (level.m_8055_(n).m_60795_()) return n.m_7949_();
        }
        return null;
    }
}
