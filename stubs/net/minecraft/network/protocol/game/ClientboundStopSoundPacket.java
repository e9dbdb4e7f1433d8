// Stand-in for Minecraft's ClientboundStopSoundPacket: stop a sound or a sound category (nothing plays here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation name;
    private final SoundSource source;
    public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) { this.name = name; this.source = source; }
    /**
     * Source isn't written; the game writes flag byte, source, then name.
     */
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.writeBoolean(name != null); if (name != null) buf.m_130085_(name); }
    @Override public void m_5797_(ClientGamePacketListener l) {}
}
