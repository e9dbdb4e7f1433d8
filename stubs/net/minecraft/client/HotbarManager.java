// Stand-in for Minecraft's HotbarManager: the nine saved creative hotbars kept in memory (no hotbar file).
package net.minecraft.client;

import net.minecraft.client.player.inventory.Hotbar;

public class HotbarManager {
    private final Hotbar[] hotbars = new Hotbar[9];

    public HotbarManager() {
        for (int i = 0; i < hotbars.length; i++) hotbars[i] = new Hotbar();
    }

    public Hotbar m_90806_(int index) {
        return hotbars[index];
    }
}
