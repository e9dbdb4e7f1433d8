package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShovelItem;

/**
 * The Cursed Steel Shovel: Cursed Steel tier, 1.5 bonus attack damage,
 * -3.0 attack speed.
 */
public class CursedShovelItem extends ShovelItem {

    public CursedShovelItem() {
        super(CursedToolTier.INSTANCE, 1.5f, -3.0f,
                new Item.Properties().m_41486_());
    }
}
