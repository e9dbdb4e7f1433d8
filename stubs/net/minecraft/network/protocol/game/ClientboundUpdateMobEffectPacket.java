// Stand-in for Minecraft's ClientboundUpdateMobEffectPacket: an effect now on an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.effect.MobEffectInstance;

public class ClientboundUpdateMobEffectPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final MobEffectInstance effect;
    public ClientboundUpdateMobEffectPacket(int entityId, MobEffectInstance effect) { this.entityId = entityId; this.effect = effect; }
    /**
     * Writes only the id; the game also writes the effect's data.
     */
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.m_130130_(entityId); }
    @Override public void m_5797_(ClientGamePacketListener l) {}
}
