/*
 * Pushes an economy enabled flag and a long balance to the receiving side, where handle writes
 * both straight into EcoClientData's static fields. encode and decode must keep the
 * boolean-then-long order.
 */
package com.allenia.goldswands.network;

public class SyncEcoPacket {
    private final boolean enabled;
    private final long balance;

    public SyncEcoPacket(boolean enabled, long balance) {
        this.enabled = enabled;
        this.balance = balance;
    }

    public static void encode(SyncEcoPacket msg, net.minecraft.network.FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
        buf.writeLong(msg.balance);
    }

    public static SyncEcoPacket decode(net.minecraft.network.FriendlyByteBuf buf) {
        return new SyncEcoPacket(buf.readBoolean(), buf.readLong());
    }

    public static void handle(SyncEcoPacket msg, java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx) {
        // Both fields are set in one queued task on the main thread, so code on that thread never
        // sees the new flag paired with the old balance.
        ctx.get().enqueueWork(() -> {
            com.allenia.goldswands.economy.EcoClientData.enabled = msg.enabled;
            com.allenia.goldswands.economy.EcoClientData.balance = msg.balance;
        });
        ctx.get().setPacketHandled(true);
    }
}
