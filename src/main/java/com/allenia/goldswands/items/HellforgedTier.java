/*
 * Implements Tier as one enum constant that copies netherite's values for most properties. It
 * fixes the attack damage bonus at 7.0, repairs with the same item as the Hellforged armor and
 * doubles netherite's durability.
 */
package com.allenia.goldswands.items;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Hellforged tools: netherite behaviour (mining level, speed, enchantability delegate to
 * {@link Tiers#NETHERITE}), a fixed attack damage bonus and twice netherite's durability.
 */
public enum HellforgedTier implements Tier {

    INSTANCE;

    /**
     * Computed once when the enum class initializes, from netherite's own value, so the ratio
     * stays 2:1.
     */
    private static final int DURABILITY = Tiers.NETHERITE.m_6609_() * 2;

    @Override
    public int m_6609_() {
        return DURABILITY;
    }

    @Override
    public float m_6624_() {
        return Tiers.NETHERITE.m_6624_();
    }

    @Override
    public float m_6631_() {
        return 7.0f;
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
    public int m_6601_() {
        return Tiers.NETHERITE.m_6601_();
    }

    @Override
    public Ingredient m_6282_() {
        return Ingredient.m_43929_(Items.f_42418_);
    }
}
