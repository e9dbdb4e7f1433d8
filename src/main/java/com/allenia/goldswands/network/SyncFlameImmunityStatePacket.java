/*
 * Pushes the Flame Immunity state from server to client: the active flag and two longs travel in
 * that order, and handle writes them into FlameImmunityClientData on the client's main thread.
 * Values are stored as sent, with no comparison against the client's clock.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.FlameImmunityClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of the Flame Immunity spell: active flag, end of the active phase and end of the cooldown. */
public class SyncFlameImmunityStatePacket {
    private final boolean active;
    private final long activeEnd;
    private final long cooldownEnd;

    public SyncFlameImmunityStatePacket(boolean active, long activeEnd, long cooldownEnd) {
        this.active = active;
        this.activeEnd = activeEnd;
        this.cooldownEnd = cooldownEnd;
    }

    public static void encode(SyncFlameImmunityStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeLong(msg.activeEnd);
        buf.writeLong(msg.cooldownEnd);
    }

    public static SyncFlameImmunityStatePacket decode(FriendlyByteBuf buf) {
        return new SyncFlameImmunityStatePacket(buf.readBoolean(), buf.readLong(), buf.readLong());
    }

    /**
     * All three fields are set inside one queued task, so code reading FlameImmunityClientData on
     * the main thread sees them updated together.
     */
    public static void handle(SyncFlameImmunityStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            FlameImmunityClientData.active = msg.active;
            FlameImmunityClientData.activeEnd = msg.activeEnd;
            FlameImmunityClientData.cooldownEnd = msg.cooldownEnd;
        });
        ctx.get().setPacketHandled(true);
    }
}
