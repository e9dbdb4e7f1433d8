// Stand-in for Minecraft's NoneFeatureConfiguration: the empty feature configuration and its codec.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

/**
 * One shared empty configuration, which its codec always decodes to.
 */
public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration f_67816_ = new NoneFeatureConfiguration();
    public static final NoneFeatureConfiguration INSTANCE = f_67816_;
    public static final Codec<NoneFeatureConfiguration> f_67815_ = Codec.unit(() -> f_67816_);
    public static final Codec<NoneFeatureConfiguration> CODEC = f_67815_;
}
