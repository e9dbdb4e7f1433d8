/*
 * Defines the ingot item with default properties and an m_5812_ override that always returns true.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Simple Item subclass for Cursed Steel Ingot that adds the enchantment glint effect.
 */
public class CursedSteelIngotItem extends Item {
    
    public CursedSteelIngotItem() {
        super(new Properties());
    }
    
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
