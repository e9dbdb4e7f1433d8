// Stand-in for Minecraft's BiomeTags: the biome tag keys the project names; their contents come from data (the stand-in's data/minecraft/tags/worldgen/biome); keys not known by their game id are named after their field.
package net.minecraft.tags;

import net.minecraft.world.level.biome.Biome;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BiomeTags {
    public static final TagKey<Biome> f_207611_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_forest"));
}
