/*
 * A copper grate with one fixed weathering stage per block instance, taken from the constructor.
 * Oxidation is delegated to ModCopperBlocks.nextStage, which decides whether a later block exists
 * and, through m_142123_, which state replaces this one.
 */
package com.allenia.goldswands.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A copper grate that slowly oxidizes through the weathering stages. It carries no weather
 * property - the stage is fixed per block.
 */
public class WeatheringCopperGrateBlock extends CopperGrateBlock implements WeatheringCopper {

    /**
     * Never read from block state, so every state of this block reports the same stage.
     */
    private final WeatherState weatherState;

    public WeatheringCopperGrateBlock(WeatherState weatherState, BlockBehaviour.Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        this.m_220947_(state, level, pos, random);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // An empty nextStage result means there is nothing to change into, so this returns false.
        return ModCopperBlocks.nextStage(state.m_60734_()).isPresent();
    }

    @Override
    public Optional<BlockState> m_142123_(BlockState state) {
        // m_152465_ is given the current state, so the replacement is built from it rather than
        // from the next block's default.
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
