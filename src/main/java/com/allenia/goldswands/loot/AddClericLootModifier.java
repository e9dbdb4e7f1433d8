/*
 * Adds Cleric items to vanilla village chest loot once Forge has passed the modifier's conditions.
 * doApply first checks the queried loot table id and returns every other table untouched. It then
 * makes two separate rolls on the context's random source: one for a spell page drawn from
 * ClericSpells.pages(), and one for the Cleric Tome. Because the rolls are independent, a chest
 * can gain a page, a tome, both or neither.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.ClericSpells;
import com.allenia.goldswands.items.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Adds Cleric content to village chests:
 *  - a Cleric spell page with low chance, and
 *  - a much rarer Cleric Tome with low chance.
 */
public class AddClericLootModifier extends LootModifier {
   public static final Codec<AddClericLootModifier> CODEC =
           RecordCodecBuilder.create(inst -> codecStart(inst).apply(inst, AddClericLootModifier::new));

   /**
    * Each chance is compared with its own m_188501_ draw. With 0.20, a draw of 0.15 adds a page
    * and a draw of 0.35 does not.
    */
   private static final float PAGE_CHANCE = 0.20f;
   private static final float TOME_CHANCE = 0.05f;

   private static final String VILLAGE_CHESTS = "chests/village/";

   public AddClericLootModifier(LootItemCondition[] conditions) {
      super(conditions);
   }

   @Override
   public Codec<? extends IGlobalLootModifier> codec() {
      return ModLootModifiers.ADD_CLERIC_LOOT.get();
   }

   @Override
   protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
      ResourceLocation id = context.getQueriedLootTableId();
      // Both parts of the id must match: m_135827_ must equal "minecraft" and m_135815_ must start
      // with VILLAGE_CHESTS. Modded or non-village tables get the loot list back unchanged.
      if (!"minecraft".equals(id.m_135827_()) || !id.m_135815_().startsWith(VILLAGE_CHESTS)) return generatedLoot;

      if (context.m_230907_().m_188501_() < PAGE_CHANCE) {
         List<Supplier<Item>> pages = ClericSpells.pages();
         // The list size bounds the m_188503_ draw used as the index, and only the chosen Supplier
         // is resolved.
         Item pick = pages.get(context.m_230907_().m_188503_(pages.size())).get();
         generatedLoot.add(new ItemStack(pick));
      }
      if (context.m_230907_().m_188501_() < TOME_CHANCE) {
         generatedLoot.add(new ItemStack(ModItems.CLERIC_TOME.get()));
      }
      return generatedLoot;
   }
}
