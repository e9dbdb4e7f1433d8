package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

/**
 * The Amethyst Dagger: a quick blade of the Amethyst Dagger tier, 2 bonus attack damage, -1.6
 * attack speed. Its hit effect lives in AmethystDaggerEvents.
 */
public class AmethystDaggerItem extends SwordItem {

    public AmethystDaggerItem() {
        super(AmethystDaggerTier.INSTANCE, 2, -1.6f, new Item.Properties());
    }
}
