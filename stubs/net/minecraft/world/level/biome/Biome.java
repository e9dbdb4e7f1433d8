// Stand-in for Minecraft's Biome: precipitation and temperature of a biome; no climate or generation settings.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;

    public enum Precipitation { NONE, RAIN, SNOW }

    public Biome(boolean hasPrecipitation, float temperature) { this.hasPrecipitation = hasPrecipitation; this.temperature = temperature; }

    public boolean hasPrecipitation() { return hasPrecipitation; }
    public boolean m_264473_() { return hasPrecipitation(); }
    public float m_47554_() { return temperature; }
    public float getBaseTemperature() { return m_47554_(); }
    public boolean warmEnoughToRain(BlockPos pos) { return temperature >= 0.15F; }
    public boolean m_198904_(BlockPos pos) { return warmEnoughToRain(pos); }
    public Precipitation m_264600_(BlockPos pos) { return !hasPrecipitation() ? Precipitation.NONE : warmEnoughToRain(pos) ? Precipitation.RAIN : Precipitation.SNOW; }
}
