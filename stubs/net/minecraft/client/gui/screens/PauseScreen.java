// Stand-in for Minecraft's PauseScreen: the game menu; drawing is a no-op.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showMenu) {
        super(Component.m_237115_(showMenu ? "menu.game" : "menu.paused"));
    }
}
