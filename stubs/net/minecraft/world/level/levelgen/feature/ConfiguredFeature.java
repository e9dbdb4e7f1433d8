// Stand-in for net.minecraft.world.level.levelgen.feature.ConfiguredFeature: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.feature;

public class ConfiguredFeature<T, U> {
}
