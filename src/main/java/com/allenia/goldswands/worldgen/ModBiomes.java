/*
 * Declares the resource keys of the mod's custom biomes and groups eight of them into an End list.
 * The keys only name entries in the biome registry. Features compare a position's biome against
 * them; the sky ore scatter, for example, skips the three floating island keys.
 */
package com.allenia.goldswands.worldgen;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Registry keys of the mod's custom biomes.
 */
public class ModBiomes {

    public static final ResourceKey<Biome> DRACOSIAN_FOREST = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "dracosian_forest"));

    /**
     * One of the three floating island keys where the sky ore scatter refuses to place ore,
     * together with FLOATING_ISLES and FLOATING_ISLANDS_HAVEN.
     */
    public static final ResourceKey<Biome> FLOATING_ISLANDS = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "floating_islands"));

    public static final ResourceKey<Biome> FLOATING_ISLES = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "floating_isles"));

    public static final ResourceKey<Biome> FLOATING_ISLANDS_HAVEN = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "floating_islands_haven"));

    /**
     * Shares its path with the SKY_REALM dimension key, but the two belong to different registries
     * and are distinct keys.
     */
    public static final ResourceKey<Biome> SKY_REALM = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "sky_realm"));

    public static final ResourceKey<Biome> ATLAS_CORRUPTION = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "atlas_corruption"));

    public static final ResourceKey<Biome> DECAYED_FOREST = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "decayed_forest"));

    public static final ResourceKey<Biome> SHATTERED_EXPANSE = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "shattered_expanse"));

    public static final ResourceKey<Biome> ASHEN_WASTES = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "ashen_wastes"));

    public static final ResourceKey<Biome> VOID_SCAR = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "void_scar"));

    public static final ResourceKey<Biome> PURPUR_RUINS = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "purpur_ruins"));

    public static final ResourceKey<Biome> CRYSTAL_BARRENS = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "crystal_barrens"));

    public static final ResourceKey<Biome> DRAGON_GRAVEYARD = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "dragon_graveyard"));

    public static final ResourceKey<Biome> CHORUS_THICKET = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "chorus_thicket"));

    public static final ResourceKey<Biome> SHIMMER_SPRINGS = ResourceKey.create(
            Registries.BIOME,
            new ResourceLocation("goldswands", "shimmer_springs"));

    /**
     * Immutable and in declaration order. It holds only the End group, so DRACOSIAN_FOREST, the
     * floating island keys, SKY_REALM, ATLAS_CORRUPTION and DECAYED_FOREST are absent. Because it
     * reads static fields, it must stay declared after them, or it would capture nulls.
     */
    public static final List<ResourceKey<Biome>> END_BIOMES = List.of(
            SHATTERED_EXPANSE,
            ASHEN_WASTES,
            VOID_SCAR,
            PURPUR_RUINS,
            CRYSTAL_BARRENS,
            DRAGON_GRAVEYARD,
            CHORUS_THICKET,
            SHIMMER_SPRINGS);
}
