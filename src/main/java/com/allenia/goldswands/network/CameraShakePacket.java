/*
 * A server-to-client message that carries a float strength and an int tick count. send addresses
 * one player, encode and decode write and read the two fields, and handle starts the client shake
 * with them.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.CameraShakeClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** S2C: shake the player's camera with a strength for a number of ticks. */
public class CameraShakePacket {

    private final float strength;
    private final int ticks;

    public CameraShakePacket(float strength, int ticks) {
        this.strength = strength;
        this.ticks = ticks;
    }

    public static void send(ServerPlayer player, float strength, int ticks) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CameraShakePacket(strength, ticks));
    }

    /**
     * The order here, float then int, must match the reads in decode.
     */
    public static void encode(CameraShakePacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.strength);
        buf.writeInt(msg.ticks);
    }

    public static CameraShakePacket decode(FriendlyByteBuf buf) {
        return new CameraShakePacket(buf.readFloat(), buf.readInt());
    }

    public static void handle(CameraShakePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the shake on the client's main thread, not on the network thread that
        // received the packet.
        ctx.get().enqueueWork(() -> CameraShakeClient.start(msg.strength, msg.ticks));
        ctx.get().setPacketHandled(true);
    }
}
