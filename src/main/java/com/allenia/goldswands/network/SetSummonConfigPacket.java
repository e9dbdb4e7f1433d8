/*
 * Carries a client's choice of secondary summon trigger and low-health percentage for the
 * summoning scroll in one hand, and applies it to that item on the server. encode and decode move
 * the hand, trigger id and percent through the buffer in one fixed order. handle then runs on the
 * server thread, re-reads the stack from the sender's hand, and writes both settings only if it
 * holds a SummoningScrollItem that already has a contract.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.SummonTrigger;
import com.allenia.goldswands.items.SummoningContract;
import com.allenia.goldswands.items.SummoningScrollItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class SetSummonConfigPacket {
    private final InteractionHand hand;
    private final String triggerId;
    private final int lowHealthPercent;

    public SetSummonConfigPacket(InteractionHand hand, String triggerId, int lowHealthPercent) {
        this.hand = hand;
        this.triggerId = triggerId;
        this.lowHealthPercent = lowHealthPercent;
    }

    public static void encode(SetSummonConfigPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.hand);
        // decode reads the fields in this same order and passes the same 64, so a field added or
        // moved here must be matched there.
        buf.m_130072_(msg.triggerId, 64);
        buf.m_130130_(msg.lowHealthPercent);
    }

    public static SetSummonConfigPacket decode(FriendlyByteBuf buf) {
        return new SetSummonConfigPacket(
                buf.m_130066_(InteractionHand.class),
                buf.m_130136_(64),
                buf.m_130242_());
    }

    public static void handle(SetSummonConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            ItemStack stack = player.m_21120_(msg.hand);
            if (stack.m_41720_() instanceof SummoningScrollItem && SummoningContract.hasContract(stack)) {
                // The stored value is the id reported by the SummonTrigger that byId returns, not
                // the raw string that came over the network.
                SummoningContract.setSecondaryTrigger(stack, SummonTrigger.byId(msg.triggerId).id());
                SummoningContract.setLowHealthPercent(stack, msg.lowHealthPercent);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
