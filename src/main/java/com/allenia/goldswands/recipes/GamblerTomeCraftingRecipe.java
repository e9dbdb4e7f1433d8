/*
 * Builds a gambler tome from a fixed 3x3 pattern surrounding an apprentice tome, keeping the
 * apprentice tome's NBT. matches checks each slot for an exact item. assemble reads the centre
 * slot again and copies its tag onto a new ModItems.GAMBLER_TOME stack.
 */
package com.allenia.goldswands.recipes;

import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class GamblerTomeCraftingRecipe extends CustomRecipe {

    public GamblerTomeCraftingRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    // Fixed 3x3 layout with an apprentice tome in the centre slot.
    public boolean matches(CraftingContainer container, Level level) {
        // Any other grid shape fails, so the fixed slot indices below are only ever read from a
        // 3x3 grid. Slots are numbered row by row: 4 is the centre, 0, 2, 6 and 8 are the corners,
        // 1 is the top middle, and 3, 5 and 7 are the left, right and bottom middle.
        if (container.m_39347_() != 3 || container.m_39346_() != 3) return false;

        if (!(container.m_8020_(4).m_41720_() instanceof ApprenticeTomeItem)) return false;

        for (int i : new int[]{0, 2, 6, 8}) {
            // Only the item type is compared, so the stack size in each slot is not checked.
            if (container.m_8020_(i).m_41720_() != Items.f_42616_) return false;
        }

        if (container.m_8020_(1).m_41720_() != Items.f_151049_) return false;

        for (int i : new int[]{3, 5, 7}) {
            if (container.m_8020_(i).m_41720_() != Items.f_42417_) return false;
        }

        return true;
    }

    // Carries the apprentice tome's NBT over to the new tome.
    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        ItemStack apprentice = container.m_8020_(4);
        ItemStack output = new ItemStack(ModItems.GAMBLER_TOME.get());

        // An apprentice tome without a tag gives a plain gambler tome.
        if (apprentice.m_41782_()) {
            CompoundTag tag = apprentice.m_41783_().m_6426_();
            output.m_41751_(tag);
        }

        return output;
    }

    /**
     * Returns a gambler tome with no tag, so this result never shows the NBT that assemble carries
     * over.
     */
    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return new ItemStack(ModItems.GAMBLER_TOME.get());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Requires at least 3 by 3, which agrees with the exact size check in matches.
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.GAMBLER_TOME_CRAFTING.get();
    }
}
