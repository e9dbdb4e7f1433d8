// Stand-in for Minecraft's BiomeSource: the biomes a generator can place and the biome at a quart position.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public abstract class BiomeSource implements BiomeResolver {
    private Set<Holder<Biome>> possible;

    protected abstract Codec<? extends BiomeSource> m_5820_();
    protected abstract Stream<Holder<Biome>> m_274359_();
    @Override public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);

    public Set<Holder<Biome>> m_207840_() {
        // The set is built once on first call and is mutable by callers, unlike the game's, which
        // is immutable.
        if (possible == null) possible = m_274359_().distinct().collect(Collectors.toCollection(java.util.LinkedHashSet::new));
        return possible;
    }
    public Set<Holder<Biome>> possibleBiomes() { return m_207840_(); }
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) { return m_203407_(x, y, z, sampler); }
}
