/*
 * Carries one float damage value from client to server. On the server it passes that value, with
 * the sending player, to SoulAbsorptionEvents.applyDragonFlightWallCrash. encode and decode each
 * handle just that single float.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.SoulAbsorptionEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from client to server when a dragon-flying player crashes into a wall.
 */
public class RequestDragonFlightWallCrashPacket {
    public final float damage;

    public RequestDragonFlightWallCrashPacket(float damage) {
        this.damage = damage;
    }

    public static void encode(RequestDragonFlightWallCrashPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.damage);
    }

    public static RequestDragonFlightWallCrashPacket decode(FriendlyByteBuf buf) {
        return new RequestDragonFlightWallCrashPacket(buf.readFloat());
    }

    public static void handle(RequestDragonFlightWallCrashPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued so that the player is handled on the main server thread rather than
        // the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sending player, the queued work does nothing, but the packet is still marked
            // handled.
            if (player != null) {
                SoulAbsorptionEvents.applyDragonFlightWallCrash(player, msg.damage);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
