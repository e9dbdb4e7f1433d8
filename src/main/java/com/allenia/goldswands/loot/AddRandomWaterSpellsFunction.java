/*
 * Fills a Water Tome stack with randomly chosen water spells. m_7372_ copies the resolved Items of
 * AddWaterSpellModifier.WATER_SPELLS into a fresh list and draws a count with bound 4. It then
 * removes a randomly indexed Item per step and passes it to WaterTomeItem.withSpellAdded, carrying
 * the returned stack forward.
 */
package com.allenia.goldswands.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Loot function for Water Tomes.
 * 
 * This function adds up to 3 random water spell pages to the water tome.
 */
public class AddRandomWaterSpellsFunction extends LootItemConditionalFunction {
   /**
    * This is the same public list the water chest modifier uses, so tome contents follow any edit
    * to it.
    */
   private static final List<java.util.function.Supplier<Item>> WATER_SPELLS = AddWaterSpellModifier.WATER_SPELLS;

   public AddRandomWaterSpellsFunction(LootItemCondition[] conditions) {
      super(conditions);
   }

   @Override
   public LootItemFunctionType m_7162_() {
      return ModLootFunctions.ADD_RANDOM_WATER_SPELLS.get();
   }

   @Override
   protected ItemStack m_7372_(ItemStack stack, LootContext ctx) {
      // Add 0-3 distinct random water spells
      List<Item> available = new ArrayList<>();
      for (java.util.function.Supplier<Item> spell : WATER_SPELLS) {
         available.add(spell.get());
      }
      
      int spellCount = ctx.m_230907_().m_188503_(4); // 0-3 spells
      // Each pick is removed, so spells never repeat. For a pool of n, a count of 3 gives index
      // bounds n, n-1, then n-2, and the isEmpty check stops the loop if the pool is exhausted.
      for (int i = 0; i < spellCount && !available.isEmpty(); i++) {
         int index = ctx.m_230907_().m_188503_(available.size());
         Item spell = available.remove(index);
         // The returned stack replaces stack, so each addition builds on the previous result.
         stack = com.allenia.goldswands.items.WaterTomeItem.withSpellAdded(stack, spell);
      }
      
      return stack;
   }
}
