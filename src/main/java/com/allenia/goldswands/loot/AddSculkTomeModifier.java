/*
 * Unconditionally appends one Sculk Tome stack to whatever loot a table produced; any filtering
 * comes only from the conditions handed to the constructor and kept by LootModifier. CODEC builds
 * instances from those conditions alone, and codec() returns the registered ADD_SCULK_TOME entry
 * so the modifier can be written back out.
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

/** Adds one Sculk Tome to any loot event that runs with this modifier attached. */
public class AddSculkTomeModifier extends LootModifier {

    public static final Codec<AddSculkTomeModifier> CODEC = RecordCodecBuilder.create(inst ->
            codecStart(inst).apply(inst, AddSculkTomeModifier::new));

    public AddSculkTomeModifier(LootItemCondition[] conditions) { super(conditions); }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() { return ModLootModifiers.ADD_SCULK_TOME.get(); }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // A new stack is built on each call, so separate loot rolls never share one ItemStack.
        generatedLoot.add(new ItemStack(ModItems.SCULK_TOME.get()));
        return generatedLoot;
    }
}
