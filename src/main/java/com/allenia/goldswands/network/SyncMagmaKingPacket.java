/*
 * Transfers an entity id, a bitmask and two long tick values (start and cooldown start) and passes
 * all four to MagmaKingClientData.set on the receiver's main thread. The four fields travel in a
 * fixed order that decode mirrors exactly.
 */
package com.allenia.goldswands.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncMagmaKingPacket {
    private final int entityId;
    private final int mask;
    private final long start;
    private final long cooldownStart;

    public SyncMagmaKingPacket(int entityId, int mask, long start, long cooldownStart) {
        this.entityId = entityId;
        this.mask = mask;
        this.start = start;
        this.cooldownStart = cooldownStart;
    }

    public static void encode(SyncMagmaKingPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        // writeByte keeps only the low 8 bits of mask, so only bits 0 to 7 survive the trip;
        // readByte then sign-extends, so a mask of 0x80 arrives as -128.
        buf.writeByte(msg.mask);
        buf.writeLong(msg.start);
        buf.writeLong(msg.cooldownStart);
    }

    public static SyncMagmaKingPacket decode(FriendlyByteBuf buf) {
        return new SyncMagmaKingPacket(buf.m_130242_(), buf.readByte(), buf.readLong(), buf.readLong());
    }

    public static void handle(SyncMagmaKingPacket msg, java.util.function.Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> com.allenia.goldswands.client.MagmaKingClientData.set(
                msg.entityId, msg.mask, msg.start, msg.cooldownStart));
        ctx.get().setPacketHandled(true);
    }
}
