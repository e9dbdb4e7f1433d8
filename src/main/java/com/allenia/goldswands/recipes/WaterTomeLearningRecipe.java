/*
 * Matches a grid with exactly one WaterTomeItem and one WaterSpellPageItem and no other items, and
 * produces the tome with that page's spell added. matches scans every slot with strict one-of-each
 * rules, checks room through the shared ElementalForeignSpells.canLearnMore, and refuses pages
 * WaterTomeItem.hasLearned reports as known. assemble finds the same pair again and returns
 * WaterTomeItem.withSpellAdded, while the overrides cast the generic Container so the game's calls
 * reach these methods.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ElementalForeignSpells;
import com.allenia.goldswands.items.WaterSpellPageItem;
import com.allenia.goldswands.items.WaterTomeItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Apply one Water Spell Page to one Water Tome to add that spell. */
public class WaterTomeLearningRecipe extends CustomRecipe {

    public WaterTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        // Starting from f_41583_ lets the later m_41619_ tests tell whether each ingredient turned
        // up.
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_41720_() instanceof WaterTomeItem) {
                if (!tome.m_41619_()) return false;
                tome = stack;
            } else if (stack.m_41720_() instanceof WaterSpellPageItem) {
                // A second page fails the match, so only one spell can be learned per craft.
                if (!page.m_41619_()) return false;
                page = stack;
            } else {
                return false;
            }
        }

        // Both ingredients must be present; an empty grid ends here with false.
        if (tome.m_41619_() || page.m_41619_()) return false;
        if (!ElementalForeignSpells.canLearnMore(tome)) return false;
        // A page already learned is refused, so no spell appears twice on the tome.
        return !WaterTomeItem.hasLearned(tome, page.m_41720_());
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // No duplicate checks here; this relies on matches having passed for the same grid.
            if (stack.m_41720_() instanceof WaterTomeItem) tome = stack;
            else if (stack.m_41720_() instanceof WaterSpellPageItem) page = stack;
        }
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return WaterTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    /**
     * Grids with fewer than two slots cannot hold both ingredients.
     */
    @Override public boolean m_8004_(int width, int height) { return width * height >= 2; }
    @Override public RecipeSerializer<?> m_7707_() { return ModRecipeSerializers.WATER_TOME_LEARNING.get(); }
    @Override public ItemStack m_5874_(Container c, RegistryAccess r) { return assemble((CraftingContainer) c, r); }
    @Override public boolean m_5818_(Container c, Level l) { return matches((CraftingContainer) c, l); }
}
