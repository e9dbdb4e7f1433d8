// Stand-in for Minecraft's ClientboundSetTitleTextPacket: the title text shown to a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;
    public ClientboundSetTitleTextPacket(Component text) { this.text = text; }
    public ClientboundSetTitleTextPacket(FriendlyByteBuf buf) { this.text = buf.m_130238_(); }
    public Component m_179402_() { return text; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.m_130083_(text); }
    /**
     * Empty here; the game's packet calls the listener's title handler.
     */
    @Override public void m_5797_(ClientGamePacketListener l) {}
}
