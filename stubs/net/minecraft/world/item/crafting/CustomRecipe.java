// Stand-in for Minecraft's CustomRecipe: a crafting recipe whose matching and result are code; the Container, CraftingContainer and official-name forms route into each other.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class CustomRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final CraftingBookCategory category;

    public CustomRecipe(ResourceLocation id, CraftingBookCategory category) { this.id = id; this.category = category; }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public CraftingBookCategory m_245232_() { return category; }
    public CraftingBookCategory category() { return m_245232_(); }
    @Override public boolean m_5598_() { return true; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return ItemStack.f_41583_; }

    @Override public boolean m_5818_(Container c, Level level) { return c instanceof CraftingContainer cc && m_5818_(cc, level); }
    public boolean m_5818_(CraftingContainer c, Level level) { return matches(c, level); }
    /**
     * Unless a subclass overrides matches or assemble, nothing matches and assembly gives an empty
     * stack; in the game both are abstract and must be supplied.
     */
    public boolean matches(CraftingContainer c, Level level) { return false; }
    @Override public ItemStack m_5874_(Container c, RegistryAccess access) { return c instanceof CraftingContainer cc ? m_5874_(cc, access) : ItemStack.f_41583_; }
    public ItemStack m_5874_(CraftingContainer c, RegistryAccess access) { return assemble(c, access); }
    public ItemStack assemble(CraftingContainer c, RegistryAccess access) { return ItemStack.f_41583_; }
}
