// Stand-in for Minecraft's Feature: a placeable piece of world generation with its config codec; the vanilla features themselves are not rebuilt, but TREE, which places the plainest tree its config describes (a straight trunk, leaves round its top), and ORE, which turns the target blocks on a random walk of size steps from the position into its ore.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    public static final Feature<TreeConfiguration> f_65760_ = new Feature<>(TreeConfiguration.CODEC) {
        @Override public boolean m_142674_(FeaturePlaceContext<TreeConfiguration> ctx) {
            // One plain shape for every placer: a trunk of the trunk placer's height over its dirt, its column free (air or leaves),
            // then leaves out to the foliage radius (the square's corners left out) from one below the trunk's top to one above it, only into air or leaves.
            TreeConfiguration config = ctx.m_159778_();
            WorldGenLevel level = ctx.m_159774_();
            RandomSource random = ctx.m_225041_();
            BlockPos origin = ctx.m_159777_();
            int height = config.f_68186_.getTreeHeight(random);
            if (origin.m_123342_() < level.m_141937_() + 1 || origin.m_123342_() + height + 1 > level.m_151558_()) return false;
            for (int i = 0; i < height; i++) if (!airOrLeaves(level.m_8055_(origin.m_6630_(i)))) return false;
            BlockPos below = origin.m_7495_();
            BlockState ground = level.m_8055_(below);
            if (!ground.m_204336_(BlockTags.f_144274_) || ground.m_60713_(Blocks.f_50440_)) m_5974_(level, below, config.dirtProvider.m_213972_(random, below));
            for (int i = 0; i < height; i++) m_5974_(level, origin.m_6630_(i), config.f_68185_.m_213972_(random, origin.m_6630_(i)));
            BlockPos top = origin.m_6630_(height - 1);
            int radius = config.f_68188_.foliageRadius(random);
            for (BlockPos p : BlockPos.m_121940_(top.m_7918_(-radius, -1, -radius), top.m_7918_(radius, 1, radius))) {
                if (radius > 0 && Math.abs(p.m_123341_() - top.m_123341_()) == radius && Math.abs(p.m_123343_() - top.m_123343_()) == radius) continue;
                if (airOrLeaves(level.m_8055_(p))) m_5974_(level, p.m_7949_(), config.f_68187_.m_213972_(random, p));
            }
            return true;
        }
        private static boolean airOrLeaves(BlockState state) { return state.m_60795_() || state.m_204336_(BlockTags.f_13035_); }
    };
    public static final Feature<TreeConfiguration> TREE = f_65760_;
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration> ORE = new Feature<>(Codec.unit(() -> null)) {
        @Override public boolean m_142674_(FeaturePlaceContext<net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration> ctx) {
            // A blob: a walk of size steps from the position, one block at a time in a direction drawn from the random; each target block stepped on becomes its ore.
            var config = ctx.m_159778_();
            BlockPos p = ctx.m_159777_();
            int placed = 0;
            for (int i = 0; i < config.size(); i++) {
                for (var t : config.targets())
                    if (ctx.m_159774_().m_8055_(p).m_60713_(t.target())) { m_5974_(ctx.m_159774_(), p, t.state()); placed++; break; }
                p = p.m_121945_(net.minecraft.core.Direction.values()[ctx.m_225041_().m_188503_(6)]);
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
