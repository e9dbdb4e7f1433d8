package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.VoidRodHook;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/**
 * The Void Rod: a fishing rod that casts a VoidRodHook. A use with no hook out casts one, with the
 * rod's luck and lure enchantment levels; a use with the hook out reels it in, and the rod loses
 * the durability the hook reports.
 */
public class VoidRodItem extends FishingRodItem {

    public VoidRodItem() {
        super(new Item.Properties().m_41503_(128));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.f_36083_ != null) {
            if (!level.m_5776_()) {
                int damage = player.f_36083_.m_37156_(stack);
                stack.m_41622_(damage, player, p -> p.m_21190_(hand));
            }
        } else if (level instanceof ServerLevel) {
            int luck = EnchantmentHelper.m_44904_(stack);
            int lure = EnchantmentHelper.m_44916_(stack);
            level.m_7967_(new VoidRodHook(player, level, luck, lure));
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
