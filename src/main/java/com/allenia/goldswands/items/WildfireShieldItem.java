package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;

/**
 * The Wildfire Shield: a fire-proof shield; what it does when blocking lives in
 * WildfireShieldEvents and PlayerBlockUsingShieldMixin.
 */
public class WildfireShieldItem extends ShieldItem {

    public WildfireShieldItem() {
        super(new Item.Properties().m_41503_(672).m_41486_());
    }
}
