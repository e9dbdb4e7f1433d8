/*
 * Carries one boolean gliding flag from client to server. On the server it passes that flag, with
 * the sending player, to SoulAbsorptionEvents.setDragonGliding. The packet holds no other data, so
 * encode and decode handle only that single boolean.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.SoulAbsorptionEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from client to server to report the player's dragon gliding state.
 */
public class RequestDragonGlidingStatePacket {
    public final boolean gliding;

    public RequestDragonGlidingStatePacket(boolean gliding) {
        this.gliding = gliding;
    }

    public static void encode(RequestDragonGlidingStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.gliding);
    }

    public static RequestDragonGlidingStatePacket decode(FriendlyByteBuf buf) {
        return new RequestDragonGlidingStatePacket(buf.readBoolean());
    }

    public static void handle(RequestDragonGlidingStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main server thread so the state change happens there and not on the
        // network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means no player to update, so the flag is dropped.
            if (player != null) {
                SoulAbsorptionEvents.setDragonGliding(player, msg.gliding);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
