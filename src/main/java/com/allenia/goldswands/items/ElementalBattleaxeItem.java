package com.allenia.goldswands.items;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Elemental Battleaxe.
 *
 * <p>An axe built on {@link ElementalBattleaxeTier}. Its passives are handled in
 * {@link ElementalBattleaxeEvents}:</p>
 * <ul>
 *   <li><b>Mana critical hit</b> — a critical swing spends mana as damage; a short post-crit
 *       cooldown limits spam and the crit costs extra durability.</li>
 *   <li><b>Eternal Burn</b> — hit targets keep burning and take periodic damage until cured.</li>
 *   <li><b>Fire healing</b> — 25 % of fire damage the wielder takes is returned as healing.</li>
 * </ul>
 *
 * <p>While held it grants <b>Strength</b>, <b>Haste</b> while in water, and a small chance to be
 * struck by lightning in a thunderstorm.</p>
 */
public class ElementalBattleaxeItem extends AxeItem {

    public ElementalBattleaxeItem() {
        super(ElementalBattleaxeTier.INSTANCE, 5.0f, -3.0f, new Item.Properties());
    }

    /**
     * Rejects digger enchantments, accepts weapon enchantments, and otherwise defers to the
     * enchantment category.
     */
    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        var category = enchantment.f_44672_;
        if (category == EnchantmentCategory.DIGGER) return false;
        if (category == EnchantmentCategory.WEAPON) return true;
        return category.m_7454_(this);
    }
}
