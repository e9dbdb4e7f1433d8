// Stand-in for Minecraft's EndPodiumFeature: where the exit portal sits; building it is world generation and is not rebuilt.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;

public class EndPodiumFeature {
    public static final BlockPos f_65714_ = BlockPos.f_121853_;

    /** The portal's position for the given origin (the centre at the origin's height). */
    public static BlockPos m_287210_(BlockPos origin) { return origin.m_7949_(); }
}
