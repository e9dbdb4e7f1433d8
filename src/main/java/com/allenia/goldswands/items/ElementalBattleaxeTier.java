/*
 * Supplies the material values for a single enum constant, forwarding each accessor to the diamond
 * tier except durability, which is computed once when the class loads.
 */
package com.allenia.goldswands.items;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/** Diamond material profile with double durability. */
public enum ElementalBattleaxeTier implements Tier {
    /**
     * The only constant, passed to the battleaxe's constructor.
     */
    INSTANCE;

    // Twice the durability of a diamond tool.
    private static final int DURABILITY = Tiers.DIAMOND.m_6609_() * 2;

    /**
     * Unlike the other accessors, this returns the cached field instead of delegating on each
     * call.
     */
    @Override public int m_6609_() { return DURABILITY; }
    @Override public float m_6624_() { return Tiers.DIAMOND.m_6624_(); }
    @Override public float m_6631_() { return Tiers.DIAMOND.m_6631_(); }
    @Override public int m_6604_() { return Tiers.DIAMOND.m_6604_(); }
    /**
     * The block tag is taken directly from diamond, so both tiers use the same tag.
     */
    @Override public TagKey<Block> getTag() { return Tiers.DIAMOND.getTag(); }
    @Override public int m_6601_() { return Tiers.DIAMOND.m_6601_(); }
    @Override public Ingredient m_6282_() { return Tiers.DIAMOND.m_6282_(); }
}
