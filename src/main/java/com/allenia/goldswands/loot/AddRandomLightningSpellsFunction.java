/*
 * Fills a Lightning Tome stack with randomly chosen lightning spells. m_7372_ copies the resolved
 * Items of AddLightningSpellModifier.LIGHTNING_SPELLS into a fresh list and draws a count with
 * bound 4. For each step it removes a randomly indexed Item and passes it to
 * LightningTomeItem.withSpellAdded, keeping the returned stack.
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
 * Loot function for Lightning Tomes.
 * 
 * This function adds up to 3 random lightning spell pages to the lightning tome.
 */
public class AddRandomLightningSpellsFunction extends LootItemConditionalFunction {
   /**
    * This reads the public list of AddLightningSpellModifier, so tome contents follow any edit to
    * that list.
    */
   private static final List<java.util.function.Supplier<Item>> LIGHTNING_SPELLS = AddLightningSpellModifier.LIGHTNING_SPELLS;

   public AddRandomLightningSpellsFunction(LootItemCondition[] conditions) {
      super(conditions);
   }

   @Override
   public LootItemFunctionType m_7162_() {
      return ModLootFunctions.ADD_RANDOM_LIGHTNING_SPELLS.get();
   }

   @Override
   protected ItemStack m_7372_(ItemStack stack, LootContext ctx) {
      // Add 0-3 distinct random lightning spells
      List<Item> available = new ArrayList<>();
      for (java.util.function.Supplier<Item> spell : LIGHTNING_SPELLS) {
         available.add(spell.get());
      }
      
      int spellCount = ctx.m_230907_().m_188503_(4); // 0-3 spells
      // Each pick is removed, so no spell repeats. For a pool of n, a count of 3 gives index
      // bounds n, n-1, then n-2. An empty pool stops the loop before any index draw.
      for (int i = 0; i < spellCount && !available.isEmpty(); i++) {
         int index = ctx.m_230907_().m_188503_(available.size());
         Item spell = available.remove(index);
         // The returned stack replaces stack, so each spell is added on top of the previous ones.
         stack = com.allenia.goldswands.items.LightningTomeItem.withSpellAdded(stack, spell);
      }
      
      return stack;
   }
}
