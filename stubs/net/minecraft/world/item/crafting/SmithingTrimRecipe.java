// Stand-in for Minecraft's SmithingTrimRecipe: template + armour + material; the stand-in records no trim pattern, so the armour comes out unchanged; it has no serializer in the stand-in (never loaded from data).
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTrimRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    final Ingredient template, base, addition;

    public SmithingTrimRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition) {
        this.id = id; this.template = template; this.base = base; this.addition = addition;
    }

    @Override public boolean m_5818_(Container c, Level level) { return template.test(c.m_8020_(0)) && base.test(c.m_8020_(1)) && addition.test(c.m_8020_(2)); }
    @Override public ItemStack m_5874_(Container c, RegistryAccess access) { return c.m_8020_(1).m_255036_(1); }
    @Override public boolean m_8004_(int w, int h) { return w * h >= 3; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return ItemStack.f_41583_; }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return null; }
    @Override public RecipeType<?> m_6671_() { return RecipeType.f_44113_; }
}
