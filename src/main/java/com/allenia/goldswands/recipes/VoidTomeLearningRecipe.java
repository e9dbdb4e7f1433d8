/*
 * Matches a grid with exactly one VoidTomeItem and one eligible item and nothing else, and
 * produces the tome with that item's spell added. Unlike the page-based learning recipes, the
 * second ingredient is any item whose registry key VoidTomeItem.isEligibleKey accepts, found
 * through isEligiblePage. matches enforces one of each, then checks room and duplicates with
 * VoidTomeItem; assemble locates the same pair and returns VoidTomeItem.withSpellAdded. The final
 * overrides cast generic Container calls into these methods.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.VoidTomeItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Apply one eligible spell item to one Void Tome to add that spell. */
public class VoidTomeLearningRecipe extends CustomRecipe {

    public VoidTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * Eligibility goes by the item's registry name, not its class.
     */
    private static boolean isEligiblePage(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // An item with no registry key is never eligible; otherwise the key's string form decides.
        return key != null && VoidTomeItem.isEligibleKey(key.toString());
    }

    public boolean matches(CraftingContainer container, Level level) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_41720_() instanceof VoidTomeItem) {
                if (!tome.m_41619_()) return false;
                tome = stack;
            } else if (isEligiblePage(stack.m_41720_())) {
                if (!page.m_41619_()) return false;
                page = stack;
            } else {
                // Any item that is neither a Void Tome nor eligible fails the whole match.
                return false;
            }
        }

        if (tome.m_41619_() || page.m_41619_()) return false;
        // A tome at capacity rejects every page, whatever its spell.
        if (!VoidTomeItem.canLearnMore(tome)) return false;
        return !VoidTomeItem.hasLearned(tome, page.m_41720_());
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // isEligiblePage runs here for every slot, empty ones included, since no m_41619_ test
            // comes first.
            if (stack.m_41720_() instanceof VoidTomeItem) tome = stack;
            else if (isEligiblePage(stack.m_41720_())) page = stack;
        }
        // Returns f_41583_ rather than a partial result when either stack is missing.
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return VoidTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    /**
     * Two slots is the least that can hold the tome and the item.
     */
    @Override public boolean m_8004_(int width, int height) { return width * height >= 2; }
    @Override public RecipeSerializer<?> m_7707_() { return ModRecipeSerializers.VOID_TOME_LEARNING.get(); }
    @Override public ItemStack m_5874_(Container c, RegistryAccess r) { return assemble((CraftingContainer) c, r); }
    @Override public boolean m_5818_(Container c, Level l) { return matches((CraftingContainer) c, l); }
}
