/*
 * Item whose name is the inherited one, fetched through the overridable baseName hook, then copied
 * with m_6881_ and coloured gray.
 */
package com.allenia.goldswands.items;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SpellPageItem extends Item {
    public SpellPageItem() {
        super(new Properties());
    }

    protected Component baseName(ItemStack stack) {
        return super.m_7626_(stack);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return baseName(stack).m_6881_().m_130940_(ChatFormatting.GRAY);
    }
}
