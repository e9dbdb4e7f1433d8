package com.allenia.goldswands.items;

import com.allenia.goldswands.block.ModBlocks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class PoweredBlockTracker {

    private sealed interface Effect permits PistonEffect, WireSourceEffect, StateEffect {}
    private record PistonEffect(ServerLevel level) implements Effect {}
    private record WireSourceEffect(ServerLevel level, BlockPos sourcePos) implements Effect {}
    private record StateEffect(ServerLevel level, BlockState originalState, BlockState forcedState) implements Effect {}

    private final Map<BlockPos, Effect> active = new LinkedHashMap<>();

    public boolean isTracking(BlockPos pos) {
        return active.containsKey(pos);
    }

    public Set<BlockPos> trackedPositions() {
        return active.keySet();
    }

    public boolean isEmpty() {
        return active.isEmpty();
    }

    /**
     * Forces the block at {@code pos} into a powered state. Returns true if
     * the block was successfully forced.
     */
    public boolean tryForce(ServerLevel level, BlockPos pos, int powerLevel) {
        BlockState original = level.m_8055_(pos);

        // Pistons: use the shared extension helper.
        if (PistonForceUtil.isPiston(original)) {
            if (!PistonForceUtil.tryExtend(level, pos)) return false;
            active.put(pos, new PistonEffect(level));
            return true;
        }

        // Redstone wire: place a hidden invisible power source on an adjacent air block.
        if (original.m_60713_(Blocks.f_50088_)) {
            BlockPos sourcePos = findAirNeighbor(level, pos);
            if (sourcePos == null) return false;
            BlockState sourceState = ModBlocks.INVISIBLE_POWER_SOURCE.get().m_49966_()
                    .m_61124_(BlockStateProperties.f_61426_, Math.max(0, Math.min(15, powerLevel)));
            level.m_7731_(sourcePos, sourceState, 3);
            active.put(pos, new WireSourceEffect(level, sourcePos));
            return true;
        }

        // Other redstone components with a powered, lit or power property.
        BlockState forced = RedstonePowerUtil.tryForcePowered(original, powerLevel);
        if (forced == null) return false;
        level.m_7731_(pos, forced, 3);
        active.put(pos, new StateEffect(level, original, forced));
        return true;
    }

    /**
     * Re-applies the forced state to all tracked StateEffect positions whose
     * block is unchanged but whose state has drifted. Uses flag 2 so these
     * reassertions don't cause neighbor block updates.
     */
    public void reassertAll() {
        for (Map.Entry<BlockPos, Effect> entry : active.entrySet()) {
            if (!(entry.getValue() instanceof StateEffect state)) continue;
            BlockPos pos = entry.getKey();
            BlockState current = state.level().m_8055_(pos);
            if (current.m_60734_() != state.originalState().m_60734_()) continue;
            if (current.equals(state.forcedState())) continue;
            state.level().m_7731_(pos, state.forcedState(), 2);
        }
    }

    public void revert(BlockPos pos) {
        Effect effect = active.get(pos);
        if (effect == null) return;
        if (revertEffect(pos, effect)) active.remove(pos);
    }

    public void revertAll() {
        Iterator<Map.Entry<BlockPos, Effect>> it = active.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Effect> entry = it.next();
            if (revertEffect(entry.getKey(), entry.getValue())) it.remove();
        }
    }

    /** Reverts only the effects whose positions do NOT match {@code keep}. */
    public void revertWhere(Predicate<BlockPos> keep) {
        Iterator<Map.Entry<BlockPos, Effect>> it = active.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Effect> entry = it.next();
            if (keep.test(entry.getKey())) continue;
            if (revertEffect(entry.getKey(), entry.getValue())) it.remove();
        }
    }

    private boolean revertEffect(BlockPos pos, Effect effect) {
        if (effect instanceof PistonEffect piston) {
            return PistonForceUtil.retract(piston.level(), pos);
        }
        if (effect instanceof WireSourceEffect wire) {
            // Only remove the hidden source if it's still there (a player could have
            // broken it, in which case there's nothing to clean up).
            if (wire.level().m_8055_(wire.sourcePos()).m_60713_(ModBlocks.INVISIBLE_POWER_SOURCE.get())) {
                wire.level().m_7731_(wire.sourcePos(), Blocks.f_50016_.m_49966_(), 3);
            }
            return true;
        }
        if (effect instanceof StateEffect state) {
            BlockState current = state.level().m_8055_(pos);
            if (current.m_60734_() == state.originalState().m_60734_()) {
                state.level().m_7731_(pos, state.originalState(), 3);
            }
            // Always count state effects as done — either we reverted it, or the
            // block changed on its own and there's nothing to clean up.
            return true;
        }
        return true;
    }

    private static BlockPos findAirNeighbor(ServerLevel level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(dir);
            if (level.m_8055_(neighbor).m_60795_()) return neighbor.m_7949_();
        }
        return null;
    }
}
