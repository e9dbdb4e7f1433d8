package com.allenia.goldswands.items;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;

/**
 * The Manaite Axe: Manaite tier, 5 bonus attack damage, -3.0 attack speed.
 */
public class ManaiteAxeItem extends AxeItem {

    public ManaiteAxeItem() {
        super(ManaiteTier.INSTANCE, 5.0f, -3.0f, new Item.Properties());
    }
}
