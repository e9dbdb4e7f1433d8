/*
 * Copper bars that age through WeatheringCopper, taking the next stage from
 * ModCopperBlocks.nextStage. The stage reported by m_142297_ is fixed at construction and must
 * agree with the block's position in that chain.
 */
package com.allenia.goldswands.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class WeatheringCopperBarsBlock extends CopperBarsBlock implements WeatheringCopper {

    private final WeatherState weatherState;

    public WeatheringCopperBarsBlock(WeatherState weatherState, BlockBehaviour.Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Delegates the tick to m_220947_ from WeatheringCopper.
        this.m_220947_(state, level, pos, random);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // True only when nextStage has a successor for this block, so the final stage stays inert.
        return ModCopperBlocks.nextStage(state.m_60734_()).isPresent();
    }

    @Override
    public Optional<BlockState> m_142123_(BlockState state) {
        // Passing the current state into m_152465_ builds the successor's state from it; with no
        // successor the result is empty.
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
