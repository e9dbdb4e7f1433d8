/*
 * Carries a dimension string and three doubles from the client's wand screen to the server, where
 * handle passes them unchanged to MechanicalTeleportationWandItem.tryTeleportToCoords for the
 * sending player on the main thread.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.MechanicalTeleportationWandItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: coordinates typed into the teleport wand screen of a Mechanical Teleportation Wand. An
 * empty dimension means the player's current one.
 */
public class RequestTeleportWandCoordsPacket {

    private final String dimension;
    private final double x;
    private final double y;
    private final double z;

    public RequestTeleportWandCoordsPacket(String dimension, double x, double y, double z) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The wire order is dimension, then x, y, z; decode must read in exactly this order, with the
     * string through m_130277_ first, or the doubles would be read from the wrong bytes.
     */
    public static void encode(RequestTeleportWandCoordsPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.dimension);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static RequestTeleportWandCoordsPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the three readDouble calls fill
        // x, y and z in the order encode wrote them.
        return new RequestTeleportWandCoordsPacket(buf.m_130277_(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(RequestTeleportWandCoordsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                MechanicalTeleportationWandItem.tryTeleportToCoords(player, msg.dimension, msg.x, msg.y, msg.z);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
