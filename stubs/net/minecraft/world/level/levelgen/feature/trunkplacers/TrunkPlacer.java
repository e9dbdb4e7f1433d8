// Stand-in for Minecraft's TrunkPlacer: a tree trunk's base height and random extras, giving the trunk's height.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

public abstract class TrunkPlacer {
    protected final int f_70263_, f_70264_, f_70265_;

    public TrunkPlacer(int baseHeight, int randA, int randB) { this.f_70263_ = baseHeight; this.f_70264_ = randA; this.f_70265_ = randB; }

    /** The base height plus 0 to each random extra. */
    public int getTreeHeight(net.minecraft.util.RandomSource random) { return f_70263_ + random.m_188503_(f_70264_ + 1) + random.m_188503_(f_70265_ + 1); }
}
