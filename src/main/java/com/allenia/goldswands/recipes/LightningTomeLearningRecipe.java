/*
 * Recognises a grid of exactly one LightningTomeItem stack and one LightningSpellPageItem stack,
 * with nothing else, and returns the tome with that page's spell added. All checks happen in
 * matches: the pairing, the ElementalForeignSpells.canLearnMore limit and
 * LightningTomeItem.hasLearned. assemble only finds the two stacks and passes them to
 * LightningTomeItem.withSpellAdded.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ElementalForeignSpells;
import com.allenia.goldswands.items.LightningSpellPageItem;
import com.allenia.goldswands.items.LightningTomeItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shapeless recipe: a lightning tome plus one lightning spell page teaches the tome that page's spell.
 */
public class LightningTomeLearningRecipe extends CustomRecipe {

    public LightningTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;

            // Each kind may appear once. A duplicate tome or page, or any third kind of item,
            // returns false at once.
            if (stack.m_41720_() instanceof LightningTomeItem) {
                if (!tome.m_41619_()) {
                    return false;
                }
                tome = stack;
            } else if (stack.m_41720_() instanceof LightningSpellPageItem) {
                if (!page.m_41619_()) {
                    return false;
                }
                page = stack;
            } else {
                return false;
            }
        }

        // A grid holding only a tome or only a page fails here.
        if (tome.m_41619_() || page.m_41619_()) return false;

        if (!ElementalForeignSpells.canLearnMore(tome)) return false;
        // This rejects a page whose spell is already learned, so crafting cannot repeat a spell on
        // the tome.
        return !LightningTomeItem.hasLearned(tome, page.m_41720_());
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Slots for which m_41619_ holds are not skipped and the last match wins. This relies
            // on matches having already limited the grid to one tome and one page.
            if (stack.m_41720_() instanceof LightningTomeItem) {
                tome = stack;
            } else if (stack.m_41720_() instanceof LightningSpellPageItem) {
                page = stack;
            }
        }

        // This returns ItemStack.f_41583_ if either stack was not found.
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return LightningTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // At least two slots are needed. A 1x2 grid passes and a 1x1 grid fails.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.LIGHTNING_TOME_LEARNING.get();
    }
}
