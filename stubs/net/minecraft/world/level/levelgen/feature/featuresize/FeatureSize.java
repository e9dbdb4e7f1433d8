// Stand-in for Minecraft's FeatureSize: how wide a tree may be at a height (kept, not used: the plain tree only needs its trunk's column free).
package net.minecraft.world.level.levelgen.feature.featuresize;

public abstract class FeatureSize {}
