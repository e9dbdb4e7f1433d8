/*
 * Chooses where a floating island starts. For each start chunk it draws a center height and
 * derives a shape seed, then hands both to a single FloatingIslandsPiece that builds the terrain.
 * The seed mixes a context value with the chunk's value, so each start chunk gets its own
 * silhouette, and asking again for the same chunk gives the same seed.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Structure that places one {@link FloatingIslandsPiece} centered on the
 * start chunk's corner at a random height.
 */
public class FloatingIslandsStructure extends Structure {

    public static final Codec<FloatingIslandsStructure> CODEC = Structure.m_226607_(FloatingIslandsStructure::new);

    /** Y range, inclusive, for the island center. */
    private static final int MIN_Y = 170;
    private static final int MAX_Y = 230;

    public FloatingIslandsStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context) {
        ChunkPos chunkPos = context.f_226628_();
        RandomSource random = context.f_226626_();

        int x = chunkPos.m_151390_();
        int z = chunkPos.m_151393_();
        // A draw of 0 to 60 puts y between 170 and 230; a draw of 15 gives 185.
        int y = MIN_Y + random.m_188503_(MAX_Y - MIN_Y + 1);
        BlockPos start = new BlockPos(x, y, z);

        // The same seed is passed to the piece and stored with it, so every chunk the island
        // touches rebuilds one shape.
        long shapeSeed = context.f_226627_() ^ chunkPos.m_45588_() ^ 0x466C6F6174L; // "Float"
        return Optional.of(new Structure.GenerationStub(start,
                builder -> builder.m_142679_(new FloatingIslandsPiece(start, shapeSeed))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.FLOATING_ISLANDS.get();
    }
}
