package com.allenia.goldswands.items;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class DragonBreathEvents {

    // Swaps one dragon's breath for the drinkable item; the rest of the stack goes back to the inventory.
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack held = event.getItemStack();
        if (!held.m_150930_(Items.f_42735_)) {
            return;
        }
        Player player = event.getEntity();
        InteractionHand hand = event.getHand();
        // The drink goes in first, so the rest cannot merge back into the held stack.
        player.m_21008_(hand, new ItemStack(ModItems.DRAGON_BREATH_DRINK.get()));
        if (held.m_41613_() > 1) {
            ItemStack rest = held.m_255036_(held.m_41613_() - 1);
            if (!player.m_150109_().m_36054_(rest)) {
                player.m_36176_(rest, false);
            }
        }
        player.m_6672_(hand);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
    }
}
