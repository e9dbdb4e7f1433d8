/*
 * Defines the Soul Slicer as a netherite-tier sword with an attack bonus of 3 and a speed modifier
 * of -2.3.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public class SoulSlicerItem extends SwordItem {
    public SoulSlicerItem() {
        super(Tiers.NETHERITE, 3, -2.3f, new Item.Properties().m_41486_());
    }
}
