/*
 * matches accepts a grid holding exactly one tome from isTome and one Items.f_42516_ stack with
 * nothing else, and turns away tomes that have no room to learn or that already hold a blank.
 * assemble finds the same pair and returns BlankSpellUtil.withBlankAdded of the tome. The
 * overridden m_5818_ and m_5874_ forward to matches and assemble, and m_7707_ ties the recipe to
 * its registered serializer.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.BlankSpellUtil;
import com.allenia.goldswands.items.ClericTomeItem;
import com.allenia.goldswands.items.ConquerorTomeItem;
import com.allenia.goldswands.items.DracosianTomeItem;
import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.ElementalForeignSpells;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.HermitTomeItem;
import com.allenia.goldswands.items.LightningTomeItem;
import com.allenia.goldswands.items.PillagerTomeItem;
import com.allenia.goldswands.items.SculkTomeItem;
import com.allenia.goldswands.items.SoulTomeItem;
import com.allenia.goldswands.items.TomeOfFalseRealmsItem;
import com.allenia.goldswands.items.VoidTomeItem;
import com.allenia.goldswands.items.WaterTomeItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Shapeless: any tome + Paper -> the tome with a blank spell slot added via
 * {@link BlankSpellUtil#withBlankAdded}. */
public class BlankPageLearningRecipe extends CustomRecipe {

    public BlankPageLearningRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * An item counts when it is an instance of any of the sixteen listed tome classes. Because
     * instanceof is used, subclasses of those classes count too, and a tome class missing from
     * this list can never take a blank page.
     */
    public static boolean isTome(Item item) {
        return item instanceof EarthTomeItem || item instanceof WaterTomeItem || item instanceof LightningTomeItem
            || item instanceof FireTomeItem || item instanceof ApprenticeTomeItem
            || item instanceof SoulTomeItem || item instanceof SculkTomeItem
            || item instanceof PillagerTomeItem || item instanceof AcidTomeItem
            || item instanceof HermitTomeItem || item instanceof GamblerTomeItem
            || item instanceof ClericTomeItem || item instanceof ConquerorTomeItem
            || item instanceof VoidTomeItem || item instanceof DracosianTomeItem
            || item instanceof TomeOfFalseRealmsItem;
    }

    /**
     * Items.f_42516_ is compared by identity, so only that exact item serves as the second
     * ingredient. A second tome, a second sheet or any other stack fails the match at once.
     */
    public boolean matches(CraftingContainer inv, Level level) {
        ItemStack tome = ItemStack.f_41583_, paper = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) continue;
            if (isTome(s.m_41720_())) { if (!tome.m_41619_()) return false; tome = s; }
            else if (s.m_41720_() == Items.f_42516_) { if (!paper.m_41619_()) return false; paper = s; }
            else return false;
        }
        if (tome.m_41619_() || paper.m_41619_()) return false;
        // Elemental and False Realms tomes also need room to learn another spell.
        if (ElementalForeignSpells.isElementalTome(tome.m_41720_()) && !ElementalForeignSpells.canLearnMore(tome)) return false;
        if (tome.m_41720_() instanceof TomeOfFalseRealmsItem && !TomeOfFalseRealmsItem.canLearnMore(tome)) return false;
        // Only one blank slot may exist at a time. A tome that BlankSpellUtil.hasBlank reports as
        // already holding one is rejected, even if it passed the room checks above, and tomes of
        // the other listed classes reach this line without any room check.
        return !BlankSpellUtil.hasBlank(tome);
    }

    /**
     * Only the presence of the sheet matters to the result, so it is kept as a boolean and not as
     * a stack. When several tomes are present the last one wins, but matches has already rejected
     * such grids.
     */
    public ItemStack assemble(CraftingContainer inv, RegistryAccess access) {
        ItemStack tome = ItemStack.f_41583_;
        boolean paper = false;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (isTome(s.m_41720_())) tome = s;
            else if (s.m_41720_() == Items.f_42516_) paper = true;
        }
        if (tome.m_41619_() || !paper) return ItemStack.f_41583_;
        return BlankSpellUtil.withBlankAdded(tome);
    }

    /**
     * Requires at least two slots, e.g. a 1x2 grid passes and 1x1 fails.
     */
    @Override
    public boolean m_8004_(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> m_7707_() { return ModRecipeSerializers.BLANK_PAGE_LEARNING.get(); }

    @Override
    public ItemStack m_5874_(CraftingContainer inv, RegistryAccess access) { return assemble(inv, access); }

    @Override
    public boolean m_5818_(CraftingContainer inv, Level level) { return matches(inv, level); }
}
