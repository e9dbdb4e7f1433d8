package com.allenia.goldswands.network;

import com.allenia.goldswands.domain.ManaDomains;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S: the client asks to open a mana domain with the Mana Burst charge it is holding. The packet carries no data. */
public class ManaDomainOpenPacket {

    public ManaDomainOpenPacket() {}

    public static void encode(ManaDomainOpenPacket msg, FriendlyByteBuf buf) {}

    public static ManaDomainOpenPacket decode(FriendlyByteBuf buf) {
        return new ManaDomainOpenPacket();
    }

    public static void handle(ManaDomainOpenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) ManaDomains.tryOpen(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
