// Stand-in for Minecraft's FeatureFlagSet: a set of enabled feature flags (one plain set; experimental features are not modelled).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
