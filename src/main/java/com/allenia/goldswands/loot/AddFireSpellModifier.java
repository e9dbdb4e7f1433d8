/*
 * Adds exactly one fire spell page each time it is applied. A first roll on the context's random
 * source decides whether the page is the rare Second Sun. Only when that roll fails does a second
 * draw pick from COMMON_FIRE_SPELLS. There is no table id check or other chance, so the conditions
 * given through CODEC decide where it applies.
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

public class AddFireSpellModifier extends LootModifier {
    public static final Codec<AddFireSpellModifier> CODEC =
            RecordCodecBuilder.create(inst -> codecStart(inst).apply(inst, AddFireSpellModifier::new));

    private static final float SECOND_SUN_CHANCE = 0.015f; // 1.5%

    /**
     * Second Sun is kept out of this public list, so it can only come from the rare roll.
     * AddRandomSchoolSpellsFunction also uses this list for fire tomes, so tomes never receive
     * Second Sun through it.
     */
    public static final List<java.util.function.Supplier<Item>> COMMON_FIRE_SPELLS = List.of(
            com.allenia.goldswands.items.ModItems.FIRE_BOLT,
            com.allenia.goldswands.items.ModItems.FLAME_IMMUNITY,
            com.allenia.goldswands.items.ModItems.FLAMETHROWER,
            com.allenia.goldswands.items.ModItems.SHRAPNEL,
            com.allenia.goldswands.items.ModItems.LAVA_SKIN,
            com.allenia.goldswands.items.ModItems.SMELT_SHOT,
            com.allenia.goldswands.items.ModItems.BOMB,
            com.allenia.goldswands.items.ModItems.CORRUPTION,
            com.allenia.goldswands.items.ModItems.DIMENSIONAL_RELOCATION,
            com.allenia.goldswands.items.ModItems.DIMENSIONAL_DOORWAY,
            com.allenia.goldswands.items.ModItems.SUMMON_FIRE_GOLEM,
            com.allenia.goldswands.items.ModItems.SELF_PROPULSION
    );

    public AddFireSpellModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return com.allenia.goldswands.loot.ModLootModifiers.ADD_FIRE_SPELL.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        Item pick;
        // With SECOND_SUN_CHANCE at 0.015, a draw of 0.010 yields Second Sun, while 0.400 falls
        // through to the common pool of 12. The else branch uses one more random draw than the
        // rare branch does.
        if (context.m_230907_().m_188501_() < SECOND_SUN_CHANCE) {
            pick = com.allenia.goldswands.items.ModItems.SECOND_SUN.get();
        } else {
            pick = COMMON_FIRE_SPELLS.get(context.m_230907_().m_188503_(COMMON_FIRE_SPELLS.size())).get();
        }
        generatedLoot.add(new ItemStack(pick));
        return generatedLoot;
    }
}
