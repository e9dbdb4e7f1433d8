// Stand-in for Minecraft's FoliagePlacer: a tree crown's radius and offset (the radius is drawn for the plain tree; the offset is kept, not used).
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import net.minecraft.util.valueproviders.IntProvider;

public abstract class FoliagePlacer {
    protected final IntProvider f_68519_, f_68520_;

    public FoliagePlacer(IntProvider radius, IntProvider offset) { this.f_68519_ = radius; this.f_68520_ = offset; }

    public int foliageRadius(net.minecraft.util.RandomSource random) { return f_68519_.m_214085_(random); }
}
