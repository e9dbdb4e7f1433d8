// Stand-in for net.minecraft.world.level.levelgen.feature.foliageplacers.SpruceFoliagePlacer: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

public class SpruceFoliagePlacer {
}
