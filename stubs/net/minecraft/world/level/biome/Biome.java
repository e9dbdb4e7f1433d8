// Stand-in for Minecraft's Biome: precipitation and temperature of a biome; no climate or generation settings.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    /** A biome holder written as its id; vanilla keys resolve to the plain biomes of Biomes. */
    public static final com.mojang.serialization.Codec<net.minecraft.core.Holder<Biome>> f_47431_ = com.mojang.serialization.Codec.STRING.xmap(
            id -> Biomes.holder(net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256952_, new net.minecraft.resources.ResourceLocation(id))),
            h -> h.m_203543_().map(k -> k.m_135782_().toString()).orElse("minecraft:plains"));
    private final BiomeGenerationSettings generationSettings = new BiomeGenerationSettings();
    private final boolean hasPrecipitation;
    private final float temperature;

    public enum Precipitation { NONE, RAIN, SNOW }

    public Biome(boolean hasPrecipitation, float temperature) { this.hasPrecipitation = hasPrecipitation; this.temperature = temperature; }

    public BiomeGenerationSettings m_47536_() { return generationSettings; }
    public boolean hasPrecipitation() { return hasPrecipitation; }
    public float m_47554_() { return temperature; }
    public float getBaseTemperature() { return m_47554_(); }
    public boolean warmEnoughToRain(BlockPos pos) { return temperature >= 0.15F; }
}
