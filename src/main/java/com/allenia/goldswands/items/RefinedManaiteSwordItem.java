/*
 * Sword built on the refined manaite tier, passing attack damage 3 and attack speed -2.4 to
 * SwordItem.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

public class RefinedManaiteSwordItem extends SwordItem {

    public RefinedManaiteSwordItem() {
        super(RefinedManaiteTier.INSTANCE,
                3,
                -2.4F,
                new Item.Properties());
    }
}
