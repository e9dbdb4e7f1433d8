/*
 * Teaches a TomeOfFalseRealmsItem a spell from a single page stack. A page is either a
 * FalseRealmSpellPageItem or any item whose registry key TomeOfFalseRealmsItem.isEligibleKey
 * accepts. matches demands exactly one tome and one page with nothing else. It then asks
 * TomeOfFalseRealmsItem itself for both the capacity limit and the already-learned check, rather
 * than ElementalForeignSpells as the elemental tome recipes do. assemble finds the stacks again
 * and delegates to TomeOfFalseRealmsItem.withSpellAdded.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.FalseRealmSpellPageItem;
import com.allenia.goldswands.items.TomeOfFalseRealmsItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike other tomes' learning recipes this does not rely only on a "PageItem instanceof"
 * check: any item whose registry key {@link TomeOfFalseRealmsItem#isEligibleKey} accepts
 * also counts as a page.
 */
public class FalseRealmTomeLearningRecipe extends CustomRecipe {

    public FalseRealmTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * The instanceof test runs first, so a FalseRealmSpellPageItem is accepted without a registry
     * lookup. Any other item with no registry key is refused.
     */
    private static boolean isEligiblePage(Item item) {
        if (item instanceof FalseRealmSpellPageItem) {
            return true;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key != null && TomeOfFalseRealmsItem.isEligibleKey(key.toString());
    }

    public boolean matches(CraftingContainer container, Level level) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;

            // The tome test runs before the page test, so a TomeOfFalseRealmsItem always counts as
            // the tome, even if its registry key would also pass isEligibleKey.
            if (stack.m_41720_() instanceof TomeOfFalseRealmsItem) {
                if (!tome.m_41619_()) {
                    return false;
                }
                tome = stack;
            } else if (isEligiblePage(stack.m_41720_())) {
                if (!page.m_41619_()) {
                    return false;
                }
                page = stack;
            } else {
                // Any stack that is neither a tome nor an eligible page rejects the grid.
                return false;
            }
        }

        if (tome.m_41619_() || page.m_41619_()) return false;

        if (!TomeOfFalseRealmsItem.canLearnMore(tome)) return false;
        // The already-learned check is given the page's item, so it covers both real page items
        // and key-eligible items.
        return !TomeOfFalseRealmsItem.hasLearned(tome, page.m_41720_());
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // The last tome and page found win, and slots for which m_41619_ holds are not
            // skipped. This is only sound because matches has already allowed exactly one of each.
            if (stack.m_41720_() instanceof TomeOfFalseRealmsItem) {
                tome = stack;
            } else if (isEligiblePage(stack.m_41720_())) {
                page = stack;
            }
        }

        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return TomeOfFalseRealmsItem.withSpellAdded(tome, page.m_41720_());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Two slots are the minimum for a tome and a page. A 1x2 grid passes and a 1x1 grid fails.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.FALSE_REALM_TOME_LEARNING.get();
    }
}
