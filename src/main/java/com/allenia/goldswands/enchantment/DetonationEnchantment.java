/*
 * Declares the Detonation enchantment: a rare enchantment for either hand on any weapon in
 * ANY_WEAPON, with a maximum of three levels. Its cost curve and explosionPower give
 * DetonationEvents the blast strength for each level.
 */
package com.allenia.goldswands.enchantment;

import com.allenia.goldswands.items.SpearItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Detonation: mobs killed by a heavy enough hit explode (see
 * DetonationEvents). Levels 1-3, explosion power 2/3/4.
 */
public class DetonationEnchantment extends Enchantment {
	// swords, axes, tridents, bows/crossbows and spears
	public static final EnchantmentCategory ANY_WEAPON = EnchantmentCategory.create(
			"goldswands_any_weapon",
			item -> item instanceof SwordItem
					|| item instanceof AxeItem
					|| item instanceof TridentItem
					|| item instanceof ProjectileWeaponItem
					|| item instanceof SpearItem);

	public DetonationEnchantment() {
		super(Rarity.RARE, ANY_WEAPON,
				new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
	}

	@Override
	public int m_6586_() {
		return 3;
	}

	@Override
	public int m_6183_(int level) {
		// Minimum enchanting cost rises by 9 per level: 15, 24 and 33 for levels 1 to 3.
		return 15 + (level - 1) * 9;
	}

	@Override
	public int m_6175_(int level) {
		// Each level's window is 50 wide above its minimum, so the maximums are 65, 74 and 83.
		return this.m_6183_(level) + 50;
	}

	/**
	 * Level plus one, so levels 1 to 3 give power 2, 3 and 4.
	 */
	public static float explosionPower(int level) {
		return 1f + (float) level;
	}
}
