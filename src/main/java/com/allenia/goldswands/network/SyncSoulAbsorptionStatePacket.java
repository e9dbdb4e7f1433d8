/*
 * Reports Soul Absorption to the client: whether a soul is held plus two separate cooldown ends,
 * one for respawn and one for a miss, sent as a boolean and two longs and stored in
 * SoulAbsorptionClientData on the main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.SoulAbsorptionClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of Soul Absorption: whether a soul is held, and the ends of the respawn and miss cooldowns. */
public class SyncSoulAbsorptionStatePacket {
    private final boolean held;
    private final long respawnCooldownEnd;
    private final long missCooldownEnd;

    public SyncSoulAbsorptionStatePacket(boolean held, long respawnCooldownEnd, long missCooldownEnd) {
        this.held = held;
        this.respawnCooldownEnd = respawnCooldownEnd;
        this.missCooldownEnd = missCooldownEnd;
    }

    /**
     * The order is held, respawnCooldownEnd, missCooldownEnd; the two longs share a type, so a
     * decode that read them in another order would silently exchange the respawn and miss
     * cooldowns.
     */
    public static void encode(SyncSoulAbsorptionStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.held);
        buf.writeLong(msg.respawnCooldownEnd);
        buf.writeLong(msg.missCooldownEnd);
    }

    public static SyncSoulAbsorptionStatePacket decode(FriendlyByteBuf buf) {
        return new SyncSoulAbsorptionStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    public static void handle(SyncSoulAbsorptionStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            SoulAbsorptionClientData.held = msg.held;
            SoulAbsorptionClientData.respawnCooldownEnd = msg.respawnCooldownEnd;
            SoulAbsorptionClientData.missCooldownEnd = msg.missCooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
