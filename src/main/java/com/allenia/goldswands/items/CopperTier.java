/*
 * Singleton tool tier whose methods each return a fixed value: constant numbers, a vanilla block
 * tag, and a repair ingredient made from a single vanilla item. Every tool built on it shares the
 * one INSTANCE.
 */
package com.allenia.goldswands.items;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public enum CopperTier implements Tier {
    INSTANCE;

    @Override
    public int m_6609_() {
        return 190;
    }

    @Override
    public float m_6624_() {
        return 5.0f;
    }

    @Override
    public float m_6631_() {
        return 1.0f;
    }

    @Override
    public int m_6604_() {
        return 1;
    }

    @Override
    public TagKey<Block> getTag(){
        return BlockTags.f_144286_;
    }

    @Override
    public int m_6601_() {
        return 13;
    }

    @Override
    public Ingredient m_6282_() {
        return Ingredient.m_43929_(Items.f_151052_);
    }
}
