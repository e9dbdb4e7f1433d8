// Stand-in for Minecraft's SwampHutPiece: the witch hut piece; building the hut is world generation and is not rebuilt (postProcess is the hook point).
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class SwampHutPiece extends StructurePiece {
    public static final StructurePieceType TYPE = (StructurePieceType.ContextlessType) SwampHutPiece::new;

    /**
     * Minecraft uses the random to pick a horizontal orientation; this stub ignores it and sets
     * none, so the box always spans 7 on x and 9 on z.
     */
    public SwampHutPiece(RandomSource random, int x, int z) { super(TYPE, 0, new BoundingBox(x, 64, z, x + 6, 70, z + 8)); }
    public SwampHutPiece(CompoundTag tag) { super(TYPE, tag); }

    @Override protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {}
    @Override public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) { postProcess(level, structures, generator, random, box, chunkPos, pivot); }
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {}
}
