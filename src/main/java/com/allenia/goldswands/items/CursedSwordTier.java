/*
 * Supplies a single Tier constant whose values mostly pass straight through to Netherite. The
 * value read from DURABILITY is a fixed 6000, one float value is fixed at 10.0F, and the repair
 * ingredient is the scrap item wrapped lazily. Every other method forwards to the matching
 * Tiers.NETHERITE method, so those values follow Netherite wherever it changes.
 */
package com.allenia.goldswands.items;

import net.minecraft.tags.TagKey;
import net.minecraft.util.LazyLoadedValue;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Tool tier for the cursed sword. Derived from Netherite, with its own
 * durability and attack damage bonus.
 */
public enum CursedSwordTier implements Tier {
    INSTANCE;

    /**
     * Returned as-is by m_6609_; unlike the constant in CursedToolTier, it is not derived from
     * Netherite.
     */
    private static final int DURABILITY = 6000;
    // Lazy so Ingredient is constructed only when queried (needs mods' items loaded).
    private final LazyLoadedValue<Ingredient> repairIngredient = new LazyLoadedValue<>(
            () -> Ingredient.m_43929_(ModItems.CURSED_ENTRAPMENT_SCRAP.get()));

    @Override
    public int m_6609_() { // uses
        return DURABILITY;
    }

    @Override
    public float m_6624_() { // speed
        return Tiers.NETHERITE.m_6624_();
    }

    @Override
    public float m_6631_() { // attack damage
        return 10.0F;
    }

    @Override
    public int m_6604_() {
        return Tiers.NETHERITE.m_6604_();
    }

    @Override
    public TagKey<Block> getTag() {
        return Tiers.NETHERITE.getTag();
    }

    @Override
    public int m_6601_() { // enchantment value
        return Tiers.NETHERITE.m_6601_();
    }

    @Override
    public Ingredient m_6282_() {
        return repairIngredient.m_13971_();
    }
}
