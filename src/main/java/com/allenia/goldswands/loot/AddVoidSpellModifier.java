/*
 * Appends one page taken from VoidSpells.commonPages(), selected by index with the context's
 * m_230907_() source. The list is fetched on every call rather than held in a field here, and only
 * the conditions given to the constructor limit when this runs.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.VoidSpells;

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
 * Adds one random common void spell page to the generated loot.
 */
public class AddVoidSpellModifier extends LootModifier {

    public static final Codec<AddVoidSpellModifier> CODEC = RecordCodecBuilder.create(inst ->
            codecStart(inst).apply(inst, AddVoidSpellModifier::new));

    public AddVoidSpellModifier(LootItemCondition[] conditions) { super(conditions); }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() { return ModLootModifiers.ADD_VOID_SPELL.get(); }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        List<Supplier<Item>> commons = VoidSpells.commonPages();
        // The m_188503_ result indexes commons directly, so it must stay within 0 to size-1. With
        // five common pages, for example, the valid indices are 0 through 4.
        Supplier<Item> page = commons.get(context.m_230907_().m_188503_(commons.size()));
        generatedLoot.add(new ItemStack(page.get()));
        return generatedLoot;
    }
}
