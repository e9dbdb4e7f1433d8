/*
 * Right-clicking with a banner item puts one of it into the head slot, swapping out what was
 * there, and stops normal use of the item. The displaced stack goes back to the hand if the hand
 * is now empty, otherwise into the inventory, and otherwise is dropped.
 */
package com.allenia.goldswands.events;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class WearableBannerEvents {

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack held = event.getItemStack();
        if (!(held.m_41720_() instanceof BannerItem)) return;

        Player player = event.getEntity();
        ItemStack worn = player.m_6844_(EquipmentSlot.HEAD);

        // Curse of Binding blocks manual unequip — don't steal it
        if (EnchantmentHelper.m_44920_(worn)) return;

        // Same banner as what's already being worn — nothing to swap
        if (ItemStack.m_41728_(held, worn)) return;

        if (!event.getLevel().m_5776_()) {
            // The stat is counted only on the side where m_5776_ is false.
            player.m_36246_(Stats.f_12982_.m_12902_(held.m_41720_()));
        }

        ItemStack displaced = worn.m_278832_();
        // held is tested after m_41620_(1), so the branch below depends on what is left in hand
        // after this call, not on the original count.
        ItemStack newHead = held.m_41620_(1);
        player.m_8061_(EquipmentSlot.HEAD, newHead);

        if (!displaced.m_41619_()) {
            if (held.m_41619_()) {
                player.m_21008_(event.getHand(), displaced);
            } else if (!player.m_150109_().m_36054_(displaced)) {
                player.m_36176_(displaced, false);
            }
        }

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11675_, player.m_5720_(), 1.0F, 1.0F);

        // Cancelling with the side-dependent result from m_19078_ ends handling of this click, so
        // the banner's own use does not also run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().m_5776_()));
    }
}
