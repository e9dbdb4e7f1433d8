/*
 * Sends soul burn state, an active flag, an int tick count and a long death cooldown end, and on
 * receipt copies the three values into SoulBurnClientData's static fields in one queued
 * main-thread task.
 */
package com.allenia.goldswands.network;

public class SyncSoulBurnStatePacket {
    private final boolean active;
    private final int tickCount;
    private final long deathCooldownEnd;

    public SyncSoulBurnStatePacket(boolean active, int tickCount, long deathCooldownEnd) {
        this.active = active;
        this.tickCount = tickCount;
        this.deathCooldownEnd = deathCooldownEnd;
    }

    public static void encode(SyncSoulBurnStatePacket msg, net.minecraft.network.FriendlyByteBuf buf) {
        // The wire order is boolean, int, long, and decode reads the same sequence, so a new field
        // must be added at the same position in both methods.
        buf.writeBoolean(msg.active);
        buf.m_130130_(msg.tickCount);
        buf.writeLong(msg.deathCooldownEnd);
    }

    public static SyncSoulBurnStatePacket decode(net.minecraft.network.FriendlyByteBuf buf) {
        return new SyncSoulBurnStatePacket(buf.readBoolean(), buf.m_130242_(), buf.readLong());
    }

    public static void handle(SyncSoulBurnStatePacket msg, java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            com.allenia.goldswands.client.SoulBurnClientData.active = msg.active;
            com.allenia.goldswands.client.SoulBurnClientData.tickCount = msg.tickCount;
            com.allenia.goldswands.client.SoulBurnClientData.deathCooldownEnd = msg.deathCooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
