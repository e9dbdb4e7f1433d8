// Stand-in for Minecraft's TheEndBiomeSource: the main island is the_end, the rest the outer end biome (island noise is not rebuilt).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public class TheEndBiomeSource extends BiomeSource {
    @Override protected Codec<? extends BiomeSource> m_5820_() { return Codec.unit(() -> this); }
    @Override protected Stream<Holder<Biome>> m_274359_() { return Stream.of(Biomes.holder(Biomes.f_48210_), Biomes.holder(Biomes.f_48162_)); }
    @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        long cx = x >> 2, cz = z >> 2;
        return cx * cx + cz * cz <= 4096L ? Biomes.holder(Biomes.f_48210_) : Biomes.holder(Biomes.f_48162_);
    }
}
