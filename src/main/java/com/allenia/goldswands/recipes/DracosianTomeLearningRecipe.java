/*
 * matches needs exactly one DracosianTomeItem and one page whose registry key
 * DracosianTomeItem.isEligibleKey accepts, with no other stack. It then requires that
 * DracosianTomeItem.canLearnMore holds for the tome and that the tome lacks that page's spell.
 * assemble finds the pair again and returns DracosianTomeItem.withSpellAdded. The overridden
 * m_5818_ and m_5874_ forward to these methods, and m_7707_ returns the DRACOSIAN_TOME_LEARNING
 * serializer.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.DracosianTomeItem;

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

/** Shapeless: Dracosian Tome + an eligible spell page -> the tome with that spell added via
 * {@link DracosianTomeItem#withSpellAdded}. */
public class DracosianTomeLearningRecipe extends CustomRecipe {

    public DracosianTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * The eligibility rule belongs to DracosianTomeItem.isEligibleKey, applied to the full
     * registry key string; an item with no registry key fails first.
     */
    private static boolean isEligiblePage(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key != null && DracosianTomeItem.isEligibleKey(key.toString());
    }

    /**
     * A second tome, a second page or any unrelated stack returns false right away, so only the
     * exact two-item grid can match.
     */
    public boolean matches(CraftingContainer inv, Level level) {
        ItemStack tome = ItemStack.f_41583_, page = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof DracosianTomeItem) { if (!tome.m_41619_()) return false; tome = s; }
            else if (isEligiblePage(s.m_41720_())) { if (!page.m_41619_()) return false; page = s; }
            else return false;
        }
        if (tome.m_41619_() || page.m_41619_()) return false;
        if (!DracosianTomeItem.canLearnMore(tome)) return false;
        // Already learned pages are refused, so a spell is never added a second time.
        return !DracosianTomeItem.hasLearned(tome, page.m_41720_());
    }

    /**
     * Scans every slot without the duplicate checks, keeping the last tome and the last page, and
     * returns f_41583_ if either was not found.
     */
    public ItemStack assemble(CraftingContainer inv, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_, page = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41720_() instanceof DracosianTomeItem) tome = s;
            else if (isEligiblePage(s.m_41720_())) page = s;
        }
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return DracosianTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    /**
     * Any grid of two or more slots qualifies, e.g. 2x2 passes and 1x1 fails.
     */
    @Override
    public boolean m_8004_(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> m_7707_() { return ModRecipeSerializers.DRACOSIAN_TOME_LEARNING.get(); }

    @Override
    public ItemStack m_5874_(CraftingContainer inv, RegistryAccess access) { return assemble(inv, access); }

    @Override
    public boolean m_5818_(CraftingContainer inv, Level level) { return matches(inv, level); }
}
