/*
 * Recognises a grid of exactly one FireTomeItem stack and one FireSpellPageItem stack, with
 * nothing else, and produces the tome with that page's spell added. matches checks the shared
 * ElementalForeignSpells.canLearnMore limit and FireTomeItem.hasLearned. assemble trusts that
 * validation and only passes the two stacks to FireTomeItem.withSpellAdded.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ElementalForeignSpells;
import com.allenia.goldswands.items.FireSpellPageItem;
import com.allenia.goldswands.items.FireTomeItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shapeless recipe: a fire tome plus one fire spell page teaches the tome that page's spell.
 */
public class FireTomeLearningRecipe extends CustomRecipe {

    public FireTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;

            // Finding a second tome or a second page fails the grid immediately, as does any
            // unrelated item in the else branch below.
            if (stack.m_41720_() instanceof FireTomeItem) {
                if (!tome.m_41619_()) {
                    return false;
                }
                tome = stack;
            } else if (stack.m_41720_() instanceof FireSpellPageItem) {
                if (!page.m_41619_()) {
                    return false;
                }
                page = stack;
            } else {
                return false;
            }
        }

        // Both stacks are required, so a grid holding only a page or only a tome does not match.
        if (tome.m_41619_() || page.m_41619_()) return false;

        // The capacity limit is checked before the duplicate check. A full tome fails whether or
        // not the spell is new to it.
        if (!ElementalForeignSpells.canLearnMore(tome)) return false;
        return !FireTomeItem.hasLearned(tome, page.m_41720_());
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Slots for which m_41619_ holds are not skipped and later finds overwrite earlier
            // ones. This is only correct after matches has guaranteed exactly one tome and one
            // page.
            if (stack.m_41720_() instanceof FireTomeItem) {
                tome = stack;
            } else if (stack.m_41720_() instanceof FireSpellPageItem) {
                page = stack;
            }
        }

        // This returns ItemStack.f_41583_ when either stack is missing.
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return FireTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // The area must be at least 2. A 1x2 grid holds both stacks, while a 1x1 grid fails.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.FIRE_TOME_LEARNING.get();
    }
}
