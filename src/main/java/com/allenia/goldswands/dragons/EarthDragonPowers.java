/*
 * Holds the tame Earth dragon's passive effects, driven by idle with the dragon's tick count as
 * the clock, along with the reusable growAround and the breath particle option. Every 200 ticks,
 * idle bonemeals two small random spots near the dragon. Every 6000 ticks, except tick 0, it looks
 * straight down for a tagged ground block and drops one of two items above it, the first with a
 * 10% chance.
 */
package com.allenia.goldswands.dragons;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.NyliumBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Passive powers of a tame Earth dragon: growing nearby plants and now and then digging up an item. */
public final class EarthDragonPowers {

    private EarthDragonPowers() {}

    /** Green dust particles for the Earth dragon's breath. */
    public static final DustParticleOptions GREEN_BREATH = new DustParticleOptions(
            new Vector3f(0.35F, 0.9F, 0.25F), 1.4F);

    /**
     * Grass and nylium blocks are left out even though they are bonemealable, so growing never
     * spreads across ground blocks.
     */
    private static boolean isPlant(BlockState state) {
        return state.m_60734_() instanceof BonemealableBlock
                && !(state.m_60734_() instanceof GrassBlock)
                && !(state.m_60734_() instanceof NyliumBlock);
    }

    /** Bonemeals every growable plant within the radius of a point, one block above and below. */
    public static void growAround(ServerLevel level, BlockPos at, int radius) {
        // The box spans 2 × radius + 1 on x and z and 3 on y; a radius of 0 gives a column of
        // three blocks.
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-radius, -1, -radius), at.m_7918_(radius, 1, radius))) {
            BlockState state = level.m_8055_(pos);
            if (!isPlant(state)) continue;
            BonemealableBlock plant = (BonemealableBlock) state.m_60734_();
            // Growth happens only when both checks pass; the second takes the level's random
            // source, so an eligible plant may still be skipped.
            if (plant.m_7370_(level, pos, state, false)
                    && plant.m_214167_(level, level.f_46441_, pos, state)) {
                plant.m_214148_(level, level.f_46441_, pos.m_7949_(), state);
                level.m_46796_(1505, pos, 0);   // bonemeal particles
            }
        }
    }

    private static final int GROW_EVERY = 200;
    private static final int DIG_EVERY = 6000;  // about five minutes

    /** Every GROW_EVERY ticks bonemeals two random spots nearby; every DIG_EVERY ticks digs up an
     *  item from the ground beneath it. */
    public static void idle(ServerLevel level, TameDragon dragon) {
        if (dragon.f_19797_ % GROW_EVERY == 0) {
            for (int i = 0; i < 2; i++) {
                // Offsets run from -6 to 6 horizontally and -4 to 2 vertically. With radius 0 each
                // call also checks the blocks just above and below, so -5 to 3 overall.
                BlockPos pos = dragon.m_20183_().m_7918_(
                        level.f_46441_.m_188503_(13) - 6, level.f_46441_.m_188503_(7) - 4,
                        level.f_46441_.m_188503_(13) - 6);
                growAround(level, pos, 0);
            }
        }

        // Tick 0 is excluded because 0 % DIG_EVERY is also 0.
        if (dragon.f_19797_ % DIG_EVERY != 0 || dragon.f_19797_ == 0) return;
        // find a matching ground block up to four blocks below it
        BlockPos ground = null;
        // Scans from the dragon's own block down to four below and stops at the first match.
        for (int dy = 0; dy <= 4 && ground == null; dy++) {
            BlockPos pos = dragon.m_20183_().m_6625_(dy);
            if (level.m_8055_(pos).m_204336_(BlockTags.f_144274_)) {
                ground = pos;
            }
        }
        if (ground == null) return;

        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(ground)),
                ground.m_123341_() + 0.5, ground.m_123342_() + 1, ground.m_123343_() + 0.5,
                30, 0.5, 0.2, 0.5, 0.1);
        level.m_5594_(null, ground, SoundEvents.f_271438_, SoundSource.NEUTRAL, 1.0F, 0.8F);

        ItemStack found;
        // A 10% chance for the first item, otherwise the second.
        if (level.f_46441_.m_188501_() < 0.1F) {
            found = new ItemStack(Items.f_42418_);
        } else {
            found = new ItemStack(Items.f_42415_);
        }
        // The item is placed 1.1 above the ground block's position, just over its top face.
        level.m_7967_(new ItemEntity(level, ground.m_123341_() + 0.5, ground.m_123342_() + 1.1,
                ground.m_123343_() + 0.5, found));
        level.m_5594_(null, ground, SoundEvents.f_271330_, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }
}
