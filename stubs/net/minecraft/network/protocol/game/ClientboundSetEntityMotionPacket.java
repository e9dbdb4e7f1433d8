// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: an entity's id and motion; the client's listener sets that entity's motion.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final Vec3 motion;
    public ClientboundSetEntityMotionPacket(Entity e) { this(e.m_19879_(), e.m_20184_()); }
    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) { this.id = id; this.motion = motion; }
    /**
     * Writes raw doubles; the game sends each axis clamped to ±3.9, times 8000, as a short.
     */
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.m_130130_(id); buf.writeDouble(motion.f_82479_); buf.writeDouble(motion.f_82480_); buf.writeDouble(motion.f_82481_); }
    public int getId() { return id; }
    public Vec3 getMotion() { return motion; }
    @Override public void m_5797_(ClientGamePacketListener l) { l.handleSetEntityMotion(this); }
}
