/*
 * A lightning rod that keeps its weathering stage in a final field set at construction and relies
 * on ModCopperBlocks.nextStage for progression. When there is no next block, m_6724_ is false and
 * m_142123_ is empty, and m_213898_ hands its work to WeatheringCopper's m_220947_ instead of the
 * superclass.
 */
package com.allenia.goldswands.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A lightning rod that slowly oxidizes through the weathering stages.
 */
public class WeatheringLightningRodBlock extends LightningRodBlock implements WeatheringCopper {

    /**
     * Separate from any block-state property; getAge and m_142297_ both return it unchanged.
     */
    private final WeatheringCopper.WeatherState weatherState;

    public WeatheringLightningRodBlock(WeatheringCopper.WeatherState weatherState, BlockBehaviour.Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        this.m_220947_(state, level, pos, random);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        return ModCopperBlocks.nextStage(state.m_60734_()).isPresent();
    }

    @Override
    public Optional<BlockState> m_142123_(BlockState state) {
        // Passing state to m_152465_ builds the next stage's state from this one.
        return ModCopperBlocks.nextStage(state.m_60734_()).map(next -> next.m_152465_(state));
    }

    public WeatheringCopper.WeatherState getAge() {
        return weatherState;
    }

    @Override
    public WeatheringCopper.WeatherState m_142297_() {
        return this.getAge();
    }
}
