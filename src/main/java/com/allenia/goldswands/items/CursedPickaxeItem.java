package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;

/**
 * The Cursed Steel Pickaxe: Cursed Steel tier, 1 bonus attack damage,
 * -2.8 attack speed.
 */
public class CursedPickaxeItem extends PickaxeItem {

    public CursedPickaxeItem() {
        super(CursedToolTier.INSTANCE, 1, -2.8f,
                new Item.Properties().m_41486_());
    }
}
