// Stand-in for Minecraft's OrePlacements: keys of the placed features the project names (world generation is not rebuilt; keys are named after their field).
package net.minecraft.data.worldgen.placement;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Each key's path is its own field name, such as minecraft:f_195302_, unlike Minecraft, whose ore
 * placement keys carry descriptive paths.
 */
public class OrePlacements {
    public static final ResourceKey<PlacedFeature> f_195302_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195302_"));
    public static final ResourceKey<PlacedFeature> f_195303_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195303_"));
    public static final ResourceKey<PlacedFeature> f_195306_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195306_"));
    public static final ResourceKey<PlacedFeature> f_195309_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195309_"));
    public static final ResourceKey<PlacedFeature> f_195312_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195312_"));
    public static final ResourceKey<PlacedFeature> f_195325_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195325_"));
    public static final ResourceKey<PlacedFeature> f_195327_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195327_"));
    public static final ResourceKey<PlacedFeature> f_195329_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195329_"));
    public static final ResourceKey<PlacedFeature> f_195332_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195332_"));
    public static final ResourceKey<PlacedFeature> f_195333_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195333_"));
    public static final ResourceKey<PlacedFeature> f_195334_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195334_"));
    public static final ResourceKey<PlacedFeature> f_195335_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195335_"));
    public static final ResourceKey<PlacedFeature> f_195336_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195336_"));
    public static final ResourceKey<PlacedFeature> f_195338_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195338_"));
    public static final ResourceKey<PlacedFeature> f_195339_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195339_"));
    public static final ResourceKey<PlacedFeature> f_195340_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("minecraft", "f_195340_"));
}
