// Stand-in for Minecraft's RandomState: the seeded noise state of a generator (noise is not rebuilt: it carries the seed and an empty sampler).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public class RandomState {
    private final long seed;
    private final Climate.Sampler sampler = new Climate.Sampler();

    public RandomState(long seed) { this.seed = seed; }

    public Climate.Sampler m_224579_() { return sampler; }
    public Climate.Sampler sampler() { return sampler; }
}
