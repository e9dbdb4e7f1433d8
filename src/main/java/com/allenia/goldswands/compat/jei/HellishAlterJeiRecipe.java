/*
 * Holds one JEI display entry: the input stacks, one output stack and an optional extra tooltip
 * line. Both HellishAlterCategory and ShimmerCategory read it. The factories wrap plain Items into
 * single stacks or take the given stacks as they are.
 */
package com.allenia.goldswands.compat.jei;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public record HellishAlterJeiRecipe(List<ItemStack> inputs, ItemStack output, @Nullable Component extraTooltip) {

    /**
     * The null tooltip tells the categories to skip the tooltip callback.
     */
    public static HellishAlterJeiRecipe of(Item input, Item output) {
        return new HellishAlterJeiRecipe(List.of(new ItemStack(input)), new ItemStack(output), null);
    }

    public static HellishAlterJeiRecipe of(Item input, Item output, Component extraTooltip) {
        return new HellishAlterJeiRecipe(List.of(new ItemStack(input)), new ItemStack(output), extraTooltip);
    }

    /** Exact ItemStack input and output. */
    public static HellishAlterJeiRecipe of(ItemStack input, ItemStack output, Component extraTooltip) {
        // List.of throws NullPointerException for a null input, so a missing stack fails here
        // rather than at layout time.
        return new HellishAlterJeiRecipe(List.of(input), output, extraTooltip);
    }

    /**
     * The inputs list is stored by reference. The categories place its entries in list order,
     * three per column.
     */
    public static HellishAlterJeiRecipe multi(List<ItemStack> inputs, Item output, Component extraTooltip) {
        return new HellishAlterJeiRecipe(inputs, new ItemStack(output), extraTooltip);
    }

    /** Multi-input with an exact output ItemStack. */
    public static HellishAlterJeiRecipe multi(List<ItemStack> inputs, ItemStack output, Component extraTooltip) {
        return new HellishAlterJeiRecipe(inputs, output, extraTooltip);
    }

    @Override
    public @Nullable Component extraTooltip() {
        return extraTooltip;
    }
}
