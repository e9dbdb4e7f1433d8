/*
 * Appends one water spell page per loot roll. WATER_SPELLS lists the thirteen candidate suppliers.
 * doApply draws an index from the context's m_230907_() source with m_188503_, looks up that
 * supplier and resolves it into a new stack on the incoming list. Unlike the soul spell modifier,
 * no rarity weighting is applied.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Loot modifier that appends one water spell page, picked uniformly at
 * random, to the generated loot.
 */
public class AddWaterSpellModifier extends LootModifier {

    public static final Codec< AddWaterSpellModifier > CODEC = RecordCodecBuilder.create( inst ->
            codecStart( inst ).apply( inst, AddWaterSpellModifier::new ) );

    /**
     * Every entry has the same weight, so each page's share is 1 in the list size: with thirteen
     * entries, about 7.7% per roll. Adding an entry lowers every other page's share.
     */
    public static final List< Supplier< Item > > WATER_SPELLS = List.of(
            ModItems.ICICLE_SHOT,
            ModItems.SUMMON_WATER,
            ModItems.FROST_BITE,
            ModItems.SCALDING_SPOUT,
            ModItems.GEYSER,
            ModItems.SOAKED_SPRINT,
            ModItems.REBREATHE,
            ModItems.WATER_JET,
            ModItems.WEATHER_WIZARD,
            ModItems.FREEZE,
            ModItems.BUBBLE_RISE,
            ModItems.SUMMON_WATER_GOLEM,
            ModItems.SUMMON_ICE_GOLEM
    );

    public AddWaterSpellModifier( LootItemCondition[] conditions )
    { super( conditions ); }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.ADD_WATER_SPELL.get();
    }

    @Override
    protected ObjectArrayList< ItemStack > doApply( ObjectArrayList< ItemStack > generatedLoot,
                                                    LootContext context
    )
    {
        // The index comes straight from m_188503_(WATER_SPELLS.size()), so it must stay in 0 to
        // size-1.
        Supplier< Item > award = WATER_SPELLS.get( context.m_230907_().m_188503_( WATER_SPELLS.size() ) );
        generatedLoot.add( new ItemStack( award.get() ) );
        return generatedLoot;
    }
}
