// Stand-in for Minecraft's Recipe: matching and assembling over a container, with id, serializer, type and ingredients.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    boolean m_5818_(C container, Level level);
    ItemStack m_5874_(C container, RegistryAccess access);
    boolean m_8004_(int width, int height);
    ItemStack m_8043_(RegistryAccess access);
    ResourceLocation m_6423_();
    RecipeSerializer<?> m_7707_();
    RecipeType<?> m_6671_();

    /** What stays in the grid after crafting: each ingredient's crafting remainder. */
    default NonNullList<ItemStack> m_7457_(C container) {
        NonNullList<ItemStack> out = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < out.size(); i++) {
            ItemStack s = container.m_8020_(i);
            if (s.hasCraftingRemainingItem()) out.set(i, s.getCraftingRemainingItem());
        }
        return out;
    }
    default NonNullList<Ingredient> m_7527_() { return NonNullList.m_122779_(); }
    default boolean m_5598_() { return false; }
    default boolean m_142505_() { return true; }
    default String m_6076_() { return ""; }
    /**
     * The game's default here is a crafting table stack.
     */
    default ItemStack m_8042_() { return ItemStack.f_41583_; }
    /**
     * Only a value-less ingredient counts as missing; the game also counts one resolving to no
     * items.
     */
    default boolean m_142500_() { return m_7527_().isEmpty() || m_7527_().stream().anyMatch(Ingredient::m_43947_); }
    default ResourceLocation getId() { return m_6423_(); }
}
