/*
 * Lets an elemental tome learn a spell from a page that belongs to another element. The grid must
 * hold one stack that ElementalForeignSpells.isElementalTome accepts and exactly one other stack.
 * isForeignPageFor then decides from the tome's element and the page's item registry key whether
 * that page may be learned. The spell is recorded as the page's registry key string, appended to
 * the tome's "LearnedSpells" string list, and matches first checks that
 * TomeSpellAccess.learnedSpellsOf does not already contain that key.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ElementalForeignSpells;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.TomeSpellAccess;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shapeless recipe: an elemental tome plus one eligible page of a foreign element
 * adds that page's spell to the tome's learned spells.
 */
public class ElementalForeignSpellLearningRecipe extends CustomRecipe {

    public ElementalForeignSpellLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * Returns null for an item that has no key in the Forge item registry. Callers treat a null
     * key as "not a page".
     */
    private static String keyOf(ItemStack stack) {
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return rl == null ? null : rl.toString();
    }

    /**
     * All four conditions must hold. A tome with no element (null), an unregistered page, a key
     * outside the eligible set, or a key that is not foreign to the tome's element each give
     * false.
     */
    private static boolean isForeignPageFor(ItemStack tome, ItemStack page) {
        ForeignSpellRegistry.Element own = ElementalForeignSpells.elementOfTome(tome.m_41720_());
        String key = keyOf(page);
        return own != null
                && key != null
                && ElementalForeignSpells.isEligibleKey(key)
                && ElementalForeignSpells.isForeign(own, key);
    }

    public boolean matches(CraftingContainer container, Level level) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;

            if (ElementalForeignSpells.isElementalTome(stack.m_41720_())) {
                if (!tome.m_41619_()) {
                    return false;
                }
                tome = stack;
            } else {
                if (!page.m_41619_()) {
                    return false;
                }
                page = stack;
            }
        }

        if (tome.m_41619_() || page.m_41619_()) return false;

        // The checks run in order: foreignness, then capacity, then duplicates. Any one failure
        // rejects the grid.
        if (!isForeignPageFor(tome, page)) return false;
        if (!ElementalForeignSpells.canLearnMore(tome)) return false;

        // The comparison is on registry key strings, so a page whose key is already in the learned
        // list does not match.
        return !TomeSpellAccess.learnedSpellsOf(tome).contains(keyOf(page));
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        ItemStack page = ItemStack.f_41583_;

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;

            if (ElementalForeignSpells.isElementalTome(stack.m_41720_())) {
                tome = stack;
            } else {
                page = stack;
            }
        }

        // This repeats the foreign-page test but not the capacity or duplicate checks, so it
        // depends on matches having already passed.
        if (tome.m_41619_() || page.m_41619_() || !isForeignPageFor(tome, page)) return ItemStack.f_41583_;

        ItemStack result = tome.m_41777_();
        // 8 is the NBT string tag type
        ListTag learned = result.m_41784_().m_128437_("LearnedSpells", 8);
        // When the tag has no "LearnedSpells" key, the list returned is a new one that is not yet
        // stored in the tag, which is why the put below is needed. For example, a tome with no
        // learned spells ends up with a one-entry list holding the page's key.
        learned.add(StringTag.m_129297_(keyOf(page)));
        result.m_41784_().m_128365_("LearnedSpells", learned);
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Two slots are the minimum, one for the tome and one for the page. A 1x2 grid passes and
        // a 1x1 grid fails.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.ELEMENTAL_FOREIGN_SPELL_LEARNING.get();
    }
}
