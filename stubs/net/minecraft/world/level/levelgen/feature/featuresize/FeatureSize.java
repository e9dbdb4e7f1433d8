// Stand-in for Minecraft's FeatureSize: how wide a tree may be at a height (kept, not used: trees are not grown).
package net.minecraft.world.level.levelgen.feature.featuresize;

public abstract class FeatureSize {}
