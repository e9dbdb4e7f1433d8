/*
 * An empty client-to-server signal. Encode writes nothing and decode builds a new instance, so the
 * handler's only input is the sender, whose air jump goes to DragonArmorEvents.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.DragonArmorEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S: the client pressed jump in the air while wearing dragon armor. The packet carries no data. */
public class DragonArmorJumpPacket {

    public DragonArmorJumpPacket() {}

    public static void encode(DragonArmorJumpPacket msg, FriendlyByteBuf buf) {}

    public static DragonArmorJumpPacket decode(FriendlyByteBuf buf) {
        return new DragonArmorJumpPacket();
    }

    public static void handle(DragonArmorJumpPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // getSender is null when the context has no server player, and the null check skips
            // the jump in that case.
            if (player != null) DragonArmorEvents.onAirJump(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
