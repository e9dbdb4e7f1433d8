// Stand-in for Minecraft's AbstractTreeGrower: picks the tree a sapling grows into (growing it is world generation and is not rebuilt).
package net.minecraft.world.level.block.grower;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public abstract class AbstractTreeGrower {
    protected abstract @Nullable ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean hasFlowers);
}
