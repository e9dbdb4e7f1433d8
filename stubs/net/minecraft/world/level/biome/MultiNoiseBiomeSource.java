// Stand-in for Minecraft's MultiNoiseBiomeSource: a list of biomes; climate noise is not rebuilt, so the biomes lie in bands along x, 64 quarts (256 blocks) each, in list order from x = 0 (a one-biome list gives that biome everywhere).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final List<Holder<Biome>> biomes;

    public MultiNoiseBiomeSource(List<Holder<Biome>> biomes) { this.biomes = List.copyOf(biomes); }

    @Override protected Codec<? extends BiomeSource> m_5820_() { return Codec.unit(() -> this); }
    @Override protected Stream<Holder<Biome>> m_274359_() { return collectPossibleBiomes(); }
    protected Stream<Holder<Biome>> collectPossibleBiomes() { return biomes.stream(); }
    @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return getNoiseBiome(x, y, z, sampler); }
    /** Band width in quarts. */
    public static final int BAND = 64;
    @Override public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return biomes.isEmpty() ? Biomes.holder(Biomes.f_48202_) : biomes.get(Math.floorMod(Math.floorDiv(x, BAND), biomes.size()));
    }
}
