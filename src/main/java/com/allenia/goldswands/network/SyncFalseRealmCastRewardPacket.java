/*
 * One-flag notice from the server that a Tome of False Realms cast finished; instead of storing
 * state, handle calls CorruptionHallucinationEvents.onFalseRealmCastReward with the flag on the
 * client's main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.CorruptionHallucinationEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C: a Tome of False Realms cast finished; essence tells whether it cast the Essence of the Silver Prince. */
public class SyncFalseRealmCastRewardPacket {

    private final boolean essence;

    public SyncFalseRealmCastRewardPacket(boolean essence) {
        this.essence = essence;
    }

    public static void encode(SyncFalseRealmCastRewardPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.essence);
    }

    public static SyncFalseRealmCastRewardPacket decode(FriendlyByteBuf buf) {
        return new SyncFalseRealmCastRewardPacket(buf.readBoolean());
    }

    /**
     * Unlike the state-sync packets, this one triggers a call rather than setting fields, so each
     * packet received leads to exactly one call.
     */
    public static void handle(SyncFalseRealmCastRewardPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> CorruptionHallucinationEvents.onFalseRealmCastReward(msg.essence));
        ctx.get().setPacketHandled(true);
    }
}
