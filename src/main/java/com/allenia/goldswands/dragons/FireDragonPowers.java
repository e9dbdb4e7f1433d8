/*
 * Gives a tame fire dragon a periodic idle power: about every 100 ticks it tries to add 1.0 fuel
 * through FurnaceSpellFuel to each furnace-type block near the dragon. Particles appear only where
 * that call reports success.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.items.FurnaceSpellFuel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.AbstractFurnaceBlock;

/**
 * Fire dragon idle powers: stokes nearby furnaces.
 */
public final class FireDragonPowers {

    public static final int IGNITE_SECONDS = 6;

    private FireDragonPowers() {
    }

    public static void idle(ServerLevel level, TameDragon dragon) {
        // For example, a counter of 200 runs the scan and a counter of 201 returns.
        if (dragon.f_19797_ % 100 != 0) {
            return;
        }
        // Every 100 ticks, add fuel to furnaces within range.
        BlockPos at = dragon.m_20183_();
        // Both corners are included, so the scan covers 17 by 9 by 17 blocks, which is 2601
        // positions per run.
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-8, -4, -8), at.m_7918_(8, 4, 8))) {
            if (level.m_8055_(p).m_60734_() instanceof AbstractFurnaceBlock
                    && FurnaceSpellFuel.addFuel(level, p, 1.0)) {
                level.m_8767_(ParticleTypes.f_123744_,
                        p.m_123341_() + 0.5, p.m_123342_() + 0.6, p.m_123343_() + 0.5,
                        6, 0.3, 0.2, 0.3, 0.01);
            }
        }
    }
}
