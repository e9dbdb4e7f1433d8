/*
 * Checks the mod's trade listeners in two ways. The first test posts Forge's trade events straight
 * onto the event bus with fresh lists, so whatever the lists then hold came from listeners. It
 * builds offers from those listings with a fixed-seed random. The other two tests go through the
 * game itself: they summon a trader, read its menu rows from chat with a regex, buy one row and
 * count the inventory afterwards. The helpers count, trades and offers are shared by these tests.
 */
package com.allenia.goldswands.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.entity.ModVillagerProfessions;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.loot.AddLightningSpellModifier;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.allenia.goldswands.GameChat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.client.main.LocalGame;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.event.village.WandererTradesEvent;
import org.junit.jupiter.api.Test;

/** The trade events Forge fires when it builds the trade tables: the cleric sells a lightning page, the hermit trades at every level, the wandering trader sells the Dracosian sapling. */
class VillagerTradesTest {

    @Test
    void modTradesJoinTheTradeTables() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-trades").toFile());
        try {
            // A villager entity is created but never added to the world; it only serves as the
            // trader argument when building offers.
            Entity trader = EntityType.f_20492_.m_20615_(game.player.m_9236_());
            // Seed 1 makes the random choices inside the listings the same on every run.
            RandomSource random = RandomSource.m_216335_(1L);

            // trades starts each level with an empty list, so the size check below proves the
            // listeners added exactly one level-2 cleric listing.
            List<MerchantOffer> cleric = offers(trades(VillagerProfession.f_35589_).get(2), trader, random);
            assertEquals(1, cleric.size());
            // The result must be one of the lightning spell items, whichever one the random
            // picked.
            assertTrue(AddLightningSpellModifier.LIGHTNING_SPELLS.stream().map(Supplier::get).anyMatch(cleric.get(0).m_45368_()::m_150930_));
            // The price must be emeralds and fit in a single stack.
            assertTrue(cleric.get(0).m_45352_().m_150930_(Items.f_42616_) && cleric.get(0).m_45352_().m_41613_() <= 64);

            Int2ObjectMap<List<VillagerTrades.ItemListing>> hermit = trades(ModVillagerProfessions.HERMIT.get());
            for (int level = 1; level <= 5; level++) {
                // Every level from 1 to 5 must get at least one listing, and no built offer may
                // have an empty cost or an empty result.
                List<MerchantOffer> offers = offers(hermit.get(level), trader, random);
                assertFalse(offers.isEmpty(), "hermit level " + level);
                for (MerchantOffer o : offers) assertFalse(o.m_45368_().m_41619_() || o.m_45352_().m_41619_(), "hermit level " + level);
            }
            // The level-5 listings are built again here, so the random has moved on; the first
            // level-5 offer must still be the tome for 64 shards.
            MerchantOffer tome = offers(hermit.get(5), trader, random).get(0);
            assertTrue(tome.m_45368_().m_150930_(ModItems.HERMIT_TOME.get()));
            assertTrue(tome.m_45352_().m_150930_(ModItems.SKY_SHARD.get()) && tome.m_45352_().m_41613_() == 64);

            // Two empty lists, so the generic trades hold only what listeners add.
            WandererTradesEvent wanderer = new WandererTradesEvent(new ArrayList<>(), new ArrayList<>());
            MinecraftForge.EVENT_BUS.post(wanderer);
            List<MerchantOffer> generic = offers(wanderer.getGenericTrades(), trader, random);
            // At least one generic offer must sell the sapling for exactly 5 emeralds.
            assertTrue(generic.stream().anyMatch(o -> o.m_45368_().m_150930_(ModBlocks.DRACOSIAN_SAPLING_ITEM.get())
                    && o.m_45352_().m_150930_(Items.f_42616_) && o.m_45352_().m_41613_() == 5));
        } finally {
            game.close();
        }
    }

    /** A hermit summoned at level 5 offers the trades the event added at server start; buying one through the merchant menu pays the shards and gives the item. */
    @Test
    void aHermitSellsThroughTheMerchantMenu() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-hermit").toFile());
        try {
            // The summon sets level 5 in the villager's NBT, so every hermit level has unlocked
            // its trades.
            game.play("/summon minecraft:villager ~1 ~ ~ {VillagerData:{profession:\"goldswands:hermit\",level:5}}");
            game.play("give goldswands:sky_shard 64");
            // Two stacks give 128 shards, enough for any row priced in shards.
            game.play("give goldswands:sky_shard 64");
            String shown = GameChat.say(game, "useentity minecraft:villager");
            // Group 1 is the row's button number, group 2 the shard price and group 3 the id of
            // the item sold.
            Matcher trade = Pattern.compile("\\[trade\\] (\\d+): (\\d+) goldswands:sky_shard -> (goldswands:\\S+)").matcher(shown);
            assertTrue(trade.find(), shown);
            game.play("button " + trade.group(1));
            // After the row is picked, slot 2 of the merchant menu holds the result, and clicking
            // it makes the purchase.
            game.play("click 2");
            game.play("close");

            var sold = ForgeRegistries.ITEMS.getValue(new ResourceLocation(trade.group(3)));
            assertEquals(1, count(game, sold));
            // The price comes from the row itself, so the check holds whichever row matched first:
            // 128 minus that price.
            assertEquals(128 - Integer.parseInt(trade.group(2)), count(game, ModItems.SKY_SHARD.get()));
            Villager hermit = null;
            // Only one villager was summoned, so the last one found is the hermit.
            for (Entity e : game.player.m_9236_().getAllEntities()) if (e instanceof Villager v) hermit = v;
            // Menu buttons count from 1 and the offer list from 0, so the row's offer is read at
            // group 1 minus 1.
            assertEquals(1, hermit.m_6616_().get(Integer.parseInt(trade.group(1)) - 1).m_45371_());
        } finally {
            game.close();
        }
    }

    /** A summoned wandering trader offers the sapling among its random trades (summoned again until it does); buying it through the merchant menu pays 5 emeralds. */
    @Test
    void aWanderingTraderSellsTheSapling() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-wanderer").toFile());
        try {
            game.play("give minecraft:emerald 64");
            Matcher sapling = null;
            // A wandering trader's trades are drawn at random, so the test summons again, up to 20
            // times, until one lists the sapling row.
            for (int i = 0; i < 20 && sapling == null; i++) {
                // Killing the earlier trader leaves just one, so useentity opens the new one's
                // menu.
                game.play("/kill @e[type=minecraft:wandering_trader]");
                game.play("/summon minecraft:wandering_trader ~1 ~ ~");
                Matcher row = Pattern.compile("\\[trade\\] (\\d+): 5 minecraft:emerald -> goldswands:dracosian_sapling").matcher(GameChat.say(game, "useentity minecraft:wandering_trader"));
                if (row.find()) sapling = row;
                else game.play("close");
            }
            assertTrue(sapling != null);
            game.play("button " + sapling.group(1));
            game.play("click 2");
            game.play("close");

            assertEquals(1, count(game, ModBlocks.DRACOSIAN_SAPLING_ITEM.get()));
            // 64 emeralds minus the 5 paid leaves 59.
            assertEquals(59, count(game, Items.f_42616_));
        } finally {
            game.close();
        }
    }

    /**
     * Adds up the stack sizes of every inventory slot holding the item, so split stacks are
     * counted in full.
     */
    private static int count(LocalGame game, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < game.player.m_150109_().m_6643_(); i++) if (game.player.m_150109_().m_8020_(i).m_150930_(item)) n += game.player.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    /** The profession's trade lists for levels 1 to 5 after the event, as Forge builds them. */
    private static Int2ObjectMap<List<VillagerTrades.ItemListing>> trades(VillagerProfession profession) {
        // Each of the levels 1 to 5 starts with an empty list, so after the post the map holds
        // only listings that listeners added.
        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
        for (int level = 1; level <= 5; level++) trades.put(level, new ArrayList<>());
        MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
        return trades;
    }

    /**
     * Builds one offer per listing, in list order, with the given trader and random, so a shared
     * random gives different draws on each call.
     */
    private static List<MerchantOffer> offers(List<VillagerTrades.ItemListing> listings, Entity trader, RandomSource random) {
        List<MerchantOffer> out = new ArrayList<>();
        for (VillagerTrades.ItemListing l : listings) out.add(l.m_213663_(trader, random));
        return out;
    }
}
