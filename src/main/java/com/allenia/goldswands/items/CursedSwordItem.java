package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

/**
 * The Cursed Sword: Cursed Sword tier, 3 bonus attack damage, -2.4 attack speed. Its hit effects
 * live in CursedSwordEvents.
 */
public class CursedSwordItem extends SwordItem {

    public CursedSwordItem() {
        super(CursedSwordTier.INSTANCE, 3, -2.4f, new Item.Properties().m_41486_());
    }
}
