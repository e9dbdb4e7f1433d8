/*
 * Answers biome queries for the sky realm with the atlas biome inside a circular reach around
 * island spots of kind-5 cells and the sky biome elsewhere. CODEC reads both biomes from the
 * "biome" and "atlas_biome" fields, and register adds the codec to the biome-source registry under
 * "sky_realm". Lookups ignore height, so a whole column shares one biome.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Biome source for the sky realm: the atlas biome around the island spots of kind-5 floating-island
 * cells, the sky biome everywhere else.
 */
public class SkyRealmBiomeSource extends BiomeSource {

    public static final Codec<SkyRealmBiomeSource> CODEC = RecordCodecBuilder.create(i -> i.group(
            Biome.f_47431_.fieldOf("biome").forGetter(s -> s.sky),
            Biome.f_47431_.fieldOf("atlas_biome").forGetter(s -> s.atlas)
    ).apply(i, SkyRealmBiomeSource::new));

    public static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.f_256826_, "goldswands");

    public static final RegistryObject<Codec<? extends BiomeSource>> SKY_REALM =
            BIOME_SOURCES.register("sky_realm", () -> CODEC);

    private static final int AIR_MARGIN = 24;

    public static void register(IEventBus bus) {
        BIOME_SOURCES.register(bus);
    }

    private final Holder<Biome> sky;
    private final Holder<Biome> atlas;

    public SkyRealmBiomeSource(Holder<Biome> sky, Holder<Biome> atlas) {
        this.sky = sky;
        this.atlas = atlas;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        // Lists both holders as the possible biomes this source can return.
        return Stream.of(sky, atlas);
    }

    @Override
    public Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler) {
        // Quart coordinates are shifted left by 2 to get block coordinates. For example, qx = 10
        // becomes x = 40.
        return inAtlas(qx << 2, qz << 2) ? atlas : sky;
    }

    /** True when block (x, z) lies within reach of an island spot of a kind-5 cell in the 3x3 neighbourhood. */
    public static boolean inAtlas(int x, int z) {
        // The whole lookup runs inside FloatingIslandRegions.with using SKY_REALM_LAYOUT, so
        // cellOf, kindOf and spotsOf are evaluated under that layout.
        return FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> {
            long bx = FloatingIslandRegions.cellOf(x), bz = FloatingIslandRegions.cellOf(z);
            for (long dx = -1; dx <= 1; dx++)
                for (long dz = -1; dz <= 1; dz++) {
                    long cx = bx + dx, cz = bz + dz;
                    // Checking the 3x3 block of cells catches spots in neighbouring cells whose
                    // reach crosses the border.
                    if (FloatingIslandRegions.kindOf(cx, cz) != 5) continue;
                    for (FloatingIslandRegions.IslandSpot s : FloatingIslandRegions.spotsOf(cx, cz)) {
                        // scaled island radius plus a fixed margin
                        double reach = s.radius() * 1.33 + 24.0;
                        // A spot with radius 30 reaches 30 * 1.33 + 24 = 63.9 blocks, compared as
                        // squared distances without a square root.
                        double ddx = x - s.x(), ddz = z - s.z();
                        if (ddx * ddx + ddz * ddz <= reach * reach) return true;
                    }
                }
            return false;
        });
    }
}
