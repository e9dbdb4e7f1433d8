// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: title fade-in, stay and fade-out ticks.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    private final int fadeIn, stay, fadeOut;
    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) { this.fadeIn = fadeIn; this.stay = stay; this.fadeOut = fadeOut; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.writeInt(fadeIn); buf.writeInt(stay); buf.writeInt(fadeOut); }
    /**
     * Empty here; the game's packet calls the listener's animation handler.
     */
    @Override public void m_5797_(ClientGamePacketListener l) {}
}
