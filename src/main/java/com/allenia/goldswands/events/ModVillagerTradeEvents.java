/*
 * Adds trades through Forge's trade events: a LightningPageForEmeralds offer at level 2 of
 * profession f_35589_, the five HermitTrades arrays at hermit levels 1 to 5, and a Dracosian
 * sapling offer in the wandering trader's generic pool.
 */
package com.allenia.goldswands.events;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.entity.ModVillagerProfessions;
import com.allenia.goldswands.trades.HermitTrades;
import com.allenia.goldswands.trades.LightningPageForEmeralds;

import java.util.List;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.BasicItemListing;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.event.village.WandererTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers villager trades:
 * - A level 2 trade of a Lightning Page for emeralds
 * - Hermit trades for levels 1 to 5
 * - Wandering Trader sells Dracosian Saplings for 5 emeralds
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModVillagerTradeEvents {

    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        if (event.getType() == VillagerProfession.f_35589_) {
            // Trade lists are keyed by trader level, and new offers are appended after those
            // already registered.
            event.getTrades().get(2).add(new LightningPageForEmeralds(12, 5));
        } else if (event.getType() == ModVillagerProfessions.HERMIT.get()) {
            // List.of wraps each array only for addAll. It rejects null elements, so a null entry
            // in any level array throws here.
            event.getTrades().get(1).addAll(List.of(HermitTrades.levelOne()));
            event.getTrades().get(2).addAll(List.of(HermitTrades.levelTwo()));
            event.getTrades().get(3).addAll(List.of(HermitTrades.levelThree()));
            event.getTrades().get(4).addAll(List.of(HermitTrades.levelFour()));
            event.getTrades().get(5).addAll(List.of(HermitTrades.levelFive()));
        }
    }

    @SubscribeEvent
    public static void onWandererTrades(WandererTradesEvent event) {
        // Costs 5 emeralds for one sapling, with up to 8 uses, 1 villager experience and a 0.05
        // price multiplier.
        event.getGenericTrades().add(new BasicItemListing(
                5, new ItemStack((ItemLike) ModBlocks.DRACOSIAN_SAPLING_ITEM.get(), 1), 8, 1, 0.05f
        ));
    }
}
