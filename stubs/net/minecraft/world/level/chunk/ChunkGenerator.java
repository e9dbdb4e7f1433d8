// Stand-in for Minecraft's ChunkGenerator: a level's biome source; terrain is not generated, so heights come from the level's blocks and structure searches find nothing.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ChunkGenerator {
    protected final BiomeSource f_62137_;

    public ChunkGenerator(BiomeSource biomeSource) { this.f_62137_ = biomeSource; }

    public BiomeSource m_62218_() { return f_62137_; }
    public BiomeSource getBiomeSource() { return m_62218_(); }
    /** The surface height at a column: the level's own when it is a level, else the bottom of the range. */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        return height instanceof LevelReader r ? r.m_6924_(type, x, z) : height.m_141937_();
    }
    public @Nullable Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos from, int radius, boolean skipKnown) { return null; }
}
