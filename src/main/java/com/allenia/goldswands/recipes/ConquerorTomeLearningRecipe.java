/*
 * matches needs exactly one ConquerorTomeItem and one page whose registry key
 * ConquerorTomeItem.isEligibleKey accepts, with no other stack. It then requires that
 * ConquerorTomeItem.canLearnMore holds and that the tome has not yet learned that page. assemble
 * finds the same pair and returns ConquerorTomeItem.withSpellAdded; the overridden m_5818_ and
 * m_5874_ only delegate to these two methods.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ConquerorTomeItem;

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

/** Shapeless: Conqueror Tome + an eligible spell page -> the tome with that spell added. */
public class ConquerorTomeLearningRecipe extends CustomRecipe {

    public ConquerorTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * Whether a page fits is decided wholly by ConquerorTomeItem.isEligibleKey on the full
     * registry key string; an item with no key is refused before that call.
     */
    private static boolean isEligiblePage(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key != null && ConquerorTomeItem.isEligibleKey(key.toString());
    }

    /**
     * The first duplicate tome or page, or any stack that is neither, fails the match at once, so
     * exactly one of each is required.
     */
    public boolean matches(CraftingContainer inv, Level level) {
        ItemStack tome = ItemStack.f_41583_, page = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof ConquerorTomeItem) { if (!tome.m_41619_()) return false; tome = s; }
            else if (isEligiblePage(s.m_41720_())) { if (!page.m_41619_()) return false; page = s; }
            else return false;
        }
        if (tome.m_41619_() || page.m_41619_()) return false;
        if (!ConquerorTomeItem.canLearnMore(tome)) return false;
        // A page the tome has already learned is rejected, so the same spell cannot be added
        // twice.
        return !ConquerorTomeItem.hasLearned(tome, page.m_41720_());
    }

    /**
     * Skips the duplicate checks and keeps the last tome and the last page it sees, relying on
     * matches having accepted the grid first.
     */
    public ItemStack assemble(CraftingContainer inv, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_, page = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41720_() instanceof ConquerorTomeItem) tome = s;
            else if (isEligiblePage(s.m_41720_())) page = s;
        }
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return ConquerorTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    /**
     * At least two slots are needed: 1x2 passes and 1x1 fails.
     */
    @Override
    public boolean m_8004_(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> m_7707_() { return ModRecipeSerializers.CONQUEROR_TOME_LEARNING.get(); }

    @Override
    public ItemStack m_5874_(CraftingContainer inv, RegistryAccess access) { return assemble(inv, access); }

    @Override
    public boolean m_5818_(CraftingContainer inv, Level level) { return matches(inv, level); }
}
