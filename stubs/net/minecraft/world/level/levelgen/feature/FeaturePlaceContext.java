// Stand-in for net.minecraft.world.level.levelgen.feature.FeaturePlaceContext: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.feature;

public class FeaturePlaceContext<T> {
}
