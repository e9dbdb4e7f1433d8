/*
 * A single boolean goes from server to client; handle stores it in SpiderClimbClientData.active on
 * the client's main thread, so the flag keeps whatever value the last packet carried.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.SpiderClimbClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C whether the player may climb walls like a spider. */
public class SyncSpiderClimbStatePacket {
    private final boolean active;

    public SyncSpiderClimbStatePacket(boolean active) {
        this.active = active;
    }

    public static void encode(SyncSpiderClimbStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
    }

    public static SyncSpiderClimbStatePacket decode(FriendlyByteBuf buf) {
        return new SyncSpiderClimbStatePacket(buf.readBoolean());
    }

    /**
     * The packet is marked handled at once, while the assignment waits in the main-thread queue.
     */
    public static void handle(SyncSpiderClimbStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            SpiderClimbClientData.active = msg.active;
        });
        ctx.get().setPacketHandled(true);
    }
}
