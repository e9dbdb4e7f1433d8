/*
 * Copper chain that ages through WeatheringCopper, with ModCopperBlocks.nextStage choosing the
 * next block. The stage reported by m_142297_ comes from the constructor rather than that lookup,
 * so the two must be kept in agreement when blocks are registered.
 */
package com.allenia.goldswands.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class WeatheringCopperChainBlock extends ChainBlock implements WeatheringCopper {

    private final WeatherState weatherState;

    public WeatheringCopperChainBlock(WeatherState weatherState, BlockBehaviour.Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Passes the tick to m_220947_, which handles the aging step.
        this.m_220947_(state, level, pos, random);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // Returns true only for chains that nextStage can advance, so the final stage is left out.
        return ModCopperBlocks.nextStage(state.m_60734_()).isPresent();
    }

    @Override
    public Optional<BlockState> m_142123_(BlockState state) {
        // No next stage gives an empty result. Otherwise the successor's state is derived from the
        // current state through m_152465_.
        return ModCopperBlocks.nextStage(state.m_60734_()).map(next -> next.m_152465_(state));
    }

    public WeatherState getAge() {
        return this.weatherState;
    }

    @Override
    public WeatherState m_142297_() {
        return this.getAge();
    }
}
