// Stand-in for Minecraft's JigsawReplacementProcessor: turns jigsaw blocks into the block they name (here: removes them, as jigsaw data is not read).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;

public class JigsawReplacementProcessor extends StructureProcessor {
    public static final JigsawReplacementProcessor f_74122_ = new JigsawReplacementProcessor();

    @Override public @Nullable StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pivot, StructureTemplate.StructureBlockInfo raw, StructureTemplate.StructureBlockInfo placed, StructurePlaceSettings settings) {
        return placed.f_74676_().m_60713_(Blocks.JIGSAW) ? null : placed;
    }
    @Override protected StructureProcessorType<?> m_6953_() { return StructureProcessorType.f_74460_; }
}
