/*
 * Adds one spell item, picked from a fixed list of thirteen suppliers, to generated loot whenever
 * the modifier's conditions allow it. CODEC reads only the conditions, and codec() returns the
 * registered codec. Each call to doApply makes its own pick, so repeated drops can differ.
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

public class AddLightningSpellModifier extends LootModifier {
    public static final Codec<AddLightningSpellModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst)
            .apply(inst, AddLightningSpellModifier::new));

    /**
     * Holds suppliers, not items, and each one is resolved only at pick time inside doApply. With
     * 13 entries, valid indexes run from 0 to 12, and adding or removing an entry changes that
     * range on its own through size().
     */
    public static final List<Supplier<Item>> LIGHTNING_SPELLS = List.of(
            ModItems.STATIC_SHOCK, ModItems.ELECTRIC_CABLE, ModItems.CHAIN_LIGHTNING,
            ModItems.ELECTRO_FORCE, ModItems.LIGHTNING_WAKE, ModItems.LIGHTNING_BOLT,
            ModItems.SUMMON_WIND, ModItems.GODSPEED, ModItems.SOFT_DESCENT,
            ModItems.CLOUD_WALK, ModItems.SUMMON_AIR_GOLEM, ModItems.SUMMON_ELECTRIC_GOLEM, 
            ModItems.STATIC_SPRINGS
    );

    public AddLightningSpellModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.ADD_LIGHTNING_SPELL.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The list size is passed to m_188503_ on the context's m_230907_() object, and the result
        // is used as the list index. For example, a result of 5 selects LIGHTNING_BOLT, and the
        // supplier is then resolved with get().
        Item chosen = LIGHTNING_SPELLS.get(context.m_230907_().m_188503_(LIGHTNING_SPELLS.size())).get();
        // Only the chosen spell is added, as a single stack after the existing loot.
        generatedLoot.add(new ItemStack(chosen));
        return generatedLoot;
    }
}
