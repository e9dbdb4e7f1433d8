// Stand-in for Minecraft's Gui (the in-game HUD): keeps chat, action bar and title state, and prints what it would show to standard output; its own HUD parts draw nothing.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    protected final Minecraft f_92986_;
    private final ChatComponent chat;
    private Component overlayMessage;
    private Component title;
    private Component subtitle;
    private int titleFadeIn;
    private int titleStay;
    private int titleFadeOut;

    public Gui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    /** Draws the HUD for one frame (the game's own parts are not rebuilt). */
    public void m_280421_(GuiGraphics graphics, float partialTick) {
    }

    public ChatComponent m_93076_() {
        return chat;
    }

    public void m_93063_(Component message, boolean animate) {
        this.overlayMessage = message;
        System.out.println("[action bar] " + message.getString());
    }

    public void m_168714_(Component title) {
        this.title = title;
        System.out.println("[title] " + title.getString());
    }

    public void m_168711_(Component subtitle) {
        this.subtitle = subtitle;
        System.out.println("[subtitle] " + subtitle.getString());
    }

    public void m_168684_(int fadeIn, int stay, int fadeOut) {
        this.titleFadeIn = fadeIn;
        this.titleStay = stay;
        this.titleFadeOut = fadeOut;
    }
}
