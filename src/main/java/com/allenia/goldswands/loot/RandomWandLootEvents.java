/*
 * As each chest loot table loads, adds one extra pool to it, giving every chest table a small
 * separate chance of a random wand on top of its own pools.
 */
package com.allenia.goldswands.loot;

import com.allenia.goldswands.items.ModItems;

import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Injects a pool using {@link RandomWandFunction} into every loot table whose path contains
 * {@code chests/} via {@link LootTableLoadEvent}, with its own roll (3%) at drop time. Every
 * successful roll yields a wand with random remaining durability (negative {@code durability}).
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class RandomWandLootEvents {

    /** Roll chance of the injected pool. */
    private static final float CHANCE = 0.03f;

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        // This is a substring test, so nested paths such as chests/village/village_armorer also
        // match.
        if (!event.getName().m_135815_().contains("chests/")) {
            return;
        }

        // Every roll yields a wand with a random remaining charge (negative `durability` attribute).
        LootPool pool = LootPool.m_79043_()
                .m_165133_(ConstantValue.m_165692_(1f))
                .m_79076_(LootItem.m_79579_(ModItems.WILD_MAGIC_WAND.get())
                        .m_79078_(RandomWandFunction.builder(-1f)))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(CHANCE))
                .m_79082_();

        // Runs on every load of a matching table, so each reload adds a new pool to the newly
        // loaded table. WILD_MAGIC_WAND only fills the entry, because RandomWandFunction replaces
        // it with a randomly chosen wand.
        event.getTable().addPool(pool);
    }
}
