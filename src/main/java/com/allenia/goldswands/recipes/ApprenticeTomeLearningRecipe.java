/*
 * Recognises a crafting grid that holds exactly one Apprentice Tome and one page whose registry id
 * is listed in ApprenticeTomeItem.ELIGIBLE_KEYS, and produces the tome with that page's spell
 * added. matches enforces this shape and the tome's learning limits. assemble relies on that check
 * and only finds the two stacks again.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ApprenticeTomeItem;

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
 * Custom shapeless recipe for pairing an Apprentice Tome with one of the
 * spell pages it's eligible to learn. Mirrors {@link AcidTomeLearningRecipe}:
 * all the tome-state checking happens inside {@link #matches} / {@link #assemble}.
 */
public class ApprenticeTomeLearningRecipe extends CustomRecipe {

    public ApprenticeTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * An item without a registry key is never eligible.
     */
    private static boolean isEligiblePage(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key != null && ApprenticeTomeItem.ELIGIBLE_KEYS.contains(key.toString());
    }

    @Override
    public boolean matches(CraftingContainer container, Level level) {
        // Both start as ItemStack.f_41583_, and m_41619_ on them shows whether a slot has already
        // been filled, so a second tome or a second page rejects the grid.
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof ApprenticeTomeItem) {
                if (!tome.m_41619_()) return false;
                tome = s;
            } else if (isEligiblePage(s.m_41720_())) {
                if (!page.m_41619_()) return false;
                page = s;
            } else {
                // Any other item that is not skipped rejects the whole grid, so extra ingredients
                // never match.
                return false;
            }
        }
        if (tome.m_41619_() || page.m_41619_()) return false;
        // Even a valid pair fails when the tome cannot learn more or already knows this page's
        // spell.
        if (!ApprenticeTomeItem.canLearnMore(tome)) return false;
        return !ApprenticeTomeItem.hasLearned(tome, page.m_41720_());
    }

    @Override
    public ItemStack assemble(CraftingContainer container, RegistryAccess regs) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            // Unlike matches, nothing is rejected here: the last tome and the last page found are
            // used, which is only correct because matches has already passed.
            if (s.m_41720_() instanceof ApprenticeTomeItem) tome = s;
            else if (isEligiblePage(s.m_41720_())) page = s;
        }
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return ApprenticeTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    @Override
    public boolean m_8004_(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.APPRENTICE_TOME_LEARNING.get();
    }
}
