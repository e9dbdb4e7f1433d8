// Stand-in for Minecraft's LevelReader: block reads plus chunk, biome, sky and dimension queries of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();
    DimensionType m_6042_();
    RegistryAccess m_9598_();
    Holder<Biome> m_204166_(BlockPos pos);
    ChunkAccess m_6325_(int x, int z);
    boolean m_7232_(int x, int z);

    default boolean isClientSide() { return m_5776_(); }
    default DimensionType dimensionType() { return m_6042_(); }
    default RegistryAccess registryAccess() { return m_9598_(); }
    default Holder<Biome> getBiome(BlockPos pos) { return m_204166_(pos); }
    default ChunkAccess m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    default ChunkAccess getChunk(int x, int z) { return m_6325_(x, z); }
    /**
     * The status is ignored and the chunk comes as from the two-argument call, unlike the game,
     * which brings the chunk up to that status.
     */
    default ChunkAccess m_46819_(int x, int z, net.minecraft.world.level.chunk.ChunkStatus status) { return m_6325_(x, z); }
    default ChunkAccess getChunk(int x, int z, net.minecraft.world.level.chunk.ChunkStatus status) { return m_46819_(x, z, status); }
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    default boolean isEmptyBlock(BlockPos pos) { return m_46859_(pos); }
    default boolean m_46805_(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    default boolean m_46749_(BlockPos pos) { return m_46805_(pos); }
    default boolean hasChunkAt(BlockPos pos) { return m_46805_(pos); }
    /** Open sky: no non-air block above the position up to the top of the level. */
    default boolean m_45527_(BlockPos pos) {
        // Any non-air block above, even glass, counts as covering the sky, unlike the game, which
        // reads the sky light level, so glass lets the sky through there.
        for (int y = pos.m_123342_() + 1; y < m_151558_(); y++) if (!m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) return false;
        return true;
    }
    default boolean canSeeSky(BlockPos pos) { return m_45527_(pos); }
    /** Lighting is not rebuilt: light is full where the sky is open, else none. */
    default int m_46803_(BlockPos pos) { return m_45527_(pos) ? 15 : 0; }
    default int m_45524_(BlockPos pos, int skyDarken) { return Math.max(0, m_46803_(pos) - skyDarken); }
    default boolean m_46801_(BlockPos pos) { net.minecraft.world.level.material.Fluid f = m_6425_(pos).m_76152_(); return f == net.minecraft.world.level.material.Fluids.f_76193_ || f == net.minecraft.world.level.material.Fluids.f_76192_; }
    /** The y just above the highest block of the column that the height-map kind counts (scans down from the top). */
    default int m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--)
            if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        return m_141937_();
    }
    default int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) { return m_6924_(type, x, z); }
    default BlockPos m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_()); }
    default BlockPos getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types type, BlockPos pos) { return m_5452_(type, pos); }
    /**
     * This stub always gives 63, unlike a server level in the game, which asks its chunk generator
     * for the sea level.
     */
    default int m_5736_() { return 63; }
    default int getSeaLevel() { return m_5736_(); }
}
