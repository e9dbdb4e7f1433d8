// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: the subtitle text shown to a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;
    public ClientboundSetSubtitleTextPacket(Component text) { this.text = text; }
    public ClientboundSetSubtitleTextPacket(FriendlyByteBuf buf) { this.text = buf.m_130238_(); }
    public Component m_179385_() { return text; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.m_130083_(text); }
    /**
     * Empty here; the game's packet calls the listener's subtitle handler.
     */
    @Override public void m_5797_(ClientGamePacketListener l) {}
}
