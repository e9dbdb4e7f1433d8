/*
 * Holds one two-input recipe: one Ingredient is tested against container index 0 and another
 * against index 1, alongside a result stack and a cooking time. ManaForgeRecipeSerializer builds
 * instances from JSON or a network buffer, and reads the getters back when writing one. The
 * overridden methods report the match, the result, the id, the serializer and the recipe type.
 */
package com.allenia.goldswands.recipes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

public class ManaForgeRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final Ingredient top;
    private final Ingredient bottom;
    private final ItemStack result;
    /**
     * Comes from the JSON or the buffer, and ManaForgeRecipeSerializer supplies 200 when the JSON
     * has no cookingtime.
     */
    private final int cookingTime;

    public ManaForgeRecipe(ResourceLocation id, Ingredient top, Ingredient bottom, ItemStack result, int cookingTime) {
        this.id = id;
        this.top = top;
        this.bottom = bottom;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    public int getCookingTime() { return cookingTime; }

    public Ingredient getTop() { return top; }
    public Ingredient getBottom() { return bottom; }

    @Override
    public boolean m_5818_(Container container, Level level) {
        // Both tests must pass, so putting the inputs at the opposite indices matches only if each
        // ingredient also accepts the other item.
        return top.test(container.m_8020_(0)) && bottom.test(container.m_8020_(1));
    }

    @Override
    public ItemStack m_5874_(Container container, net.minecraft.core.RegistryAccess registryAccess) {
        // Hands back result.m_41777_() rather than the field itself, while m_8043_ below returns
        // the field directly.
        return result.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return true;
    }

    @Override
    public ItemStack m_8043_(net.minecraft.core.RegistryAccess registryAccess) {
        return result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public net.minecraft.world.item.crafting.RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.MANA_FORGING.get();
    }

    @Override
    public net.minecraft.world.item.crafting.RecipeType<?> m_6671_() {
        return ModRecipeTypes.MANA_FORGING.get();
    }
}
