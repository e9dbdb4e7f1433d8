/*
 * Pages are recognised by type, with instanceof PillagerSpellPageItem, rather than by registry id.
 * matches walks every slot once, keeping the first tome and page and rejecting any duplicate or
 * other item, and then defers to PillagerTomeItem.canLearnMore and hasLearned. assemble rescans
 * without those checks and returns PillagerTomeItem.withSpellAdded, so it depends on matches
 * having passed.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.PillagerSpellPageItem;
import com.allenia.goldswands.items.PillagerTomeItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Crafting recipe: Pillager Spell Page + Pillager Tome → tome learns that page's spell.
 * One page per craft.
 */
public class PillagerTomeLearningRecipe extends CustomRecipe {

    public PillagerTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    @Override
    public boolean matches(CraftingContainer container, Level l) {
        // ItemStack.f_41583_ serves as the not-found marker; the duplicate checks below compare
        // against it.
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof PillagerTomeItem) {
                if (!tome.m_41619_()) return false;  // second tome → reject
                tome = s;
            } else if (s.m_41720_() instanceof PillagerSpellPageItem) {
                if (!page.m_41619_()) return false;  // second page → reject
                page = s;
            } else {
                return false;                        // any other item → reject
            }
        }
        // Both a tome and a page are required
        if (tome.m_41619_() || page.m_41619_()) return false;
        // The tome must have room for another spell and not know this one yet
        if (!PillagerTomeItem.canLearnMore(tome)) return false;
        // A tome that already knows this page's spell fails here even when it still has room, so
        // the grid never shows a result for it.
        return !PillagerTomeItem.hasLearned(tome, page.m_41720_());
    }

    @Override
    // Finds the tome and page and returns the tome with the page's spell added; empty if either is missing.
    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            // In this loop, with several tomes or pages the last one in slot order would be used;
            // that is acceptable only because matches allows exactly one of each.
            if (s.m_41720_() instanceof PillagerTomeItem) tome = s;
            else if (s.m_41720_() instanceof PillagerSpellPageItem) page = s;
        }
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return PillagerTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    @Override
    public boolean m_8004_(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.PILLAGER_TOME_LEARNING.get();
    }
}
