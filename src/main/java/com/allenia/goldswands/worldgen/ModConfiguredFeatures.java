/*
 * Declares two registry keys in the goldswands namespace that name dracosian tree configured
 * features; they carry identifiers only, not feature settings.
 */
package com.allenia.goldswands.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public class ModConfiguredFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> DRACOSIAN_TREE = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("goldswands", "dracosian_tree"));

    /**
     * Separate key for the fancy variant, told apart by its own path.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_DRACOSIAN_TREE = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("goldswands", "fancy_dracosian_tree"));
}
