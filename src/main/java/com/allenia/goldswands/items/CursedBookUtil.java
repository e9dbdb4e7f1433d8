/*
 * Static helpers for testing a stack for a given curse enchantment. has does the lookup, and the
 * two named wrappers fix which curse enchantment it checks for.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Shared checks for the vanilla curse enchantments
 * ({@code Enchantments.BINDING_CURSE} / {@code VANISHING_CURSE}) on a stack.
 */
public final class CursedBookUtil {
    private CursedBookUtil() {}

    public static boolean has(ItemStack stack, Enchantment curse) {
        // An empty stack returns false before its enchantments are read. Any level of the curse
        // counts, since only the key is tested.
        return !stack.m_41619_() && EnchantmentHelper.m_44831_(stack).containsKey(curse);
    }

    /** Curse of Binding. */
    public static boolean isBound(ItemStack stack) {
        return has(stack, Enchantments.f_44975_); // BINDING_CURSE
    }

    /** Curse of Vanishing — destroyed on death instead of dropped. */
    public static boolean isVanishing(ItemStack stack) {
        return has(stack, Enchantments.f_44963_); // VANISHING_CURSE
    }
}
