// Stand-in for Minecraft's FixedBiomeSource: one biome everywhere (the flat and single-biome levels' source).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public class FixedBiomeSource extends BiomeSource {
    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) { this.biome = biome; }

    @Override protected Codec<? extends BiomeSource> m_5820_() { return Codec.unit(() -> this); }
    @Override protected Stream<Holder<Biome>> m_274359_() { return Stream.of(biome); }
    @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return biome; }
}
