// Stand-in for Minecraft's ConfiguredFeature: a feature with its configuration.
package net.minecraft.world.level.levelgen.feature;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Placing wraps the level, generator, random, position and config in a context naming this pair as
 * top feature, then runs the feature.
 */
public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F f_65377_, FC f_65378_) {
    public F feature() { return f_65377_; }
    public FC config() { return f_65378_; }
    public boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        return f_65377_.m_142674_(new FeaturePlaceContext<>(Optional.of(this), level, generator, random, pos, f_65378_));
    }
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) { return m_224953_(level, generator, random, pos); }
}
