/*
 * Lets a Pillager Tome learn a spell from any page whose registry id is in ForeignSpellRegistry's
 * key sets. matches scans the grid once, keeping the first tome and the first page it sees and
 * stopping on duplicates or unrelated items. It then asks PillagerTomeItem whether the tome has
 * room and lacks the spell. assemble repeats the scan without those checks and passes both stacks
 * to PillagerTomeItem.withSpellAdded, so it relies on matches having passed first.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.PillagerTomeItem;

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
 * Crafting recipe: 1 foreign spell page + 1 Pillager Tome → the tome learns that page's spell.
 */
public class PillagerForeignSpellLearningRecipe extends CustomRecipe {

    public PillagerForeignSpellLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    // True for any foreign spell page in ForeignSpellRegistry.ALL_KEYS, plus the researcher boss keys
    // (which aren't in ALL_KEYS). getKey may return null, hence the null-guard.
    private static boolean isEligiblePage(Item p) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(p);
        if (key == null) return false;
        String k = key.toString();
        return ForeignSpellRegistry.ALL_KEYS.contains(k)
            || ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(k);
    }

    // Exactly one Pillager Tome and one eligible page; any other item rejects the grid.
    @Override
    public boolean matches(CraftingContainer container, Level l) {
        // ItemStack.f_41583_ marks a role as not found yet, so a second stack of the same kind is
        // caught because the slot variable is already non-empty.
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof PillagerTomeItem) {
                if (!tome.m_41619_()) return false;
                tome = s;
            } else if (isEligiblePage(s.m_41720_())) {
                if (!page.m_41619_()) return false;
                page = s;
            } else {
                return false;
            }
        }
        // A grid holding only one of the two fails here, for example a lone tome in slot 0 of a
        // 3x3 grid.
        if (tome.m_41619_() || page.m_41619_()) return false;
        if (!PillagerTomeItem.canLearnMore(tome)) return false;
        // A page the tome already knows doesn't match.
        if (PillagerTomeItem.hasLearned(tome, page.m_41720_())) return false;
        return true;
    }

    @Override
    // Result is the input tome with this page's spell added (built by withSpellAdded).
    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;
        // Empty slots and duplicates are not rejected in this loop. If two tomes were present, the
        // one in the later slot would win, which is why this method depends on matches having
        // already refused such a grid.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            if (s.m_41720_() instanceof PillagerTomeItem) tome = s;
            else if (isEligiblePage(s.m_41720_())) page = s;
        }
        // This covers a call made without a prior successful matches, where one of the two roles
        // was never filled.
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return PillagerTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    @Override
    public boolean m_8004_(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.PILLAGER_FOREIGN_SPELL_LEARNING.get();
    }
}
