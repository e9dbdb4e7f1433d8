/*
 * Provides a single-constant tool tier that forwards every stat, including the block tag, to the
 * diamond tier. The only thing it replaces is the repair ingredient, which becomes the refined
 * manaite ingot from ModItems; the hoe and the pickaxe both pass INSTANCE to their parents.
 */
package com.allenia.goldswands.items;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/** Tool tier for Refined Manaite: diamond stats, repaired with refined manaite ingots. */
public enum RefinedManaiteTier implements Tier
{
    INSTANCE;

    @Override public int m_6609_() {return Tiers.DIAMOND.m_6609_();}
    @Override public float m_6624_() {return Tiers.DIAMOND.m_6624_();}
    @Override public float m_6631_() {return Tiers.DIAMOND.m_6631_();}
    @Override public int m_6604_() {return Tiers.DIAMOND.m_6604_();}
    @Override public TagKey<Block> getTag() {return Tiers.DIAMOND.getTag();}
    @Override public int m_6601_() {return Tiers.DIAMOND.m_6601_();}
    /**
     * The ingot is fetched through get() each time this is called instead of being stored in a
     * field.
     */
    @Override public Ingredient m_6282_() {return Ingredient.m_43929_(ModItems.REFINED_MANAITE_INGOT.get());}
}
