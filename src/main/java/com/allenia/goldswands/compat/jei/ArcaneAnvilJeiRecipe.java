/*
 * Immutable data for one arcane anvil entry in the JEI category: two inputs, the result, its mana
 * cost and an optional extra tooltip line. Each factory builds single-item stacks from Items.
 */
package com.allenia.goldswands.compat.jei;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public record ArcaneAnvilJeiRecipe(
        ItemStack inputA,
        ItemStack inputB,
        ItemStack output,
        int manaCost,
        @Nullable Component extraTooltip
) {

    /**
     * Merging two copies of a tome yields the same tome, so one item fills all three slots.
     */
    public static ArcaneAnvilJeiRecipe tomeCombine(Item tome, int manaCost, Component extraTooltip) {
        return new ArcaneAnvilJeiRecipe(
                new ItemStack(tome),
                new ItemStack(tome),
                new ItemStack(tome),
                manaCost,
                extraTooltip);
    }

    /**
     * The element tome is both input A and the output; the apprentice tome sits in slot B.
     */
    public static ArcaneAnvilJeiRecipe apprenticeDrain(Item elementTome, Item apprenticeTome, int manaCost, Component extraTooltip) {
        return new ArcaneAnvilJeiRecipe(
                new ItemStack(elementTome),
                new ItemStack(apprenticeTome),
                new ItemStack(elementTome),
                manaCost,
                extraTooltip);
    }

    /**
     * Passes null as extraTooltip, which the category then skips.
     */
    public static ArcaneAnvilJeiRecipe fixed(Item inputA, Item inputB, Item output, int manaCost) {
        return new ArcaneAnvilJeiRecipe(
                new ItemStack(inputA),
                new ItemStack(inputB),
                new ItemStack(output),
                manaCost,
                null);
    }
}
