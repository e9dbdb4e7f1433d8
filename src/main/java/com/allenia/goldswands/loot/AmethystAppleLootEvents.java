/*
 * Listens for loot tables as they load and appends a one-roll pool holding an Amethyst Apple
 * behind a CHANCE condition. Only the twelve tables listed in TABLES get the pool. The table
 * object from the event is changed in place, and nothing is stored in this class between events.
 */
package com.allenia.goldswands.loot;

import com.allenia.goldswands.items.ModItems;

import java.util.Set;

import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a 33% chance of an Amethyst Apple to a set of vanilla chest loot tables.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class AmethystAppleLootEvents {

    private static final float CHANCE = 0.33F;
    /**
     * These strings are matched against the id's m_135815_() only after its m_135827_() has
     * equalled "minecraft". A table with one of these strings under any other m_135827_() value is
     * left alone.
     */
    private static final Set<String> TABLES = Set.of(
            "chests/simple_dungeon",
            "chests/abandoned_mineshaft",
            "chests/stronghold_corridor",
            "chests/stronghold_crossing",
            "chests/stronghold_library",
            "chests/woodland_mansion",
            "chests/ancient_city",
            "chests/bastion_treasure",
            "chests/end_city_treasure",
            "chests/nether_bridge",
            "chests/desert_pyramid",
            "chests/jungle_temple"
    );

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        if (!event.getName().m_135827_().equals("minecraft")) return;
        if (!TABLES.contains(event.getName().m_135815_())) return;

        // One constant roll of a single entry, gated by CHANCE, means roughly one matching chest
        // in three gains an apple. The table's existing pools are untouched.
        LootPool pool = LootPool.m_79043_()
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79076_(LootItem.m_79579_(ModItems.AMETHYST_APPLE.get()))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(CHANCE))
                .m_79082_();

        event.getTable().addPool(pool);
    }
}
