// Stand-in for Minecraft's SpruceFoliagePlacer: a conical crown.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import net.minecraft.util.valueproviders.IntProvider;

/**
 * Only keeps its arguments; unlike Minecraft, it shapes no cone, so trees get the plain crown.
 */
public class SpruceFoliagePlacer extends FoliagePlacer {
    private final IntProvider trunkHeight;

    public SpruceFoliagePlacer(IntProvider radius, IntProvider offset, IntProvider trunkHeight) { super(radius, offset); this.trunkHeight = trunkHeight; }
}
