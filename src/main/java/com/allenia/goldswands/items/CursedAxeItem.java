package com.allenia.goldswands.items;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;

/**
 * The Cursed Steel Axe: Cursed Steel tier, 5 bonus attack damage,
 * -3.0 attack speed.
 */
public class CursedAxeItem extends AxeItem {

    public CursedAxeItem() {
        super(CursedToolTier.INSTANCE, 5.0f, -3.0f,
                new Item.Properties().m_41486_());
    }
}
