/*
 * Unconditionally appends one Void Tome stack to the generated loot list and returns that same
 * list. When it runs is decided only by the conditions passed to the constructor, which
 * LootModifier keeps and CODEC reads and writes. codec() points at the registered ADD_VOID_TOME
 * entry.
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
 * Adds one Void Tome to the generated loot.
 */
public class AddVoidTomeModifier extends LootModifier {

    public static final Codec<AddVoidTomeModifier> CODEC = RecordCodecBuilder.create(inst ->
            codecStart(inst).apply(inst, AddVoidTomeModifier::new));

    public AddVoidTomeModifier(LootItemCondition[] conditions) { super(conditions); }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() { return ModLootModifiers.ADD_VOID_TOME.get(); }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The incoming list is mutated and returned rather than copied, so earlier entries keep
        // their order and the tome ends up last.
        generatedLoot.add(new ItemStack(ModItems.VOID_TOME.get()));
        return generatedLoot;
    }
}
