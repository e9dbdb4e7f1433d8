/*
 * A structure processor with no state that drops a template block when its state passes m_60795_
 * and the level already holds Blocks.f_49990_ there; any other block is passed on unchanged.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

public class PreserveWaterProcessor extends StructureProcessor {
    /**
     * The supplier is lazy, so reading INSTANCE here works even though INSTANCE is declared below.
     */
    public static final Codec<PreserveWaterProcessor> CODEC = Codec.unit(() -> PreserveWaterProcessor.INSTANCE);
    public static final PreserveWaterProcessor INSTANCE = new PreserveWaterProcessor();

    // Skips the template's air blocks where the world already has water, so the water is kept.
    @Nullable
    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader levelReader, BlockPos offsetPos, BlockPos pos,
                                                        StructureTemplate.StructureBlockInfo template, StructureTemplate.StructureBlockInfo world, StructurePlaceSettings settings) {
        if (world.f_74676_().m_60795_() && levelReader.m_8055_(world.f_74675_()).m_60713_(Blocks.f_49990_)) {
            // Returning null tells the template not to place this block, so the level's existing
            // block stays.
            return null;
        } else {
            // This passes on the info left by earlier processors, not the raw template info.
            return world;
        }
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return ModStructures.PRESERVE_WATER_PROCESSOR.get();
    }
}
