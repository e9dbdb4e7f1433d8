/*
 * Elytra-type wearable item with a maximum durability of 30.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;

public class ButterflyWingsItem extends ElytraItem {

	public ButterflyWingsItem() {
		super(new Item.Properties().m_41503_(30));
	}
}
