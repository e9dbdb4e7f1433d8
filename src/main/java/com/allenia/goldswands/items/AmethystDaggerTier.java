/*
 * Supplies a tool tier that copies every value, including the block tag, from the vanilla iron
 * tier, except the final Ingredient, which it builds from one vanilla item; INSTANCE is the only
 * value, so every user shares it.
 */
package com.allenia.goldswands.items;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public enum AmethystDaggerTier implements Tier {
    INSTANCE;

    @Override
    public int m_6609_() {
        return Tiers.IRON.m_6609_();
    }

    @Override
    public float m_6624_() {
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
        // The only member not delegated to Tiers.IRON.
        return Ingredient.m_43929_(Items.f_151049_);
    }
}
