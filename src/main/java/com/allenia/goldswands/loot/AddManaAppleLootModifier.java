/*
 * Adds a chance of one mana-infested apple to a fixed set of vanilla chest tables. doApply returns
 * the loot unchanged unless the queried table is in the "minecraft" namespace and its path is an
 * exact entry of GOLDEN_APPLE_CHESTS. Only then does it make a single roll against CHANCE.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Adds a low chance of a mana-infested apple to vanilla chests
 * that can contain golden apples.
 */
public class AddManaAppleLootModifier extends LootModifier {

    public static final Codec<AddManaAppleLootModifier> CODEC =
            RecordCodecBuilder.create(inst -> codecStart(inst).apply(inst, AddManaAppleLootModifier::new));

    /**
     * A draw of 0.05 from m_188501_ adds the apple; a draw of 0.25 leaves the loot as it was.
     */
    private static final float CHANCE = 0.10f;

    // The chests that can contain golden apples.
    private static final java.util.Set<String> GOLDEN_APPLE_CHESTS = java.util.Set.of(
            "chests/abandoned_mineshaft",
            "chests/ancient_city",
            "chests/desert_pyramid",
            "chests/igloo_chest",
            "chests/ruined_portal",
            "chests/simple_dungeon",
            "chests/woodland_mansion"
    );

    public AddManaAppleLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.ADD_MANA_APPLE_LOOT.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ResourceLocation lootTable = context.getQueriedLootTableId();
        if (!"minecraft".equals(lootTable.m_135827_())) return generatedLoot;
        // The set lookup is exact, not a prefix test, so a path under chests/village/ never
        // matches. Because the set is built with Set.of, its entries must be distinct or class
        // initialisation fails.
        if (!GOLDEN_APPLE_CHESTS.contains(lootTable.m_135815_())) return generatedLoot;

        if (context.m_230907_().m_188501_() < CHANCE) {
            generatedLoot.add(new ItemStack(ModItems.MANA_INFESTED_APPLE.get()));
        }
        return generatedLoot;
    }
}
