/*
 * Subclasses ProtectionEnchantment and forwards rarity, type and slots; m_6586_ returns 5 and
 * m_6592_ false, while compatibility is left entirely to the parent, which receives the same type.
 */
package com.allenia.goldswands.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.ProtectionEnchantment;

public class ExtendedProtectionEnchantment extends ProtectionEnchantment {
    public ExtendedProtectionEnchantment(Rarity rarity, ProtectionEnchantment.Type type, EquipmentSlot... slots) {
        super(rarity, type, slots);
    }

    @Override
    public int m_6586_() {
        return 5;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }
}
