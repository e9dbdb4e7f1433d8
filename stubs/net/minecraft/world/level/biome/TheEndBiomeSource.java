// Stand-in for Minecraft's TheEndBiomeSource: the main island (within 1024 blocks) is the_end; the outer End, by a plain rule over the place (island noise is not rebuilt), lies in rings 256 blocks wide: small end islands, then barrens, midlands, highlands at the ring's middle, midlands and barrens again.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public class TheEndBiomeSource extends BiomeSource {
    @Override protected Codec<? extends BiomeSource> m_5820_() { return Codec.unit(() -> this); }
    @Override protected Stream<Holder<Biome>> m_274359_() {
        return Stream.of(Biomes.f_48210_, Biomes.f_48164_, Biomes.f_48163_, Biomes.f_48162_, Biomes.f_48165_).map(Biomes::holder);
    }
    @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        long cx = x >> 2, cz = z >> 2;
        if (cx * cx + cz * cz <= 4096L) return Biomes.holder(Biomes.f_48210_);
        // Chunks across one ring of 16: 0-3 the void's small islands, 4-5 barrens, 6-7 midlands, 8-11 highlands, 12-13 midlands, 14-15 barrens.
        int t = (int) Math.sqrt((double) (cx * cx + cz * cz)) % 16;
        return Biomes.holder(t < 4 ? Biomes.f_48162_ : t < 6 || t >= 14 ? Biomes.f_48165_ : t < 8 || t >= 12 ? Biomes.f_48163_ : Biomes.f_48164_);
    }
}
