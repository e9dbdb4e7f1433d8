/*
 * Recognises a crafting grid that holds exactly one EarthTomeItem stack, exactly one
 * EarthSpellPageItem stack and nothing else, and yields the tome with the page's spell added.
 * matches does all the validation, including the ElementalForeignSpells.canLearnMore limit and the
 * EarthTomeItem.hasLearned duplicate check. assemble only finds the two stacks again and hands
 * them to EarthTomeItem.withSpellAdded, so it relies on matches having accepted the grid first.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.EarthSpellPageItem;
import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.ElementalForeignSpells;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shapeless recipe: an earth tome plus one earth spell page teaches the tome that page's spell.
 */
public class EarthTomeLearningRecipe extends CustomRecipe {

    public EarthTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;

            // A second tome, a second page or any other item rejects the whole grid straight away,
            // so stray items cannot be crafted along with the tome and page.
            if (stack.m_41720_() instanceof EarthTomeItem) {
                if (!tome.m_41619_()) {
                    return false;
                }
                tome = stack;
            } else if (stack.m_41720_() instanceof EarthSpellPageItem) {
                if (!page.m_41619_()) {
                    return false;
                }
                page = stack;
            } else {
                return false;
            }
        }

        // A grid with only one half of the pair, such as a lone tome, fails here.
        if (tome.m_41619_() || page.m_41619_()) return false;

        if (!ElementalForeignSpells.canLearnMore(tome)) return false;
        // A page whose spell the tome already holds does not match, so this recipe never adds the
        // same spell twice.
        return !EarthTomeItem.hasLearned(tome, page.m_41720_());
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // This loop neither skips slots for which m_41619_ holds nor rejects duplicates, and
            // the last tome and page seen win. That is only right because matches has already
            // allowed exactly one of each.
            if (stack.m_41720_() instanceof EarthTomeItem) {
                tome = stack;
            } else if (stack.m_41720_() instanceof EarthSpellPageItem) {
                page = stack;
            }
        }

        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return EarthTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // The grid needs at least two slots, one for the tome and one for the page. A 1x2 grid
        // gives 2 and passes, while a 1x1 grid gives 1 and fails.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.EARTH_TOME_LEARNING.get();
    }
}
