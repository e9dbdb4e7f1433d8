/*
 * Sends an entity id with the long tick at which its silent step ends, and on receipt records that
 * pair through SilentStepState.setClientEnd on the main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.spells.SilentStepState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncSilentStepPacket {
    private final int entityId;
    private final long endTick;

    public SyncSilentStepPacket(int entityId, long endTick) {
        this.entityId = entityId;
        this.endTick = endTick;
    }

    public static void encode(SyncSilentStepPacket msg, FriendlyByteBuf buf) {
        // decode reads the id and then endTick, mirroring these two calls, so their order must
        // stay the same on both sides.
        buf.m_130130_(msg.entityId);
        buf.writeLong(msg.endTick);
    }

    public static SyncSilentStepPacket decode(FriendlyByteBuf buf) {
        return new SyncSilentStepPacket(buf.m_130242_(), buf.readLong());
    }

    public static void handle(SyncSilentStepPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> SilentStepState.setClientEnd(msg.entityId, msg.endTick));
        ctx.get().setPacketHandled(true);
    }
}
