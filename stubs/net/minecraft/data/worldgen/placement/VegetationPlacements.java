// Stand-in for Minecraft's VegetationPlacements: keys of the placed features the project names (world generation is not rebuilt; keys are named after their field).
package net.minecraft.data.worldgen.placement;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class VegetationPlacements {
    public static final ResourceKey<PlacedFeature> f_195451_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195451_"));
    public static final ResourceKey<PlacedFeature> f_195452_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195452_"));
    public static final ResourceKey<PlacedFeature> f_195455_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195455_"));
}
