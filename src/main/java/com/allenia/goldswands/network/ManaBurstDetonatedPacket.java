package com.allenia.goldswands.network;

import com.allenia.goldswands.client.ManaBurstClientEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C: the player's Mana Burst charge was spent (detonated or poured into a domain). The packet carries no data. */
public class ManaBurstDetonatedPacket {

    public ManaBurstDetonatedPacket() {}

    public static void encode(ManaBurstDetonatedPacket msg, FriendlyByteBuf buf) {}

    public static ManaBurstDetonatedPacket decode(FriendlyByteBuf buf) {
        return new ManaBurstDetonatedPacket();
    }

    public static void handle(ManaBurstDetonatedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(ManaBurstClientEvents::onDetonated);
        ctx.get().setPacketHandled(true);
    }
}
