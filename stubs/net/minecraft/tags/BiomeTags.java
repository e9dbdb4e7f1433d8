// Stand-in for Minecraft's BiomeTags: the biome tag keys the project names. No vanilla tag data ships here, so these tags hold what the registry binds to them; keys not known by their game id are named after their field.
package net.minecraft.tags;

import net.minecraft.world.level.biome.Biome;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BiomeTags {
    public static final TagKey<Biome> f_207611_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "f_207611_"));
}
