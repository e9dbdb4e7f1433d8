// Stand-in for Minecraft's LevelHeightAccessor: the vertical range of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int m_141928_();
    int m_141937_();

    default int m_151558_() { return m_141937_() + m_141928_(); }
    default int getHeight() { return m_141928_(); }
    default int getMinBuildHeight() { return m_141937_(); }
    default int getMaxBuildHeight() { return m_151558_(); }
    default boolean m_151570_(BlockPos pos) { return m_151562_(pos.m_123342_()); }
    default boolean m_151562_(int y) { return y < m_141937_() || y >= m_151558_(); }
    default boolean isOutsideBuildHeight(BlockPos pos) { return m_151570_(pos); }
    default int m_151564_(int y) { return (y >> 4) - (m_141937_() >> 4); }
}
