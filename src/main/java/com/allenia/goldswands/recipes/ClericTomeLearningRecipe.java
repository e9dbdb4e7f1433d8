/*
 * matches needs exactly one ClericTomeItem and one page whose registry key
 * ClericTomeItem.isEligibleKey accepts, with no other stack. It then requires that
 * ClericTomeItem.canLearnMore holds for the tome and that the tome has not learned that page.
 * assemble finds the pair again and returns ClericTomeItem.withSpellAdded; the overridden m_5818_
 * and m_5874_ only forward to these two methods.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ClericTomeItem;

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

/** Shapeless: Cleric Tome + an eligible spell page -> the tome with that spell added. */
public class ClericTomeLearningRecipe extends CustomRecipe {

    public ClericTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * Eligibility is left entirely to ClericTomeItem.isEligibleKey, applied to the full registry
     * key string; an item with no key fails before that call.
     */
    private static boolean isEligiblePage(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key != null && ClericTomeItem.isEligibleKey(key.toString());
    }

    /**
     * A duplicate tome or page, or any other stack, returns false at once, so the grid must hold
     * exactly the pair.
     */
    public boolean matches(CraftingContainer inv, Level level) {
        ItemStack tome = ItemStack.f_41583_, page = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof ClericTomeItem) { if (!tome.m_41619_()) return false; tome = s; }
            else if (isEligiblePage(s.m_41720_())) { if (!page.m_41619_()) return false; page = s; }
            else return false;
        }
        if (tome.m_41619_() || page.m_41619_()) return false;
        if (!ClericTomeItem.canLearnMore(tome)) return false;
        // A page whose spell the tome already holds is rejected, so learning the same spell twice
        // never matches.
        return !ClericTomeItem.hasLearned(tome, page.m_41720_());
    }

    /**
     * Last tome and last page found win; no duplicate checks are made because matches has already
     * done them.
     */
    public ItemStack assemble(CraftingContainer inv, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_, page = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41720_() instanceof ClericTomeItem) tome = s;
            else if (isEligiblePage(s.m_41720_())) page = s;
        }
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return ClericTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    /**
     * At least two slots, e.g. 2x1 passes and 1x1 fails.
     */
    @Override
    public boolean m_8004_(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> m_7707_() { return ModRecipeSerializers.CLERIC_TOME_LEARNING.get(); }

    @Override
    public ItemStack m_5874_(CraftingContainer inv, RegistryAccess access) { return assemble(inv, access); }

    @Override
    public boolean m_5818_(CraftingContainer inv, Level level) { return matches(inv, level); }
}
