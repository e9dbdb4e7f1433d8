/*
 * Adds exactly one Earth spell page every time it is applied. doApply resolves an entry of
 * EARTH_SPELLS, picked by an m_188503_ draw bounded by the list size, and appends it. It checks no
 * loot table id and rolls no chance, so where and how often it fires depends wholly on the
 * conditions supplied through CODEC, which Forge tests before doApply runs.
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

public class AddEarthSpellModifier extends LootModifier {
   public static final Codec<AddEarthSpellModifier> CODEC =
           RecordCodecBuilder.create(inst -> codecStart(inst).apply(inst, AddEarthSpellModifier::new));

   /**
    * This list is public and shared: AddRandomEarthSpellsFunction reads the same list for Earth
    * Tome contents. Adding, removing or reordering entries therefore changes both chest drops and
    * tome contents. With 13 entries the index draw has bound 13.
    */
   public static final List<java.util.function.Supplier<Item>> EARTH_SPELLS = List.of(
           com.allenia.goldswands.items.ModItems.EARTH_WALL,
           com.allenia.goldswands.items.ModItems.GROWTH_SURGE,
           com.allenia.goldswands.items.ModItems.EARTH_MOUTH,
           com.allenia.goldswands.items.ModItems.PILLAR_FOREST,
           com.allenia.goldswands.items.ModItems.CRUMBLE,
           com.allenia.goldswands.items.ModItems.SOLIDIFY,
           com.allenia.goldswands.items.ModItems.STONE_SKIN,
           com.allenia.goldswands.items.ModItems.SUMMON_ORE,
           com.allenia.goldswands.items.ModItems.RING_OF_THORNS,
           com.allenia.goldswands.items.ModItems.FOSSILIZE,
           com.allenia.goldswands.items.ModItems.SUMMON_EARTH_GOLEM,
           com.allenia.goldswands.items.ModItems.ROOT_ASCENSION,
           com.allenia.goldswands.items.ModItems.EARTH_SHOT);

   public AddEarthSpellModifier(LootItemCondition[] conditions) { super(conditions); }

   @Override public Codec<? extends IGlobalLootModifier> codec() {
      return com.allenia.goldswands.loot.ModLootModifiers.ADD_EARTH_SPELL.get();
   }

   @Override
   protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
      // Only the chosen Supplier is resolved, here at loot time; the list itself holds unresolved
      // Suppliers.
      var pick = EARTH_SPELLS.get(context.m_230907_().m_188503_(EARTH_SPELLS.size())).get();
      generatedLoot.add(new ItemStack(pick));
      return generatedLoot;
   }
}
