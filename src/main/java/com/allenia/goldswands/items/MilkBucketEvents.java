/*
 * Handles right-clicks on blocks while holding Items.f_42455_ by running MILK_PLACER's use logic
 * in place of the default handling.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class MilkBucketEvents {

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getItemStack().m_150930_(Items.f_42455_)) return;
        InteractionResultHolder<ItemStack> result = ModItems.MILK_PLACER.get()
                .m_7203_(event.getLevel(), event.getEntity(), event.getHand());
        // A non-success result leaves the event untouched, so normal handling goes on.
        if (!result.m_19089_().m_19077_()) return;
        // On success, the held stack is swapped for the one MILK_PLACER returned.
        event.getEntity().m_21008_(event.getHand(), result.m_19095_());
        // Cancelling, along with the cancellation result, stops other handling of this click.
        event.setCanceled(true);
        event.setCancellationResult(result.m_19089_());
    }
}
