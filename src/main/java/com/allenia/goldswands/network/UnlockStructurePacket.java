/*
 * Turns a request naming a hand and a structure id into an unlock attempt on the server, then
 * reports the outcome to the sending player. handle checks the sender and the held stack before it
 * calls StructureLocatorUnlock.unlock. It then maps each Result case to feedback: OK gets its own
 * sound and a green message, and the other four cases share fail, which plays a different sound
 * and shows a red message.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.StructureLocatorItem;
import com.allenia.goldswands.items.StructureLocatorUnlock;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server: unlock {@link #structure} with the structure locator held in {@link #hand}. */
public class UnlockStructurePacket {

    private final InteractionHand hand;
    private final ResourceLocation structure;

    public UnlockStructurePacket(InteractionHand hand, ResourceLocation structure) {
        this.hand = hand;
        this.structure = structure;
    }

    public static void encode(UnlockStructurePacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.hand);
        buf.m_130085_(msg.structure);
    }

    public static UnlockStructurePacket decode(FriendlyByteBuf buf) {
        // The hand is read before the resource location, mirroring encode; reversing the order on
        // either side breaks decoding.
        return new UnlockStructurePacket(buf.m_130066_(InteractionHand.class), buf.m_130281_());
    }

    public static void handle(UnlockStructurePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // getSender gives null when no player sent the packet, and in that case nothing runs.
            if (player == null) return;

            ItemStack book = player.m_21120_(msg.hand);
            // If book.m_41720_() is not a StructureLocatorItem, the work ends with no sound or
            // message, so a packet naming the wrong hand is ignored silently.
            if (!(book.m_41720_() instanceof StructureLocatorItem)) return;

            StructureLocatorUnlock.Result result =
                    StructureLocatorUnlock.unlock(player, book, msg.structure);

            switch (result) {
                case OK -> {
                    player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6f, 1.6f);
                    player.m_5661_(Component.m_237115_("message.goldswands.structure_locator.unlocked")
                            .m_130940_(ChatFormatting.GREEN), true);
                }
                case CANNOT_AFFORD ->
                    fail(player, "message.goldswands.structure_locator.cannot_afford");
                case WRONG_DIMENSION ->
                    fail(player, "message.goldswands.structure_locator.wrong_dimension");
                case PAGE_ITEM_MISSING ->
                    fail(player, "message.goldswands.structure_locator.no_cost_item");
                case NOT_FOUND ->
                    fail(player, "message.goldswands.structure_locator.not_found");
            }
        });
        // This is set outside the queued lambda, so the packet is marked handled whichever path
        // the work takes, early returns included.
        ctx.get().setPacketHandled(true);
    }

    private static void fail(ServerPlayer player, String translationKey) {
        player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 0.5f, 1.0f);
        player.m_5661_(Component.m_237115_(translationKey).m_130940_(ChatFormatting.RED), true);
    }
}
