/*
 * Mixin accessor interface with one getter per private Ingredient field. No setters are declared,
 * so a recipe cannot be changed through it.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a {@link SmithingTransformRecipe}'s template, base and addition ingredients.
 */
@Mixin(SmithingTransformRecipe.class)
public interface SmithingTransformRecipeAccessor {
    @Accessor("template")
    Ingredient goldswands$getTemplate();

    @Accessor("base")
    Ingredient goldswands$getBase();

    @Accessor("addition")
    Ingredient goldswands$getAddition();
}
