/*
 * Defines a Tier one rung above Netherite: its numeric values are either Netherite's values scaled
 * or offset when the class loads, or fixed constants, and its repair ingredient is built lazily
 * from the scrap item. register() adds the single INSTANCE to Forge's TierSortingRegistry under
 * NAME. It lists Netherite as the only tier below and no tiers above, so sorting-aware code places
 * it right after Netherite.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.LazyLoadedValue;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.TierSortingRegistry;

/**
 * Custom tool tier sorted just above Netherite. Durability and level are
 * derived from Netherite; speed and attack damage bonus are fixed.
 */
public enum CursedToolTier implements Tier {
    INSTANCE;

    public static final ResourceLocation NAME =
            new ResourceLocation("goldswands", "cursed");

    /**
     * Computed once when the enum class loads, as four times Netherite's value from the same
     * method; for example, a Netherite value of 2031 would give 8124.
     */
    private static final int DURABILITY = Tiers.NETHERITE.m_6609_() * 4;
    private static final int LEVEL = Tiers.NETHERITE.m_6604_() + 1;
    private static final float SPEED = 10.0F;
    private static final float ATTACK_DAMAGE_BONUS = 5.0F;

    // Lazy so Ingredient is constructed only when queried (needs mods' items loaded).
    private final LazyLoadedValue<Ingredient> repairIngredient = new LazyLoadedValue<>(
            () -> Ingredient.m_43929_(ModItems.CURSED_ENTRAPMENT_SCRAP.get()));

    public static void register() {
        TierSortingRegistry.registerTier(INSTANCE, NAME, List.of(Tiers.NETHERITE), List.of());
    }

    @Override
    public int m_6609_() {
        return DURABILITY;
    }

    @Override
    public float m_6624_() {
        return SPEED;
    }

    @Override
    public float m_6631_() {
        return ATTACK_DAMAGE_BONUS;
    }

    @Override
    public int m_6604_() {
        return LEVEL;
    }

    @Override
    public TagKey<Block> getTag() {
        return Tiers.NETHERITE.getTag();
    }

    @Override
    public int m_6601_() {
        return Tiers.NETHERITE.m_6601_();
    }

    @Override
    public Ingredient m_6282_() {
        return repairIngredient.m_13971_();
    }
}
