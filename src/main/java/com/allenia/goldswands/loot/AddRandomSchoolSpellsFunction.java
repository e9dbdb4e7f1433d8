/*
 * Fills a Fire or Soul tome with distinct random spells, with the school chosen by the string
 * given at construction. m_7372_ maps school to COMMON_FIRE_SPELLS or
 * AddSoulSpellModifier.SOUL_SPELLS and copies the resolved Items into a mutable list. It then
 * draws a count with bound 4 and removes one random entry per added spell, so none repeats.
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
 * Loot function for Fire and Soul Tomes.
 * 
 * This function adds up to 3 random spell pages of the appropriate school
 * to the tome.
 */
public class AddRandomSchoolSpellsFunction extends LootItemConditionalFunction {
   /**
    * This is matched case-sensitively against "fire" and "soul"; any other value yields an empty
    * pool.
    */
   final String school;

   public AddRandomSchoolSpellsFunction(LootItemCondition[] conditions, String school) {
      super(conditions);
      this.school = school;
   }

   @Override
   public LootItemFunctionType m_7162_() {
      return ModLootFunctions.ADD_RANDOM_SCHOOL_SPELLS.get();
   }

   @Override
   protected ItemStack m_7372_(ItemStack stack, LootContext ctx) {
      List<java.util.function.Supplier<Item>> spellPool = switch (school) {
         // Second Sun is not in this list, so fire tomes never receive it here.
         case "fire" -> AddFireSpellModifier.COMMON_FIRE_SPELLS;
         case "soul" -> AddSoulSpellModifier.SOUL_SPELLS;
         // For an unknown school the count is still drawn, but the isEmpty guard stops the loop at
         // once and the stack comes back unchanged. As a result, the SoulTomeItem branch below is
         // reached only for "soul".
         default -> List.of();
      };
      
      // Add 0-3 distinct random spells from the appropriate school
      List<Item> available = new ArrayList<>();
      for (java.util.function.Supplier<Item> spell : spellPool) {
         available.add(spell.get());
      }
      
      int spellCount = ctx.m_230907_().m_188503_(4); // 0-3 spells
      for (int i = 0; i < spellCount && !available.isEmpty(); i++) {
         int index = ctx.m_230907_().m_188503_(available.size());
         // Removing the pick shrinks the next index bound by one; with 12 fire spells and a count
         // of 2, the bounds are 12 then 11.
         Item spell = available.remove(index);
         
         // Add the spell to the tome
         stack = school.equals("fire") ? 
            com.allenia.goldswands.items.FireTomeItem.withSpellAdded(stack, spell) :
            com.allenia.goldswands.items.SoulTomeItem.withSpellAdded(stack, spell);
      }
      
      return stack;
   }
}
