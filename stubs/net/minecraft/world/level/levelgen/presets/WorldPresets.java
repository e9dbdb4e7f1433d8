// Stand-in for Minecraft's WorldPresets: the normal world's dimensions (overworld, nether, end with plain generators; terrain is not generated).
package net.minecraft.world.level.levelgen.presets;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPresets {
    /**
     * The registry access is ignored: unlike Minecraft, which builds the dimensions from presets
     * looked up in it, each call builds the same three fixed stems.
     */
    public static WorldDimensions m_246552_(RegistryAccess access) {
        Map<ResourceKey<LevelStem>, LevelStem> m = new LinkedHashMap<>();
        m.put(ResourceKey.m_135785_(Registries.f_256862_, new ResourceLocation("overworld")), new LevelStem(Holder.m_205709_(DimensionType.OVERWORLD), new ChunkGenerator(new MultiNoiseBiomeSource(List.of(Biomes.holder(Biomes.f_48202_))))));
        m.put(ResourceKey.m_135785_(Registries.f_256862_, new ResourceLocation("the_nether")), new LevelStem(Holder.m_205709_(DimensionType.NETHER), new ChunkGenerator(new MultiNoiseBiomeSource(List.of(Biomes.holder(Biomes.f_48209_))))));
        m.put(ResourceKey.m_135785_(Registries.f_256862_, new ResourceLocation("the_end")), new LevelStem(Holder.m_205709_(DimensionType.END), new ChunkGenerator(new TheEndBiomeSource())));
        return new WorldDimensions(m);
    }
}
