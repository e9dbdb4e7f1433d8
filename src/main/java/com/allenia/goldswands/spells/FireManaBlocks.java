/*
 * Tries a fixed list of block reactions in priority order and stops at the first that applies. The
 * checks are: furnace fuel, candles, unlit campfires, blocks that melt, blocks that are removed,
 * and tnt. The boolean result tells callers such as FireManaDetonation whether the block was
 * handled, so they can skip further work on it.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.items.CandleIgnition;
import com.allenia.goldswands.items.FurnaceSpellFuel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Applies fire-element mana to a single block: fuels furnaces, lights candles and
 * campfires, melts some blocks, removes others and sets off tnt.
 */
public final class FireManaBlocks {
    private FireManaBlocks() {
    }

    /**
     * Applies one dose; {@code igniter} (nullable) is credited for anything the fire
     * lights or detonates.
     *
     * @return {@code true} if something visibly changed
     */
    public static boolean affect(ServerLevel level, BlockPos pos,
            @Nullable LivingEntity igniter, double fuelItems) {
        BlockState state = level.m_8055_(pos);
        // Nothing to react with, so the block counts as unchanged.
        if (state.m_60795_()) {
            return false;
        }

        // furnaces take the mana as fuel
        if (FurnaceSpellFuel.isFurnace(level, pos)) {
            // A furnace always returns here with whatever addFuel reports, so it never falls
            // through to the later cases even when no fuel is added.
            return FurnaceSpellFuel.addFuel(level, pos, fuelItems);
        }

        // candles
        if (CandleIgnition.lightAt(level, pos)) {
            return true;
        }

        // unlit campfires get lit
        if (CampfireBlock.m_51321_(state)) {
            // Sets the lit property to true on the existing state, keeping its other properties.
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, true), 11);
            // The game event is credited to igniter, which may be null when nothing is credited.
            level.m_142346_(igniter, GameEvent.f_157792_, pos);
            return true;
        }

        // melts into water, or vanishes in ultrawarm dimensions
        if (state.m_60713_(Blocks.f_50126_) || state.m_60713_(Blocks.f_50354_)
                || state.m_60713_(Blocks.f_50568_) || state.m_60713_(Blocks.f_50449_)) {
            // The dimension check picks the replacement: the first block when it holds, the second
            // otherwise.
            level.m_7731_(pos,
                    level.m_6042_().f_63857_() ? Blocks.f_50016_.m_49966_() : Blocks.f_49990_.m_49966_(),
                    3);
            level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.4f, 1.6f);
            return true;
        }

        // removed outright
        if (state.m_60713_(Blocks.f_50125_) || state.m_60713_(Blocks.f_50127_)
                || state.m_60713_(Blocks.f_152499_)) {
            level.m_7471_(pos, false);
            return true;
        }
        if (state.m_60734_() instanceof TntBlock) {
            // The tnt is told it caught fire with igniter as the cause, then removed itself so it
            // cannot be triggered twice.
            state.onCaughtFire(level, pos, null, igniter);
            level.m_7471_(pos, false);
            return true;
        }
        // Any other block is reported as unchanged, which lets the detonation scan put fire over
        // it only if it is empty.
        return false;
    }
}
