// Stand-in for Minecraft's LevelData: world-wide settings of a level (hardcore flag).
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean m_5466_();
}
