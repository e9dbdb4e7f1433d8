/*
 * A chiseled copper block that ages through WeatheringCopper, with its successor taken from
 * ModCopperBlocks.nextStage. The stage it reports comes from the constructor, so each registered
 * instance must be given the stage that matches its place in that chain.
 */
package com.allenia.goldswands.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class WeatheringChiseledCopperBlock extends Block implements WeatheringCopper {

    private final WeatherState weatherState;

    public WeatheringChiseledCopperBlock(WeatherState weatherState, BlockBehaviour.Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Hands each tick off to m_220947_ from WeatheringCopper, which drives the change of
        // stage.
        this.m_220947_(state, level, pos, random);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // Reports true only when nextStage finds a successor, so the last block in the chain never
        // takes part.
        return ModCopperBlocks.nextStage(state.m_60734_()).isPresent();
    }

    @Override
    public Optional<BlockState> m_142123_(BlockState state) {
        // Empty when there is no next stage. Otherwise the next block's state is built with
        // m_152465_ from the current state.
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
