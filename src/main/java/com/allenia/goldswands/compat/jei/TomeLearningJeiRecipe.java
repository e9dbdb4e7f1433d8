package com.allenia.goldswands.compat.jei;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A tome and a page it can learn from; crafting the two together teaches the tome the page. */
public record TomeLearningJeiRecipe(ItemStack tome, ItemStack page) {

    public static TomeLearningJeiRecipe of(Item tome, Item page) {
        return new TomeLearningJeiRecipe(new ItemStack(tome), new ItemStack(page));
    }
}
