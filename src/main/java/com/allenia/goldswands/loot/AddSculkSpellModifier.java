/*
 * Adds one spell item, picked from six suppliers, to generated loot when the modifier's conditions
 * pass. Apart from its shorter list, it works the same way as the lightning modifier: the codec
 * reads only the conditions, and doApply makes a fresh pick on each call.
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

public class AddSculkSpellModifier extends LootModifier {
    public static final Codec<AddSculkSpellModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst)
            .apply(inst, AddSculkSpellModifier::new));

    /**
     * Each supplier is resolved only after it is chosen. With six entries, indexes 0 to 5 are
     * valid, and a new entry widens the range automatically through size().
     */
    public static final List<Supplier<Item>> SCULK_SPELLS = List.of(
            ModItems.SCULK_SHROUD, ModItems.SILENT_STEP, ModItems.SHRIEK,
            ModItems.SPREAD, ModItems.LIFE_STEAL, ModItems.SCULK_SHOT
    );

    public AddSculkSpellModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.ADD_SCULK_SPELL.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The size, 6, is passed to m_188503_ on the context's m_230907_() object, and the result
        // is used as the index. For example, a result of 4 selects LIFE_STEAL.
        Item chosen = SCULK_SPELLS.get(context.m_230907_().m_188503_(SCULK_SPELLS.size())).get();
        // Appends a single stack of the chosen spell and keeps the earlier drops.
        generatedLoot.add(new ItemStack(chosen));
        return generatedLoot;
    }
}
