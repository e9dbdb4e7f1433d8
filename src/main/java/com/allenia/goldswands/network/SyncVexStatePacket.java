/*
 * Carries three values that encode writes as a boolean followed by two longs, and decode reads
 * them back in that same order. handle then copies them into the static VexClientData fields on
 * the receiving side through enqueueWork.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.VexClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client sync of the player's vex state. Copies the alive flag
 * and the melt / cooldown end times into the {@link VexClientData} fields.
 */
public class SyncVexStatePacket {

    private final boolean alive;
    private final long meltEnd;
    private final long cooldownEnd;

    public SyncVexStatePacket(boolean alive, long meltEnd, long cooldownEnd) {
        this.alive = alive;
        this.meltEnd = meltEnd;
        this.cooldownEnd = cooldownEnd;
    }

    public static void encode(SyncVexStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.alive);
        buf.writeLong(msg.meltEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    /**
     * Reads must follow encode's order exactly (alive, meltEnd, cooldownEnd); swapping the two
     * longs would silently exchange the melt and cooldown end times.
     */
    public static SyncVexStatePacket decode(FriendlyByteBuf buf) {
        return new SyncVexStatePacket(
                buf.readBoolean(),
                buf.readLong(),
                buf.readLong());
    }

    /**
     * The three assignments run later as queued work, but setPacketHandled(true) is called at
     * once, so the packet counts as handled before the fields change.
     */
    public static void handle(SyncVexStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            VexClientData.alive       = msg.alive;
            VexClientData.meltEnd     = msg.meltEnd;
            VexClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
