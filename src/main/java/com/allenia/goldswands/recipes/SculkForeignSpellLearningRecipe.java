/*
 * Teaches a Sculk Tome a spell from a page whose registry id is in ELIGIBLE_KEYS, a set built once
 * when the class loads. matches and assemble use a single-pass scan that tests tomes with
 * instanceof SculkTomeItem. They defer to SculkTomeItem for the capacity, already-known and result
 * steps.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.SculkTomeItem;

import java.util.LinkedHashSet;
import java.util.Set;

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
 * Crafting recipe: 1 non-Sculk foreign spell page (or researcher boss page) + 1 Sculk Tome → the tome learns that page's spell.
 */
public class SculkForeignSpellLearningRecipe extends CustomRecipe {

    // Every non-Sculk foreign spell key plus the researcher boss keys, frozen into an immutable set.
    private static final Set<String> ELIGIBLE_KEYS;
    static {
        // Copying into a LinkedHashSet first gives a set that can take the boss keys, and it drops
        // any key that appears in both sources.
        Set<String> k = new LinkedHashSet<>(ForeignSpellRegistry.allExcept(ForeignSpellRegistry.Element.SCULK));
        k.addAll(ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET);
        // Set.copyOf gives an unmodifiable set that later changes to k do not affect. Only
        // contains is called on it, so its iteration order does not matter.
        ELIGIBLE_KEYS = Set.copyOf(k);
    }

    public SculkForeignSpellLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /** Looks up the item's registry id and checks it against ELIGIBLE_KEYS. */
    private static boolean isEligiblePage(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // getKey may return null; that case counts as ineligible instead of causing a
        // NullPointerException on toString.
        return id != null && ELIGIBLE_KEYS.contains(id.toString());
    }

    @Override
    /** Passes if the grid holds exactly one Sculk Tome and one eligible page, the tome can take another spell, and it doesn't already know this one. */
    public boolean matches(CraftingContainer container, Level level) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            // Empty slots are skipped, so the tome and page may sit anywhere in the grid, for
            // example slots 2 and 7 of a 3x3.
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof SculkTomeItem) {
                if (!tome.m_41619_()) return false;  // already have a tome → reject
                tome = s;
            } else if (isEligiblePage(s.m_41720_())) {
                if (!page.m_41619_()) return false;  // already have a page → reject
                page = s;
            } else return false;                     // any other item → reject
        }
        // This rejects grids that hold only one of the two, such as a lone tome.
        if (tome.m_41619_() || page.m_41619_()) return false;
        if (!SculkTomeItem.canLearnMore(tome)) return false;
        return !SculkTomeItem.hasLearned(tome, page.m_41720_());
    }

    @Override
    /** Same scan as matches to find tome + page; withSpellAdded returns a copy of the tome with that spell added. */
    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            // Unlike matches, this loop checks neither empty slots nor duplicates. If two tomes
            // were present, the later slot would win, so it relies on matches having rejected that
            // grid.
            if (s.m_41720_() instanceof SculkTomeItem) tome = s;
            else if (isEligiblePage(s.m_41720_())) page = s;
        }
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return SculkTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    @Override
    public boolean m_8004_(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.SCULK_FOREIGN_SPELL_LEARNING.get();
    }
}
