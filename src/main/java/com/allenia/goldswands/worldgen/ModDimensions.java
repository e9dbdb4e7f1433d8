/*
 * Declares resource keys for the mod's sky realm and void deadzone dimensions plus the sky realm's
 * dimension type; the private constructor keeps the class from being instantiated.
 */
package com.allenia.goldswands.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Registry keys of the mod's custom dimensions and dimension types.
 */
public final class ModDimensions {

    public static final ResourceKey<Level> SKY_REALM = ResourceKey.create(
            Registries.DIMENSION,
            new ResourceLocation("goldswands", "sky_realm"));
    /**
     * Same path as SKY_REALM but in the dimension type registry, so it names the type rather than
     * the level.
     */
    public static final ResourceKey<DimensionType> SKY_REALM_TYPE = ResourceKey.create(Registries.DIMENSION_TYPE,
            new ResourceLocation("goldswands", "sky_realm"));

    public static final ResourceKey<Level> VOID_DEADZONE = ResourceKey.create(
            Registries.DIMENSION,
            new ResourceLocation("goldswands", "void_deadzone"));

    private ModDimensions() {
    }
}
