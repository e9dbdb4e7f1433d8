package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;

/**
 * Royal Pollen: offered at the Queen Baabee invocation block to summon her.
 */
public class RoyalPollenItem extends Item {

    public RoyalPollenItem() {
        super(new Item.Properties().m_41487_(16));
    }
}
