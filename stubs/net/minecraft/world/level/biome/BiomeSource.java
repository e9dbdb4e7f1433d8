// Stand-in for net.minecraft.world.level.biome.BiomeSource: skeleton; members are added as the project uses them.
package net.minecraft.world.level.biome;

public class BiomeSource {
}
