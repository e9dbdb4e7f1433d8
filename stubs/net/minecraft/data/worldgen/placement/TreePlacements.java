// Stand-in for Minecraft's TreePlacements: keys of the placed features the project names (world generation is not rebuilt; keys are named after their field).
package net.minecraft.data.worldgen.placement;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class TreePlacements {
    public static final ResourceKey<PlacedFeature> f_195374_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195374_"));
    public static final ResourceKey<PlacedFeature> f_195376_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195376_"));
    public static final ResourceKey<PlacedFeature> f_195378_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195378_"));
}
