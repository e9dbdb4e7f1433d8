// Stand-in for Minecraft's ClientboundExplodePacket: an explosion's centre, power, blocks and knockback (not shown).
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public class ClientboundExplodePacket implements Packet<ClientGamePacketListener> {
    private final double x, y, z;
    private final float power;
    private final List<BlockPos> toBlow;
    private final Vec3 knockback;
    public ClientboundExplodePacket(double x, double y, double z, float power, List<BlockPos> toBlow, Vec3 knockback) {
        this.x = x; this.y = y; this.z = z; this.power = power; this.toBlow = toBlow; this.knockback = knockback;
    }
    /**
     * Writes only the block count; the game's packet also writes each block's offset and the
     * knockback.
     */
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z); buf.writeFloat(power); buf.m_130130_(toBlow.size()); }
    @Override public void m_5797_(ClientGamePacketListener l) {}
}
