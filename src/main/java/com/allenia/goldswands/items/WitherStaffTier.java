/*
 * Provides a single shared Tier with durability fixed at 200, a block tag and other stats copied
 * from the iron tier, and a one-item repair ingredient.
 */
package com.allenia.goldswands.items;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public enum WitherStaffTier implements Tier {
    /**
     * A single enum constant gives one shared tier object for all users.
     */
    INSTANCE;

    private static final int DURABILITY = 200;

    @Override
    public int m_6609_() {
        return DURABILITY;
    }

    @Override
    public float m_6624_() {
        // Delegating to Tiers.IRON keeps these values matched to iron rather than duplicating its
        // numbers.
        return Tiers.IRON.m_6624_();
    }

    @Override
    public float m_6631_() {
        return Tiers.IRON.m_6631_();
    }

    @Override
    public int m_6604_() {
        return Tiers.IRON.m_6604_();
    }

    @Override
    public TagKey<Block> getTag() {
        return Tiers.IRON.getTag();
    }

    @Override
    public int m_6601_() {
        return Tiers.IRON.m_6601_();
    }

    @Override
    public Ingredient m_6282_() {
        // Each call builds a new Ingredient from a one-element item array.
        return Ingredient.m_43929_(new ItemLike[]{Items.f_41951_});
    }
}
