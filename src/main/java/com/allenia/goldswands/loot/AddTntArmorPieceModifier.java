/*
 * Appends one TNT armor piece chosen by index from a four-element array of helmet, chestplate,
 * leggings and boots. The conditions passed to the constructor decide when doApply runs; they are
 * kept by LootModifier and round-tripped by CODEC. doApply itself makes no further checks.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Adds one random TNT armor piece (helmet, chestplate, leggings, or boots) to the generated loot.
 */
public class AddTntArmorPieceModifier extends LootModifier {

    public static final Codec<AddTntArmorPieceModifier> CODEC = RecordCodecBuilder.create(inst ->
            codecStart(inst).apply(inst, AddTntArmorPieceModifier::new));

    public AddTntArmorPieceModifier(LootItemCondition[] conditions) { super(conditions); }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() { return ModLootModifiers.ADD_TNT_ARMOR_PIECE.get(); }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The array is built on each call, so the four suppliers are resolved at roll time rather
        // than when the class loads.
        Item[] pieces = {
                ModItems.TNT_HELMET.get(), ModItems.TNT_CHESTPLATE.get(),
                ModItems.TNT_LEGGINGS.get(), ModItems.TNT_BOOTS.get()
        };
        // The m_188503_ result is used directly as an array index, so it must lie in 0 to 3 for
        // this four-piece array.
        generatedLoot.add(new ItemStack(pieces[context.m_230907_().m_188503_(pieces.length)]));
        return generatedLoot;
    }
}
