/*
 * Fills an Earth Tome stack with randomly chosen Earth spells when the loot function runs. m_7372_
 * copies the resolved Items of AddEarthSpellModifier.EARTH_SPELLS into a fresh list and draws a
 * spell count with bound 4. It then removes a randomly indexed Item per step and passes it to
 * EarthTomeItem.withSpellAdded, carrying the returned stack forward.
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
 * Loot function for Earth Tomes.
 * 
 * This function adds up to 3 random earth spell pages to the earth tome.
 */
public class AddRandomEarthSpellsFunction extends LootItemConditionalFunction {
   /**
    * This is the same list object as the Earth chest modifier's, so tome contents follow any edit
    * to it.
    */
   private static final List<java.util.function.Supplier<Item>> EARTH_SPELLS = AddEarthSpellModifier.EARTH_SPELLS;

   public AddRandomEarthSpellsFunction(LootItemCondition[] conditions) {
      super(conditions);
   }

   @Override
   public LootItemFunctionType m_7162_() {
      return ModLootFunctions.ADD_RANDOM_EARTH_SPELLS.get();
   }

   @Override
   protected ItemStack m_7372_(ItemStack stack, LootContext ctx) {
      // Add 0-3 distinct random earth spells
      List<Item> available = new ArrayList<>();
      for (java.util.function.Supplier<Item> spell : EARTH_SPELLS) {
         available.add(spell.get());
      }
      
      int spellCount = ctx.m_230907_().m_188503_(4); // 0-3 spells
      // Removing each pick keeps the spells distinct. With 13 spells and a count of 3, the index
      // bounds are 13, 12, then 11. The isEmpty check ends the loop early if the pool runs out.
      for (int i = 0; i < spellCount && !available.isEmpty(); i++) {
         int index = ctx.m_230907_().m_188503_(available.size());
         Item spell = available.remove(index);
         // The returned stack replaces stack, so each addition builds on the previous result.
         stack = com.allenia.goldswands.items.EarthTomeItem.withSpellAdded(stack, spell);
      }
      
      return stack;
   }
}
