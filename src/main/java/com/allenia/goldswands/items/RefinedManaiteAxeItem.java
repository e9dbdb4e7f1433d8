package com.allenia.goldswands.items;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;

/**
 * The Refined Manaite Axe: Refined Manaite tier, 5 bonus attack damage, -3.0 attack speed.
 */
public class RefinedManaiteAxeItem extends AxeItem {

    public RefinedManaiteAxeItem() {
        super(RefinedManaiteTier.INSTANCE, 5.0f, -3.0f, new Item.Properties());
    }
}
