/*
 * Extends vanilla Aqua Affinity to three levels, makes it obtainable outside treasure-only
 * sources, and keeps it off items that already carry the vanilla enchantment.
 */
package com.allenia.goldswands.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.WaterWorkerEnchantment;

/**
 * Aqua Affinity with a maximum level of 3.
 */
public class ExtendedWaterWorkerEnchantment extends WaterWorkerEnchantment {
	public ExtendedWaterWorkerEnchantment(Enchantment.Rarity rarity, EquipmentSlot... slots) {
		super(rarity, slots);
	}

	@Override
	public int m_6586_() {
		// Levels 2 and 3 are what unlock the climbing and water mining bonuses in
		// AquaAffinityClimbEvents.
		return 3;
	}

	// not treasure-only
	@Override
	public boolean m_6592_() {
		return false;
	}

	@Override
	protected boolean m_5975_(Enchantment other) {
		// Keeps the parent's compatibility rules and also rejects the vanilla Aqua Affinity, so
		// the two can't be on the same item.
		return super.m_5975_(other) && other != Enchantments.f_44971_;
	}
}
