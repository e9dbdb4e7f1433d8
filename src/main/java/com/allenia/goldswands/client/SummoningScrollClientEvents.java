/*
 * Client-side handlers for a summoning scroll that carries a contract. A left click in empty air,
 * or the start of a left click on a block, sends a toggle packet naming the hand. A right click
 * instead opens the scroll's screen locally and cancels the normal use. All three handlers ignore
 * events whose level is not client-side and use the same contract check.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.client.screen.SummoningScrollScreen;
import com.allenia.goldswands.items.SummoningContract;
import com.allenia.goldswands.items.SummoningScrollItem;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SummonScrollTogglePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT)
public class SummoningScrollClientEvents {

    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // Skips events from a level that is not client-side, so only the client sends the packet.
        if (!event.getLevel().m_5776_()) {
            return;
        }
        trySummonToggle(event.getHand(), event.getItemStack());
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the START action passes, so the later stop or abort actions of the same click send
        // no second toggle.
        if (!event.getLevel().m_5776_() || event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }
        trySummonToggle(event.getHand(), event.getItemStack());
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!event.getLevel().m_5776_()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (!isContractedScroll(stack)) {
            return;
        }

        // Cancelling keeps the item's normal right-click use from running as well as opening the
        // screen.
        event.setCanceled(true);
        Minecraft.m_91087_().m_91152_(new SummoningScrollScreen(event.getHand(), stack));
    }

    private static void trySummonToggle(InteractionHand hand, ItemStack stack) {
        if (isContractedScroll(stack)) {
            ModNetwork.CHANNEL.sendToServer(new SummonScrollTogglePacket(hand));
        }
    }

    private static boolean isContractedScroll(ItemStack stack) {
        // A scroll without a contract, or any other item, is ignored by every handler.
        return stack.m_41720_() instanceof SummoningScrollItem && SummoningContract.hasContract(stack);
    }
}
