/*
 * Appends one structure locator stack to a loot drop whenever the modifier's loot conditions pass,
 * using a codec that reads only those conditions from data.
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

public class AddStructureLocatorModifier extends LootModifier {

    public static final Codec<AddStructureLocatorModifier> CODEC = RecordCodecBuilder.create(inst ->
            codecStart(inst).apply(inst, AddStructureLocatorModifier::new)
    );

    public AddStructureLocatorModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        // Returns the codec held by the ADD_STRUCTURE_LOCATOR entry in ModLootModifiers, which
        // Forge uses to serialize this modifier type.
        return ModLootModifiers.ADD_STRUCTURE_LOCATOR.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The stack has a count of one and is added after the loot already generated. The same
        // list is returned, so earlier drops stay in place.
        generatedLoot.add(new ItemStack(ModItems.STRUCTURE_LOCATOR.get()));
        return generatedLoot;
    }
}
