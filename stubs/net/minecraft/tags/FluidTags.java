// Stand-in for Minecraft's FluidTags: the fluid tag keys the project names; their contents come from data (the stand-in's data/minecraft/tags/fluids).
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class FluidTags {
    private static final ResourceKey<Registry<Fluid>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("fluid"));
    public static final TagKey<Fluid> f_13131_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "water"));
    public static final TagKey<Fluid> f_13132_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "lava"));
}
