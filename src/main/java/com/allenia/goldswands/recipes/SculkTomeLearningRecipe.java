/*
 * Lets a crafting grid holding exactly one SculkTomeItem and one SculkSpellPageItem, and nothing
 * else, yield a copy of the tome with that page's spell added. matches scans every slot, rejects
 * any other item or a second tome or page, then asks SculkTomeItem whether the tome has room and
 * has not yet learned the page's item. assemble repeats the scan loosely and hands both stacks to
 * SculkTomeItem.withSpellAdded, while the overrides at the end route generic Container calls into
 * these two methods.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.SculkSpellPageItem;
import com.allenia.goldswands.items.SculkTomeItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Apply one Sculk Spell Page to one Sculk Tome to add that spell. */
public class SculkTomeLearningRecipe extends CustomRecipe {

    public SculkTomeLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        // Both start as f_41583_, so a later m_41619_ test tells whether a matching stack has been
        // seen yet.
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_41720_() instanceof SculkTomeItem) {
                // A second tome fails the match instead of one being picked; two tomes plus a page
                // gives false.
                if (!tome.m_41619_()) return false;
                tome = stack;
            } else if (stack.m_41720_() instanceof SculkSpellPageItem) {
                if (!page.m_41619_()) return false;
                page = stack;
            } else {
                return false;
            }
        }

        // Catches a grid holding only a tome, only a page, or nothing at all.
        if (tome.m_41619_() || page.m_41619_()) return false;
        if (!SculkTomeItem.canLearnMore(tome)) return false;
        // Refusing a page the tome already knows keeps the learned list free of duplicates.
        return !SculkTomeItem.hasLearned(tome, page.m_41720_());
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Leans on matches having passed already; if several stacks qualified, the last slot
            // scanned would win.
            if (stack.m_41720_() instanceof SculkTomeItem) tome = stack;
            else if (stack.m_41720_() instanceof SculkSpellPageItem) page = stack;
        }
        if (tome.m_41619_() || page.m_41619_()) return ItemStack.f_41583_;
        return SculkTomeItem.withSpellAdded(tome, page.m_41720_());
    }

    /**
     * One tome plus one page needs two slots, so grids whose width times height is below 2 are
     * ruled out.
     */
    @Override public boolean m_8004_(int width, int height) { return width * height >= 2; }
    @Override public RecipeSerializer<?> m_7707_() { return ModRecipeSerializers.SCULK_TOME_LEARNING.get(); }
    @Override public ItemStack m_5874_(Container c, RegistryAccess r) { return assemble((CraftingContainer) c, r); }
    @Override public boolean m_5818_(Container c, Level l) { return matches((CraftingContainer) c, l); }
}
