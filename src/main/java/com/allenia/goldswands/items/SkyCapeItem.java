/*
 * An ElytraItem subclass built with fixed properties (432, uncommon rarity), whose m_6832_
 * override accepts only the registered SKY_SHARD item as the second stack.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public class SkyCapeItem extends ElytraItem {

    public SkyCapeItem() {
        super(new Item.Properties()
                .m_41503_(432)
                .m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public boolean m_6832_(ItemStack toRepair, ItemStack repair) {
        return repair.m_150930_(ModItems.SKY_SHARD.get());
    }
}
