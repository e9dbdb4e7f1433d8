/*
 * The rider sends an empty breath request. The server makes the player's current vehicle breathe
 * only if it is a TameDragon that is grown and passes the m_21830_ check against that player.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.dragons.TameDragon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: the rider asks the grown tame dragon they own and ride to breathe. */
public class DragonBreathPacket {
    /**
     * No payload; the dragon is taken from the sender's vehicle on the server, not from anything
     * the client sends.
     */
    public static void encode(DragonBreathPacket msg, FriendlyByteBuf buf) {
    }

    public static DragonBreathPacket decode(FriendlyByteBuf buf) {
        return new DragonBreathPacket();
    }

    public static void handle(DragonBreathPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the server thread; a player with no vehicle, a dragon that is not grown, or one
        // that fails the owner check makes the request do nothing.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            Entity vehicle = player.m_20202_();
            if (vehicle instanceof TameDragon dragon && dragon.isGrown()
                    && dragon.m_21830_(player)) {
                dragon.riderBreath(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
