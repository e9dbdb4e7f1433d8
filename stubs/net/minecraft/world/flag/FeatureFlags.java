// Stand-in for Minecraft's FeatureFlags: the vanilla flag set (feature flags are not modelled beyond it).
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet f_244332_ = new FeatureFlagSet();
}
