/*
 * Creates a DeferredRegister for recipe types under the "goldswands" namespace; this class adds no
 * entries to it, and register(eventBus) only binds it to the mod bus.
 */
package com.allenia.goldswands.recipes;

import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registry for all custom recipe types used in the mod.
 */
public class ModRecipeTypes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "goldswands");

    /**
     * Register all recipe types to the mod event bus.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
    }
}
