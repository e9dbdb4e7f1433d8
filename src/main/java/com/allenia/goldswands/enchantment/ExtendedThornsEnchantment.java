/*
 * Subclasses ThornsEnchantment with m_6586_ fixed at 5, m_6592_ at false, an extra exclusion of
 * Enchantments.f_44972_, and its own m_7675_. That override looks up an equipped stack carrying
 * this enchantment and rolls using the wearer's m_217043_() value. On success it applies m_6469_
 * to the attacker, with an amount from the level, and m_41622_ to the stack it found.
 */
package com.allenia.goldswands.enchantment;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ThornsEnchantment;

public class ExtendedThornsEnchantment extends ThornsEnchantment {
    public ExtendedThornsEnchantment(Rarity rarity, EquipmentSlot... slots) {
        super(rarity, slots);
    }

    @Override
    public int m_6586_() {
        return 5;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        return super.m_5975_(other) && other != Enchantments.f_44972_;
    }

    @Override
    public void m_7675_(LivingEntity wearer, Entity attacker, int level) {
        // Passing this, not the parent's instance, makes the lookup search for stacks with this
        // enchantment; a null result is handled below, and the lookup runs even when the roll
        // fails.
        Map.Entry<EquipmentSlot, ItemStack> thornsItem = EnchantmentHelper.m_44906_(this, wearer);
        // Only a passing roll does anything; on a failed roll neither the attacker nor the stack
        // is touched.
        if (ThornsEnchantment.m_220316_(level, wearer.m_217043_())) {
            if (attacker != null) {
                // A null attacker skips this call but still lets the stack receive m_41622_ below.
                attacker.m_6469_(
                        wearer.m_269291_().m_269374_(wearer),
                        ThornsEnchantment.m_220319_(level, wearer.m_217043_())
                );
            }

            if (thornsItem != null) {
                // The callback hands the entry's key to m_21166_ on the wearer, so it reports the
                // slot the stack was found in.
                thornsItem.getValue().m_41622_(2, wearer, e -> e.m_21166_(thornsItem.getKey()));
            }
        }
    }
}
