/*
 * Gives a copper trapdoor one weathering stage, fixed per block instance by its constructor, and
 * asks ModCopperBlocks.nextStage for the block it becomes. The same lookup answers both whether it
 * can still change (m_6724_) and what state it turns into (m_142123_), so the two always agree.
 */
package com.allenia.goldswands.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * A copper trapdoor that slowly oxidizes through the weathering stages.
 */
public class WeatheringCopperTrapDoorBlock extends CopperTrapDoorBlock implements WeatheringCopper {

    private final WeatheringCopper.WeatherState weatherState;

    public WeatheringCopperTrapDoorBlock(WeatheringCopper.WeatherState weatherState, BlockBehaviour.Properties properties,
            BlockSetType blockSetType) {
        super(properties, blockSetType);
        this.weatherState = weatherState;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Passes straight to WeatheringCopper's m_220947_ with no call to the superclass version.
        this.m_220947_(state, level, pos, random);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        return ModCopperBlocks.nextStage(state.m_60734_()).isPresent();
    }

    @Override
    public Optional<BlockState> m_142123_(BlockState state) {
        // The next block's state is derived from the current state via m_152465_, so it depends on
        // that state, not just the block.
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
