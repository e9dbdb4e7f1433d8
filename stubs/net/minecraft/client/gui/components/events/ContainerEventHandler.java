// Stand-in for Minecraft's ContainerEventHandler: forwards input to its children in order, as the game does, and tracks the focused child.
package net.minecraft.client.gui.components.events;

import java.util.List;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> m_6702_();

    GuiEventListener m_7222_();

    void m_7522_(GuiEventListener focused);

    boolean m_7282_();

    void m_7897_(boolean dragging);

    @Override
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : m_6702_()) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) m_7897_(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        m_7897_(false);
        GuiEventListener f = m_7222_();
        // The release goes to the focused child here, unlike the game, which sends it to the child
        // under the mouse.
        return f != null && f.m_6348_(mouseX, mouseY, button);
    }

    @Override
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        GuiEventListener f = m_7222_();
        return f != null && m_7282_() && button == 0 && f.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : m_6702_()) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    @Override
    default boolean m_7933_(int key, int scanCode, int modifiers) {
        GuiEventListener f = m_7222_();
        return f != null && f.m_7933_(key, scanCode, modifiers);
    }

    @Override
    default boolean m_5534_(char c, int modifiers) {
        GuiEventListener f = m_7222_();
        return f != null && f.m_5534_(c, modifiers);
    }
}
