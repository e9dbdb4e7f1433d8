// Stand-in for Minecraft's ClientboundSetExperiencePacket: experience progress, total and level; the client's listener sets them on its player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetExperiencePacket implements Packet<ClientGamePacketListener> {
    private final float progress;
    private final int total, level;
    public ClientboundSetExperiencePacket(float progress, int total, int level) { this.progress = progress; this.total = total; this.level = level; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.writeFloat(progress); buf.m_130130_(level); buf.m_130130_(total); }
    public float getExperienceProgress() { return progress; }
    public int getTotalExperience() { return total; }
    public int getExperienceLevel() { return level; }
    @Override public void m_5797_(ClientGamePacketListener l) { l.handleSetExperience(this); }
}
