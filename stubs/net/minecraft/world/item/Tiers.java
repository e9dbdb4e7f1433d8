// Stand-in for Minecraft's Tiers: the vanilla tool materials with their numbers.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Holds the vanilla tier numbers, but builds a new repair Ingredient on every call, where vanilla
 * builds it once and keeps it.
 */
public enum Tiers implements Tier {
    WOOD(0, 59, 2.0F, 0.0F, 15, "needs_wooden_tool", () -> Ingredient.m_204132_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "planks")))),
    STONE(1, 131, 4.0F, 1.0F, 5, "needs_stone_tool", () -> Ingredient.m_204132_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "stone_tool_materials")))),
    IRON(2, 250, 6.0F, 2.0F, 14, "needs_iron_tool", () -> Ingredient.m_43929_(Items.f_42416_)),
    DIAMOND(3, 1561, 8.0F, 3.0F, 10, "needs_diamond_tool", () -> Ingredient.m_43929_(Items.f_42415_)),
    GOLD(0, 32, 12.0F, 0.0F, 22, "needs_gold_tool", () -> Ingredient.m_43929_(Items.f_42417_)),
    NETHERITE(4, 2031, 9.0F, 4.0F, 15, "needs_netherite_tool", () -> Ingredient.m_43929_(Items.f_42418_));

    private final int level, uses, enchantmentValue;
    private final float speed, damage;
    private final String tagName;
    private final Supplier<Ingredient> repair;

    Tiers(int level, int uses, float speed, float damage, int enchantmentValue, String tagName, Supplier<Ingredient> repair) {
        this.level = level; this.uses = uses; this.speed = speed; this.damage = damage; this.enchantmentValue = enchantmentValue; this.tagName = tagName; this.repair = repair;
    }

    @Override public int m_6609_() { return uses; }
    @Override public float m_6624_() { return speed; }
    @Override public float m_6631_() { return damage; }
    @Override public int m_6604_() { return level; }
    @Override public int m_6601_() { return enchantmentValue; }
    @Override public Ingredient m_6282_() { return repair.get(); }
    @Override public TagKey<Block> getTag() { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", tagName)); }
}
