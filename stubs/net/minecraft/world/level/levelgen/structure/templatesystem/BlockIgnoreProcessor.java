// Stand-in for Minecraft's BlockIgnoreProcessor: skips the template blocks of the listed kinds.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockIgnoreProcessor extends StructureProcessor {
    public static final BlockIgnoreProcessor f_74046_ = new BlockIgnoreProcessor(List.of(Blocks.STRUCTURE_BLOCK));
    public static final BlockIgnoreProcessor f_74047_ = new BlockIgnoreProcessor(List.of(Blocks.f_50016_));
    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) { this.toIgnore = toIgnore; }

    @Override public @Nullable StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pivot, StructureTemplate.StructureBlockInfo raw, StructureTemplate.StructureBlockInfo placed, StructurePlaceSettings settings) {
        return toIgnore.contains(placed.f_74676_().m_60734_()) ? null : placed;
    }
    /**
     * Minecraft's codec for this type reads and writes the blocks list; here the type always
     * decodes to the structure-block processor, whatever the data says.
     */
    @Override protected StructureProcessorType<?> m_6953_() { return StructureProcessorType.f_74456_; }
}
