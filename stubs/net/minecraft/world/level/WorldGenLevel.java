// Stand-in for Minecraft's WorldGenLevel: the level view that features and structures place blocks through.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();

    default long getSeed() { return m_7328_(); }
}
