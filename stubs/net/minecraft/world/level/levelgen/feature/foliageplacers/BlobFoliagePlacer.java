// Stand-in for Minecraft's BlobFoliagePlacer: a round crown of a given height.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import net.minecraft.util.valueproviders.IntProvider;

public class BlobFoliagePlacer extends FoliagePlacer {
    protected final int f_68410_;

    public BlobFoliagePlacer(IntProvider radius, IntProvider offset, int height) { super(radius, offset); this.f_68410_ = height; }
}
