/*
 * Asks the server to toggle the summon bound to the summoning scroll held in a given hand. Only
 * the hand is sent. handle re-reads the stack from the sender on the server thread and passes it
 * to SummoningScrollLogic.toggleSummon, along with the sender's level. It does this only when the
 * stack is a SummoningScrollItem that has a contract.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.SummoningContract;
import com.allenia.goldswands.items.SummoningScrollItem;
import com.allenia.goldswands.items.SummoningScrollLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class SummonScrollTogglePacket {
    private final InteractionHand hand;

    public SummonScrollTogglePacket(InteractionHand hand) {
        this.hand = hand;
    }

    public static void encode(SummonScrollTogglePacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.hand);
    }

    public static SummonScrollTogglePacket decode(FriendlyByteBuf buf) {
        return new SummonScrollTogglePacket(buf.m_130066_(InteractionHand.class));
    }

    public static void handle(SummonScrollTogglePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // toggleSummon takes a ServerLevel, so a sender whose level is not one is ignored, as
            // is a missing sender.
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
                return;
            }

            ItemStack stack = player.m_21120_(msg.hand);
            if (stack.m_41720_() instanceof SummoningScrollItem && SummoningContract.hasContract(stack)) {
                SummoningScrollLogic.toggleSummon(level, player, stack);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
