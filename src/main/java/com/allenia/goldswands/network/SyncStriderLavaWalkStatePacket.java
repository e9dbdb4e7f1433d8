/*
 * Sends one boolean to the client saying whether strider-style lava walking is allowed; handle
 * writes it to StriderLavaWalkClientData.active on the client's main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.StriderLavaWalkClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C whether the player may walk on lava like a strider. */
public class SyncStriderLavaWalkStatePacket {
    private final boolean active;

    public SyncStriderLavaWalkStatePacket(boolean active) {
        this.active = active;
    }

    /**
     * A single writeBoolean and its matching readBoolean form the whole wire format, so the
     * payload is one byte.
     */
    public static void encode(SyncStriderLavaWalkStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
    }

    public static SyncStriderLavaWalkStatePacket decode(FriendlyByteBuf buf) {
        return new SyncStriderLavaWalkStatePacket(buf.readBoolean());
    }

    public static void handle(SyncStriderLavaWalkStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            StriderLavaWalkClientData.active = msg.active;
        });
        ctx.get().setPacketHandled(true);
    }
}
