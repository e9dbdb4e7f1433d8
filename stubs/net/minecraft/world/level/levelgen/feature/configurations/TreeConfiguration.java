// Stand-in for Minecraft's TreeConfiguration: what a tree is made of (trunk, foliage, dirt, size, decorators).
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.feature.featuresize.FeatureSize;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;

/**
 * Holds the tree's providers, placers, size, decorators and vine switch, filled once through the
 * builder; unlike Minecraft's, it keeps no root placer and no force-dirt switch, and the builder
 * has no setters for them.
 */
public class TreeConfiguration implements FeatureConfiguration {
    /** Tree configurations are built in code, or read from data by RegistryAccess; not through this codec. */
    public static final Codec<TreeConfiguration> CODEC = Codec.unit(() -> { throw new UnsupportedOperationException("tree configurations are not read through a codec here"); });
    public final BlockStateProvider f_68185_, f_68187_, dirtProvider;
    public final TrunkPlacer f_68186_;
    public final FoliagePlacer f_68188_;
    public final FeatureSize f_68191_;
    public final List<TreeDecorator> f_68184_;
    public final boolean f_68192_;

    protected TreeConfiguration(BlockStateProvider trunk, TrunkPlacer trunkPlacer, BlockStateProvider foliage, BlockStateProvider dirt, FoliagePlacer foliagePlacer, FeatureSize size, List<TreeDecorator> decorators, boolean ignoreVines) {
        this.f_68185_ = trunk; this.dirtProvider = dirt; this.f_68186_ = trunkPlacer; this.f_68187_ = foliage; this.f_68188_ = foliagePlacer; this.f_68191_ = size; this.f_68184_ = decorators; this.f_68192_ = ignoreVines;
    }

    public static class TreeConfigurationBuilder {
        private final BlockStateProvider trunk, foliage;
        private BlockStateProvider dirt = BlockStateProvider.m_191382_(net.minecraft.world.level.block.Blocks.f_50493_);
        private final TrunkPlacer trunkPlacer;
        private final FoliagePlacer foliagePlacer;
        private final FeatureSize size;
        private List<TreeDecorator> decorators = new ArrayList<>();
        private boolean ignoreVines;

        public TreeConfigurationBuilder(BlockStateProvider trunk, TrunkPlacer trunkPlacer, BlockStateProvider foliage, FoliagePlacer foliagePlacer, FeatureSize size) {
            this.trunk = trunk; this.trunkPlacer = trunkPlacer; this.foliage = foliage; this.foliagePlacer = foliagePlacer; this.size = size;
        }

        public TreeConfigurationBuilder m_68249_(List<TreeDecorator> decorators) { this.decorators = decorators; return this; }
        public TreeConfigurationBuilder dirt(BlockStateProvider dirt) { this.dirt = dirt; return this; }
        public TreeConfigurationBuilder m_68244_() { ignoreVines = true; return this; }
        public TreeConfiguration m_68251_() { return new TreeConfiguration(trunk, trunkPlacer, foliage, dirt, foliagePlacer, size, decorators, ignoreVines); }
    }
}
