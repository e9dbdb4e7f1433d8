package com.allenia.goldswands.items;

import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;

/**
 * The Cursed Steel Hoe: Cursed Steel tier, -4 attack damage modifier,
 * 0.0 attack speed modifier.
 */
public class CursedHoeItem extends HoeItem {

    public CursedHoeItem() {
        super(CursedToolTier.INSTANCE, -4, 0.0f,
                new Item.Properties().m_41486_());
    }
}
