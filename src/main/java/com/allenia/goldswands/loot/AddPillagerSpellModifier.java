/*
 * Adds exactly one pillager-themed spell page each time it runs, chosen from PILLAGER_SPELLS by an
 * m_188503_ draw bounded by the list size. It checks no loot table id and rolls no chance, so the
 * conditions decoded through CODEC decide where and how often it applies.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public class AddPillagerSpellModifier extends LootModifier {
   public static final Codec<AddPillagerSpellModifier> CODEC =
           RecordCodecBuilder.create(inst -> codecStart(inst).apply(inst, AddPillagerSpellModifier::new));

   /**
    * Seven entries give an index draw bound of 7. A new spell only needs adding here to join the
    * pool, and the bound follows the list size automatically.
    */
   public static final List<java.util.function.Supplier<Item>> PILLAGER_SPELLS = List.of(
           com.allenia.goldswands.items.ModItems.PILLAGE_SHOT,
           com.allenia.goldswands.items.ModItems.SUMMON_AXE,
           com.allenia.goldswands.items.ModItems.RAVAGE_NATURE,
           com.allenia.goldswands.items.ModItems.SUMMON_VEXES,
           com.allenia.goldswands.items.ModItems.EVOKER_FANGS,
           com.allenia.goldswands.items.ModItems.ILLUSION,
           com.allenia.goldswands.items.ModItems.VISIONS_OF_EVIL);

   public AddPillagerSpellModifier(LootItemCondition[] conditions) {
      super(conditions);
   }

   @Override public Codec<? extends IGlobalLootModifier> codec() {
      return ModLootModifiers.ADD_PILLAGER_SPELL.get();
   }

   @Override
   protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
      // The Supplier is resolved only after it is chosen, and a fresh stack is appended on every
      // call.
      Item pick = PILLAGER_SPELLS.get(context.m_230907_().m_188503_(PILLAGER_SPELLS.size())).get();
      generatedLoot.add(new ItemStack(pick));
      return generatedLoot;
   }
}
