/*
 * The same learning recipe as the gambler one, for HermitTomeItem. It accepts one tome and one
 * page whose registry key string passes HermitTomeItem.isEligibleKey, and any other item in the
 * grid rejects it. matches also needs canLearnMore to be true and the page not to be learned yet.
 * assemble finds the two stacks again and delegates the result to HermitTomeItem.withSpellAdded.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.HermitTomeItem;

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

public class HermitTomeLearningRecipe extends CustomRecipe {
    public HermitTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * The key is compared as a string such as "namespace:path"; if the item has no registry key
     * the lookup returns null and the item is not a page.
     */
    private static boolean isEligiblePage(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key != null && HermitTomeItem.isEligibleKey(key.toString());
    }

    @Override
    public boolean matches(CraftingContainer container, Level level) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) {
                if (stack.m_41720_() instanceof HermitTomeItem) {
                    // Duplicate tomes or duplicate pages end the match at once, which keeps
                    // assemble's last-wins scan unambiguous.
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
                    // Any item that is neither a HermitTomeItem nor an eligible page rules the
                    // grid out.
                    return false;
                }
            }
        }

        if (tome.m_41619_() || page.m_41619_()) {
            return false;
        }

        // A full tome cannot take another spell, even from a new page.
        if (!HermitTomeItem.canLearnMore(tome)) {
            return false;
        }

        return !HermitTomeItem.hasLearned(tome, page.m_41720_());
    }

    @Override
    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Stacks for which m_41619_ is true are not skipped here; the last stack of each kind
            // wins, which only matters for grids matches would refuse.
            if (stack.m_41720_() instanceof HermitTomeItem) {
                tome = stack;
            } else if (isEligiblePage(stack.m_41720_())) {
                page = stack;
            }
        }

        // This returns ItemStack.f_41583_ when either role is missing, instead of calling
        // withSpellAdded.
        if (tome.m_41619_() || page.m_41619_()) {
            return ItemStack.f_41583_;
        }

        return HermitTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Two items need at least two cells; for example 1x2 gives 2 and passes.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.HERMIT_TOME_LEARNING.get();
    }
}
