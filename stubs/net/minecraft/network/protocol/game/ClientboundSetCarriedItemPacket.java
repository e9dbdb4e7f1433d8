// Stand-in for Minecraft's ClientboundSetCarriedItemPacket: the selected hotbar slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetCarriedItemPacket implements Packet<ClientGamePacketListener> {
    private final int slot;
    public ClientboundSetCarriedItemPacket(int slot) { this.slot = slot; }
    public int m_132779_() { return slot; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.writeByte(slot); }
    /**
     * Empty here; the game's packet calls its listener's handler.
     */
    @Override public void m_5797_(ClientGamePacketListener l) {}
}
