// Stand-in for Minecraft's BiomeGenerationSettings: the features a biome places (here: the ones added to it; biomes carry none by default).
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<PlacedFeature> features = new ArrayList<>();

    public boolean m_186658_(PlacedFeature feature) { return features.contains(feature); }
    public List<PlacedFeature> features() { return features; }
}
