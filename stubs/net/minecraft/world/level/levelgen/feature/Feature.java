// Stand-in for Minecraft's Feature: a placeable piece of world generation with its config codec; the vanilla features themselves are not rebuilt (TREE places nothing), but ORE, which replaces up to size target blocks in the cube around the position.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    public static final Feature<TreeConfiguration> f_65760_ = new Feature<>(TreeConfiguration.CODEC) {
        @Override public boolean m_142674_(FeaturePlaceContext<TreeConfiguration> ctx) { return false; }
    };
    public static final Feature<TreeConfiguration> TREE = f_65760_;
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration> ORE = new Feature<>(Codec.unit(() -> null)) {
        @Override public boolean m_142674_(FeaturePlaceContext<net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration> ctx) {
            var config = ctx.m_159778_();
            int r = (int) Math.ceil(Math.cbrt(config.size()) / 2), placed = 0;
            for (BlockPos p : BlockPos.m_121940_(ctx.m_159777_().m_7918_(-r, -r, -r), ctx.m_159777_().m_7918_(r, r, r))) {
                if (placed >= config.size()) break;
                for (var t : config.targets())
                    if (ctx.m_159774_().m_8055_(p).m_60713_(t.target())) { m_5974_(ctx.m_159774_(), p.m_7949_(), t.state()); placed++; break; }
            }
            return placed > 0;
        }
    };
    private final Codec<ConfiguredFeature<FC, Feature<FC>>> configuredCodec;
    private final Codec<FC> codec;

    public Feature(Codec<FC> codec) {
        this.codec = codec;
        this.configuredCodec = codec.fieldOf("config").xmap(c -> new ConfiguredFeature<>(this, c), ConfiguredFeature::f_65378_).codec();
    }


    /** Places the feature (subclasses override this or {@link #place}). */
    public boolean m_142674_(FeaturePlaceContext<FC> ctx) { return place(ctx); }
    public boolean place(FeaturePlaceContext<FC> ctx) { return m_142674_(ctx); }
    public boolean m_225028_(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        return m_142674_(new FeaturePlaceContext<>(Optional.empty(), level, generator, random, pos, config));
    }
    protected void m_5974_(net.minecraft.world.level.LevelWriter level, BlockPos pos, net.minecraft.world.level.block.state.BlockState state) { ((WorldGenLevel) level).m_7731_(pos, state, 3); }
}
