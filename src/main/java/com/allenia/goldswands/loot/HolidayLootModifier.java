/*
 * While SeasonState reports a holiday for the level, gives chest and entity loot a chance to roll
 * its own table once more. doApply checks the season first, then the m_135815_() prefix of the
 * queried table id, then a draw. Only after all three pass does it fetch the same table from the
 * context and run it with a consumer that appends into the incoming list.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.season.SeasonState;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * While a holiday applies in the level, chest and entity loot tables have a 50% chance to roll
 * their own table a second time, adding the extra items to the generated loot.
 */
public class HolidayLootModifier extends LootModifier {

    public static final Codec<HolidayLootModifier> CODEC = RecordCodecBuilder.create(inst ->
            codecStart(inst).apply(inst, HolidayLootModifier::new));

    public HolidayLootModifier(LootItemCondition[] conditions) { super(conditions); }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() { return ModLootModifiers.HOLIDAY_LOOT.get(); }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (!SeasonState.holidayAppliesIn(context.m_78952_())) return generatedLoot;
        ResourceLocation id = context.getQueriedLootTableId();
        if (id == null) return generatedLoot;
        String path = id.m_135815_();
        if (!path.startsWith("chests/") && !path.startsWith("entities/")) return generatedLoot;

        // A draw of 0.3 continues to the extra roll; 0.5 or higher keeps the loot as it is.
        if (context.m_230907_().m_188501_() >= 0.5F) return generatedLoot;
        LootTable table = context.m_278643_().m_278676_(id);
        // A missing table or the shared LootTable.f_79105_ instance leaves nothing to roll, so the
        // loot returns unchanged.
        if (table == null || table == LootTable.f_79105_) return generatedLoot;
        // Items from the second roll go in through generatedLoot::add after the first roll's
        // entries, so the returned list holds both sets.
        table.m_79131_(context, LootTable.m_246283_(context.m_78952_(), generatedLoot::add));
        return generatedLoot;
    }
}
