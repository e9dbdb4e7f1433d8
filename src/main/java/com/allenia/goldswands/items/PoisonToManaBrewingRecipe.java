/*
 * Forge brewing recipe that turns a bottle holding one of three poison potions into a fresh mana
 * potion when Manaite is the ingredient.
 */
package com.allenia.goldswands.items;

import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.common.brewing.IBrewingRecipe;

/**
 * Transmutation: Manaite brewed into a poison potion (any strength or duration)
 * turns it into a mana potion.
 */
public class PoisonToManaBrewingRecipe implements IBrewingRecipe {

    /**
     * Potion types accepted as poison. isInput compares the bottle's potion against this set, so
     * other potions on the same item are rejected.
     */
    private static final Set<Potion> POISONS = Set.of(
            Potions.f_43584_, Potions.f_43585_, Potions.f_43586_);

    @Override
    public boolean isInput(ItemStack input) {
        return input.m_150930_(Items.f_42589_) && POISONS.contains(PotionUtils.m_43579_(input));
    }

    @Override
    public boolean isIngredient(ItemStack ingredient) {
        return ingredient.m_150930_(ModItems.MANAITE.get());
    }

    @Override
    public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        // Both checks are repeated here because this can be called with any pair; any other pair
        // gets the empty stack, which means no result.
        if (isInput(input) && isIngredient(ingredient)) {
            // A fresh item carries none of the poison's effects — only mana's.
            return new ItemStack(ModItems.MANA_POTION.get());
        }
        return ItemStack.f_41583_;
    }
}
