// Stand-in for Minecraft's ContainerData: a few ints a menu keeps in sync (furnace progress and the like).
package net.minecraft.world.inventory;

public interface ContainerData {
    int m_6413_(int index);
    void m_8050_(int index, int value);
    int m_6499_();
}
