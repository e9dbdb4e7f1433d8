/*
 * Matches a grid with exactly one SoulTomeItem and one SoulSpellPageItem and no other items, and
 * produces the tome with that page's spell added. matches scans all slots with strict one-of-each
 * rules, then checks room through the shared ElementalForeignSpells.canLearnMore and duplicates
 * through SoulTomeItem.hasLearned. assemble finds the same two stacks again and passes them to
 * SoulTomeItem.withSpellAdded; the overrides cast the generic Container so the game's calls reach
 * these methods.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ElementalForeignSpells;
import com.allenia.goldswands.items.SoulSpellPageItem;
import com.allenia.goldswands.items.SoulTomeItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Apply one Soul Spell Page to one Soul Tome to add that spell. */
public class SoulTomeLearningRecipe extends CustomRecipe {

    public SoulTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Empty slots are skipped, so the two items may sit anywhere in the grid.
            if (stack.m_41619_()) continue;
            if (stack.m_41720_() instanceof SoulTomeItem) {
                if (!tome.m_41619_()) return false;
                tome = stack;
            } else if (stack.m_41720_() instanceof SoulSpellPageItem) {
                if (!page.m_41619_()) return false;
                page = stack;
            } else {
                // Any other item, even a tome or page of another element, fails the whole match.
                return false;
            }
        }

        if (tome.m_41619_() || page.m_41619_()) return false;
        // Capacity is judged by the shared elemental helper rather than by SoulTomeItem itself.
        if (!ElementalForeignSpells.canLearnMore(tome)) return false;
        return !SoulTomeItem.hasLearned(tome, page.m_41720_());
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41720_() instanceof SoulTomeItem) tome = stack;
            else if (stack.m_41720_() instanceof SoulSpellPageItem) page = stack;
        }
        // Returns f_41583_ if either stack is missing, so withSpellAdded always receives both.
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return SoulTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    /**
     * Two slots is the least that can hold a tome and a page.
     */
    @Override public boolean m_8004_(int width, int height) { return width * height >= 2; }
    @Override public RecipeSerializer<?> m_7707_() { return ModRecipeSerializers.SOUL_TOME_LEARNING.get(); }
    @Override public ItemStack m_5874_(Container c, RegistryAccess r) { return assemble((CraftingContainer) c, r); }
    @Override public boolean m_5818_(Container c, Level l) { return matches((CraftingContainer) c, l); }
}
