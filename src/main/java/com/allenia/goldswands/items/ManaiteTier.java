package com.allenia.goldswands.items;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public enum ManaiteTier implements Tier {
    INSTANCE;

    // Durability of a single Manaite tool
    private static final int DURABILITY = 400;

    @Override public int m_6609_()                    { return DURABILITY; }
    @Override public float m_6624_()                  { return Tiers.IRON.m_6624_(); }   // mining speed
    @Override public float m_6631_()                  { return Tiers.IRON.m_6631_(); }   // attack damage bonus
    @Override public int m_6604_()                    { return Tiers.IRON.m_6604_(); }   // mining level
    @Override public TagKey<Block> getTag()           { return Tiers.IRON.getTag(); }     // minimum mineable block tier
    @Override public int m_6601_()                    { return Tiers.IRON.m_6601_(); }  // enchantability
    // Manaite tools are repaired with Manaite
    @Override public Ingredient m_6282_()  {
        return Ingredient.m_43929_(ModItems.MANAITE.get());
    }
}
