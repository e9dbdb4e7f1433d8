package com.allenia.goldswands.potion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Removes every stack carrying a mana potion tier (T1 / T2 / T3) from the
 * creative tab contents; stacks of the one skipped item are left alone.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ManaPotionTabCleanup {

    @SubscribeEvent
    public static void onBuildContents(BuildCreativeModeTabContentsEvent event) {
        List<ItemStack> doomed = new ArrayList<>();
        for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> e : event.getEntries()) {
            ItemStack stack = e.getKey();
            if (stack.m_150930_(Items.f_42738_)) continue;
            Potion potion = PotionUtils.m_43579_(stack);
            if (ModPotions.tierOf(potion) > 0) doomed.add(stack);
        }
        for (ItemStack s : doomed) {
            event.getEntries().remove(s);
        }
    }
}
