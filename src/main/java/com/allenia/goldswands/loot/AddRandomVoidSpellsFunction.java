/*
 * Fills a Void Tome with distinct random void spells. m_7372_ resolves every Supplier from
 * VoidSpells.commonPages() into a fresh list and draws a count with bound 4. For each step it
 * removes a randomly indexed Item and passes it to VoidTomeItem.withSpellAdded, keeping the
 * returned stack.
 */
package com.allenia.goldswands.loot;

import com.allenia.goldswands.items.VoidSpells;
import com.allenia.goldswands.items.VoidTomeItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Loot function for Void Tomes.
 *
 * This function adds up to 3 random void spell pages to the void tome.
 */
public class AddRandomVoidSpellsFunction extends LootItemConditionalFunction {

   public AddRandomVoidSpellsFunction(LootItemCondition[] conditions) {
      super(conditions);
   }

   @Override
   public LootItemFunctionType m_7162_() {
      return ModLootFunctions.ADD_RANDOM_VOID_SPELLS.get();
   }

   @Override
   protected ItemStack m_7372_(ItemStack stack, LootContext ctx) {
      List<Item> available = new ArrayList<>();
      // Only the pages that VoidSpells.commonPages() returns are eligible. The copy is rebuilt on
      // every call, so removals never touch the source.
      for (java.util.function.Supplier<Item> spell : VoidSpells.commonPages()) {
         available.add(spell.get());
      }

      int spellCount = ctx.m_230907_().m_188503_(4); // 0-3 spells
      // With a count of 2 and a pool of n, the index bounds are n then n-1. An empty pool ends the
      // loop before any index draw.
      for (int i = 0; i < spellCount && !available.isEmpty(); i++) {
         int index = ctx.m_230907_().m_188503_(available.size());
         Item spell = available.remove(index);
         // The returned stack replaces stack, so each spell is added on top of the last.
         stack = VoidTomeItem.withSpellAdded(stack, spell);
      }

      return stack;
   }
}
