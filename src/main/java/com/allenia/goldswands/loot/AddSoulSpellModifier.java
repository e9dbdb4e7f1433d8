/*
 * Appends exactly one soul spell page per loot roll. SOUL_SPELLS holds the thirteen candidate
 * suppliers. doApply hands PageRarity.pick the list, a function that resolves each supplier to its
 * Item, and the context's m_230907_() source, then builds a stack from whichever supplier comes
 * back. CODEC and codec() only carry the conditions handed to the constructor.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.PageRarity;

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
 * Loot modifier that appends one soul spell page, picked by rarity, to the
 * generated loot.
 */
public class AddSoulSpellModifier extends LootModifier {

    public static final Codec< AddSoulSpellModifier > CODEC = RecordCodecBuilder.create( inst ->
            codecStart( inst ).apply( inst, AddSoulSpellModifier::new ) );

    /**
     * Order and membership here are the whole pool that PageRarity.pick chooses from, so adding a
     * page means adding its supplier. The suppliers are resolved only inside doApply, not when
     * this list is built.
     */
    public static final List< Supplier< Item > > SOUL_SPELLS = List.of(
            ModItems.WITHER_SKULL,
            ModItems.SOUL_GARDENS,
            ModItems.NECROTIC_GOLEMS,
            ModItems.WITHER,
            ModItems.SOUL_LASER,
            ModItems.SOUL_RUPTURE,
            ModItems.ANGELIC_BLESSING,
            ModItems.SOUL_SWAP,
            ModItems.DEMON_FISTS,
            ModItems.ALLY_CONVERSION,
            ModItems.SOUL_BURN,
            ModItems.SOUL_TOTEM,
            ModItems.SOUL_ABSORPTION
    );

    public AddSoulSpellModifier( LootItemCondition[] conditions )
    { super( conditions ); }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.ADD_SOUL_SPELL.get();
    }

    @Override
    protected ObjectArrayList< ItemStack > doApply( ObjectArrayList< ItemStack > generatedLoot,
                                                    LootContext context
    )
    {
        // Supplier::get lets pick look at each candidate's Item while still returning the supplier
        // itself, which is resolved again on the next line.
        Supplier< Item > award = PageRarity.pick( SOUL_SPELLS, Supplier::get, context.m_230907_() );
        generatedLoot.add( new ItemStack( award.get() ) );
        return generatedLoot;
    }
}
