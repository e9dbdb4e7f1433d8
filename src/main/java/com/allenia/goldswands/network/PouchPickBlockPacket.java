/*
 * Carries one item stack from client to server. On the server thread, the handler passes that
 * stack and the sending player to PouchPickBlock.pull. Encode and decode are a matched
 * single-stack pair.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.PouchPickBlock;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S — asks the server to pull a stack matching {@code like} for the
 * sending player via {@link PouchPickBlock#pull}. Only a single-count copy
 * of the stack is sent.
 */
public class PouchPickBlockPacket {

    private final ItemStack like;

    public PouchPickBlockPacket(ItemStack like) {
        this.like = like;
    }

    public static void encode(PouchPickBlockPacket msg, FriendlyByteBuf buf) {
        // The count is forced to one before writing, so the server learns which item is wanted but
        // not how many the client held.
        buf.m_130055_(msg.like.m_255036_(1));
    }

    public static PouchPickBlockPacket decode(FriendlyByteBuf buf) {
        return new PouchPickBlockPacket(buf.m_130267_());
    }

    public static void handle(PouchPickBlockPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means there is no connected player to pull for, so the request is
            // dropped without effect.
            if (player == null) return;
            PouchPickBlock.pull(player, msg.like);
        });
        ctx.get().setPacketHandled(true);
    }
}
