/*
 * Carries a burst's centre, radius and palette from server to client, and passes them to
 * ManaBurstClientEvents.addDetonation on the client's main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.ManaBurstClientEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: a mana burst detonation. Carries the position, radius and palette so
 * clients can draw the blast.
 */
public class ManaBurstExplosionPacket {
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final int paletteId;

    public ManaBurstExplosionPacket(double x, double y, double z, float radius, int paletteId) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.paletteId = paletteId;
    }

    /**
     * The field order here must match decode: three doubles, the radius float, then the palette
     * through the buffer's paired int writer and reader.
     */
    public static void encode(ManaBurstExplosionPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.radius);
        buf.m_130130_(msg.paletteId);
    }

    public static ManaBurstExplosionPacket decode(FriendlyByteBuf buf) {
        return new ManaBurstExplosionPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.m_130242_());
    }

    public static void handle(ManaBurstExplosionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The DistExecutor guard makes the call only on the client, so the client class is not run
        // on a dedicated server. enqueueWork moves the call off the network thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ManaBurstClientEvents.addDetonation(msg.x, msg.y, msg.z, msg.radius, msg.paletteId)));
        ctx.get().setPacketHandled(true);
    }
}
