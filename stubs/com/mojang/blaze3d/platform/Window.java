// Stand-in for Minecraft's Window: windowless; the GUI size is a plain fixed 854x480.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiWidth = 854;
    private final int guiHeight = 480;

    public int m_85445_() {
        return guiWidth;
    }

    public int m_85446_() {
        return guiHeight;
    }
}
