package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

/**
 * The Hellforged warblade: a fire-resistant sword of the Hellforged tier,
 * with +3 attack damage and an attack speed modifier of -2.4.
 */
public class HellforgedWarbladeItem extends SwordItem {

    public HellforgedWarbladeItem() {
        super(HellforgedTier.INSTANCE, 3, -2.4f, new Item.Properties().m_41486_());
    }
}
