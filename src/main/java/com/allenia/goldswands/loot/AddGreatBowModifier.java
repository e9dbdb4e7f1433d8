/*
 * Appends one Great Bow stack every time doApply runs, without inspecting the loot table id. Which
 * tables it reaches is set entirely by the conditions decoded through CODEC.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Loot modifier that adds the Great Bow to the generated loot.
 */
public class AddGreatBowModifier extends LootModifier {
    public static final Codec<AddGreatBowModifier> CODEC =
            RecordCodecBuilder.create(inst -> codecStart(inst).apply(inst, AddGreatBowModifier::new));

    public AddGreatBowModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        // Returns the ModLootModifiers.ADD_GREAT_BOW entry rather than the CODEC field, so
        // serialization goes through whatever codec is registered under that entry.
        return com.allenia.goldswands.loot.ModLootModifiers.ADD_GREAT_BOW.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Always add the bow; any chance comes from the modifier's conditions
        ItemStack bow = new ItemStack(ModItems.GREAT_BOW.get());
        // A new stack is built on every call, so no ItemStack instance is shared between generated
        // chests.
        generatedLoot.add(bow);
        return generatedLoot;
    }
}
