// Stand-in for Minecraft's ClientboundSetExperiencePacket: experience progress, total and level.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetExperiencePacket implements Packet<ClientGamePacketListener> {
    private final float progress;
    private final int total, level;
    public ClientboundSetExperiencePacket(float progress, int total, int level) { this.progress = progress; this.total = total; this.level = level; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.writeFloat(progress); buf.m_130130_(level); buf.m_130130_(total); }
    @Override public void m_5797_(ClientGamePacketListener l) {}
}
