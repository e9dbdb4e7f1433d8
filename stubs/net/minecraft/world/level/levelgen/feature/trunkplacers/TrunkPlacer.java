// Stand-in for Minecraft's TrunkPlacer: a tree trunk's base height and random extras (kept, not used: trees are not grown).
package net.minecraft.world.level.levelgen.feature.trunkplacers;

public abstract class TrunkPlacer {
    protected final int f_70263_, f_70264_, f_70265_;

    public TrunkPlacer(int baseHeight, int randA, int randB) { this.f_70263_ = baseHeight; this.f_70264_ = randA; this.f_70265_ = randB; }
}
