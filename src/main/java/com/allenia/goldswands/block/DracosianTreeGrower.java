package com.allenia.goldswands.block;

import com.allenia.goldswands.worldgen.ModConfiguredFeatures;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.grower.AbstractTreeGrower;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Picks the Dracosian tree feature when its sapling grows: the fancy shape 7 times in 10,
 * otherwise the plain one.
 */
public class DracosianTreeGrower extends AbstractTreeGrower {
	@Override
	protected ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean hasFlowers) {
		return random.m_188503_(10) < 7
				? ModConfiguredFeatures.FANCY_DRACOSIAN_TREE
				: ModConfiguredFeatures.DRACOSIAN_TREE;
	}
}
