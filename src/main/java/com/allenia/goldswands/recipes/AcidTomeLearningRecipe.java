/*
 * matches scans the grid for exactly one AcidTomeItem and one eligible page, with no other stack,
 * and then asks AcidTomeItem whether the tome has room and lacks that page's spell. assemble
 * repeats the scan without the duplicate checks and hands the pair to AcidTomeItem.withSpellAdded.
 * The overridden m_5818_ and m_5874_ only forward to these two methods.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.ForeignSpellRegistry;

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

/** Shapeless: Acid Tome + a spell page (foreign spell, researcher_boss drop or Sonic Boom scroll) -> the
 * tome with that spell added via {@link AcidTomeItem#withSpellAdded}. */
public class AcidTomeLearningRecipe extends CustomRecipe {

    public AcidTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * Eligibility depends only on the full registry key string: the key must be in one of the two
     * ForeignSpellRegistry sets or be exactly goldswands:sonic_boom. An item with no key is never
     * eligible.
     */
    private static boolean isEligiblePage(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return false;
        String k = key.toString();
        return ForeignSpellRegistry.ALL_KEYS.contains(k)
            || ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(k)
            || "goldswands:sonic_boom".equals(k);
    }

    /**
     * A second tome or a second page ends the match at once, as does any stack that is neither a
     * tome nor a page, so two pages in one craft never match.
     */
    public boolean matches(CraftingContainer inv, Level level) {
        ItemStack tome = ItemStack.f_41583_, page = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof AcidTomeItem) { if (!tome.m_41619_()) return false; tome = s; }
            else if (isEligiblePage(s.m_41720_())) { if (!page.m_41619_()) return false; page = s; }
            else return false;
        }
        if (tome.m_41619_() || page.m_41619_()) return false;
        if (!AcidTomeItem.canLearnMore(tome)) return false;
        return !AcidTomeItem.hasLearned(tome, page.m_41720_());
    }

    /**
     * No duplicate checks are made here: the last tome and the last page found win. This relies on
     * matches having already accepted the grid.
     */
    public ItemStack assemble(CraftingContainer inv, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_, page = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41720_() instanceof AcidTomeItem) tome = s;
            else if (isEligiblePage(s.m_41720_())) page = s;
        }
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return AcidTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    /**
     * Any grid of at least two slots qualifies: 1x2 and 2x2 pass, 1x1 fails.
     */
    @Override
    public boolean m_8004_(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> m_7707_() { return ModRecipeSerializers.ACID_TOME_LEARNING.get(); }

    @Override
    public ItemStack m_5874_(CraftingContainer inv, RegistryAccess access) { return assemble(inv, access); }

    @Override
    public boolean m_5818_(CraftingContainer inv, Level level) { return matches(inv, level); }
}
