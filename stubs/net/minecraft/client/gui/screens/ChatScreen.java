// Stand-in for Minecraft's ChatScreen: the chat input screen with its initial text; drawing is a no-op.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
