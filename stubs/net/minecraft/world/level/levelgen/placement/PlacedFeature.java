// Stand-in for Minecraft's PlacedFeature: a configured feature with placement modifiers (modifiers are not applied: it is placed at the given position).
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Both placing methods place the configured feature at the given position, applying no modifier
 * and, unlike Minecraft, no biome check.
 */
public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> f_191775_, List<Object> f_191776_) {
    public Holder<ConfiguredFeature<?, ?>> feature() { return f_191775_; }
    public boolean m_226357_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) { return f_191775_.m_203334_().m_224953_(level, generator, random, pos); }
    public boolean m_226377_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) { return m_226357_(level, generator, random, pos); }
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) { return m_226357_(level, generator, random, pos); }
}
