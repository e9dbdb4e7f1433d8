/*
 * Defines the hermit villager's trade tables, one array of listings per level, with most offers
 * priced in sky shards. Each record is a VillagerTrades.ItemListing whose offer method builds a
 * fresh MerchantOffer, in most cases drawing its item at random from a fixed or computed pool. The
 * wand and spell-page pools are rebuilt on each offer by scanning the Forge item registry,
 * filtering, and sorting by registry id, so the same random draw always maps to the same item.
 */
package com.allenia.goldswands.trades;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.items.DracosianSpells;
import com.allenia.goldswands.items.FalseRealmSpellPageItem;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.PageRarity;
import com.allenia.goldswands.items.SpellPageItem;
import com.allenia.goldswands.items.VoidSpells;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Hermit Villager trades
 *
 */
public final class HermitTrades {

    /**
     * Trade limits per offer: buying listings allow 16 uses, selling listings 12.
     */
    private static final int BUY_USES = 16;
    private static final int SELL_USES = 12;
    /**
     * Offer XP by tier; the shard records always use the base value, while the others are passed
     * to FixedTrade or used by the page and head offers.
     */
    private static final int VILLAGER_XP = 2;
    private static final int VILLAGER_XP_2 = 5;
    private static final int VILLAGER_XP_3 = 10;
    private static final int VILLAGER_XP_4 = 15;
    /**
     * Price multiplier shared by every offer built in this class.
     */
    private static final float PRICE_MULTIPLIER = 0.05F;

    private HermitTrades() {
    }

    private static final Item[] DEAD_CORALS = {
            Items.f_42299_, Items.f_42295_, Items.f_42296_, Items.f_42297_, Items.f_42298_,
            Items.f_42280_, Items.f_42281_, Items.f_42282_, Items.f_42283_, Items.f_42284_,
            Items.f_42358_, Items.f_42359_, Items.f_42360_, Items.f_42361_, Items.f_42362_
    };

    /**
     * Builds a new array on every call, so the ModItems lookups happen only when a listing asks
     * for the pool.
     */
    public static Item[] wildMagicWands() {
        return new Item[]{
                ModItems.WILD_MAGIC_WAND.get(),
                ModItems.EARTH_WILD_MAGIC_WAND.get(),
                ModItems.WATER_WILD_MAGIC_WAND.get(),
                ModItems.LIGHTNING_WILD_MAGIC_WAND.get(),
                ModItems.FIRE_WILD_MAGIC_WAND.get(),
                ModItems.SOUL_WILD_MAGIC_WAND.get(),
                ModItems.SCULK_WILD_MAGIC_WAND.get()
        };
    }

    /**
     * The villager takes one wanted item and pays a fixed number of sky shards.
     */
    private record BuysForShards(Item wanted, int shards, int maxUses) implements VillagerTrades.ItemListing {
        @Nullable
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            return new MerchantOffer(
                    new ItemStack(wanted, 1),
                    new ItemStack(ModItems.SKY_SHARD.get(), shards),
                    maxUses, VILLAGER_XP, PRICE_MULTIPLIER
            );
        }
    }

    private record BuysAnyForShards(Item[] pool, int shards, int maxUses) implements VillagerTrades.ItemListing {
        @Nullable
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // Random index into the pool, so the pool must not be empty; for DEAD_CORALS each of
            // the 15 entries is equally likely.
            Item wanted = pool[random.m_188503_(pool.length)];
            return new MerchantOffer(
                    new ItemStack(wanted, 1),
                    new ItemStack(ModItems.SKY_SHARD.get(), shards),
                    maxUses, VILLAGER_XP, PRICE_MULTIPLIER
            );
        }
    }

    /**
     * The player pays shards for one item; the Supplier delays the item lookup until an offer is
     * actually built.
     */
    private record SellsForShards(Supplier<Item> sold, int shards, int maxUses) implements VillagerTrades.ItemListing {
        @Nullable
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            return new MerchantOffer(
                    new ItemStack(ModItems.SKY_SHARD.get(), shards),
                    new ItemStack(sold.get(), 1),
                    maxUses, VILLAGER_XP, PRICE_MULTIPLIER
            );
        }
    }

    private record SellsAnyForShards(Supplier<Item[]> pool, int shards, int maxUses) implements VillagerTrades.ItemListing {
        @Nullable
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // The pool is fetched again for every offer, so computed pools such as tradeableWands
            // reflect the registry at that moment.
            Item[] items = pool.get();
            Item sold = items[random.m_188503_(items.length)];
            return new MerchantOffer(
                    new ItemStack(ModItems.SKY_SHARD.get(), shards),
                    new ItemStack(sold, 1),
                    maxUses, VILLAGER_XP, PRICE_MULTIPLIER
            );
        }
    }

    /**
     * Both stacks come from suppliers, so each offer gets its own new ItemStack instances and its
     * own XP value.
     */
    private record FixedTrade(Supplier<ItemStack> cost, Supplier<ItemStack> result,
                              int maxUses, int xp) implements VillagerTrades.ItemListing {
        @Nullable
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            return new MerchantOffer(cost.get(), result.get(), maxUses, xp, PRICE_MULTIPLIER);
        }
    }

    private static final Item[] AMETHYST_SIZES = {
            Items.f_151083_, Items.f_151084_, Items.f_151085_, Items.f_151086_
    };

    private static final List<String> EXCLUDED_WAND_MARKERS = List.of("wild", "rune", "delayed");

    /**
     * Collects every goldswands item whose registry path contains "wand" but none of the excluded
     * markers, e.g. a path containing "wild" is skipped even though it also contains "wand".
     */
    private static Item[] tradeableWands() {
        List<Item> out = new ArrayList<>();
        for (Map.Entry<ResourceKey<Item>, Item> entry : ForgeRegistries.ITEMS.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            if (!id.m_135827_().equals("goldswands")) continue;
            String path = id.m_135815_();
            if (!path.contains("wand")) continue;
            if (EXCLUDED_WAND_MARKERS.stream().anyMatch(path::contains)) continue;
            out.add(entry.getValue());
        }
        // Sorting by the registry id string makes the array order independent of registry
        // iteration order.
        out.sort(Comparator.comparing(item -> String.valueOf(ForgeRegistries.ITEMS.getKey(item))));
        return out.toArray(new Item[0]);
    }

    private static Item[] runes() {
        return new Item[]{
                ModItems.EARTH_RUNE.get(),
                ModItems.WATER_RUNE.get(),
                ModItems.LIGHTNING_RUNE.get(),
                ModItems.FIRE_RUNE.get(),
                ModItems.SOUL_RUNE.get(),
                ModItems.SCULK_RUNE.get()
        };
    }

    /**
     * Registry id strings of pages that must never come out of the random page offer, merged from
     * boss, void and Dracosian key sets plus single ids.
     */
    private static final Set<String> EXCLUDED_PAGE_KEYS = new HashSet<>() {{
        addAll(ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET);
        add("goldswands:sonic_boom");
        add("goldswands:second_sun");
        addAll(VoidSpells.KEYS);
        add("goldswands:hermit_spell_page");
        add("goldswands:mana_domain_creation");  // sold directly
        addAll(DracosianSpells.KEYS);
    }};

    /**
     * Keeps SpellPageItem instances that are not FalseRealmSpellPageItem and whose full registry
     * id is not in EXCLUDED_PAGE_KEYS, sorted by id.
     */
    public static Item[] tradeableSpellPages() {
        List<Item> out = new ArrayList<>();
        for (Map.Entry<ResourceKey<Item>, Item> entry : ForgeRegistries.ITEMS.getEntries()) {
            Item item = entry.getValue();
            if (!(item instanceof SpellPageItem) || item instanceof FalseRealmSpellPageItem) continue;
            if (EXCLUDED_PAGE_KEYS.contains(entry.getKey().m_135782_().toString())) continue;
            out.add(item);
        }
        out.sort(Comparator.comparing(item -> String.valueOf(ForgeRegistries.ITEMS.getKey(item))));
        return out.toArray(new Item[0]);
    }

    private record SpellPageForShards(int maxUses) implements VillagerTrades.ItemListing {
        @Nullable
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            Item[] pages = tradeableSpellPages();
            // Returning null means no offer for this slot when no page passes the filters.
            if (pages.length == 0) return null;
            // PageRarity.pickItem chooses the page, so the draw is not necessarily uniform.
            Item page = PageRarity.pickItem(Arrays.asList(pages), random);
            // level is 1 to 3 and raises both the random spread and the base price.
            int level = 1 + random.m_188503_(3);
            // Price is 2 + a draw below 5 + 10·level + 3·level; with level 2 the draw is below 25,
            // giving 8 to 32 shards, and with level 3 it is 11 to 45, with 64 as the upper bound.
            int price = Math.min(2 + random.m_188503_(5 + level * 10) + 3 * level, 64);
            // A three-stack offer: shards plus a second cost item, in exchange for the chosen
            // page.
            return new MerchantOffer(
                    new ItemStack(ModItems.SKY_SHARD.get(), price),
                    new ItemStack(Items.f_42516_),
                    new ItemStack(page),
                    maxUses, VILLAGER_XP_3, PRICE_MULTIPLIER
            );
        }
    }

    private record RandomPlayerHeadForShards(int shards, int maxUses) implements VillagerTrades.ItemListing {
        @Nullable
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // Yields no offer when the trader is not in a ServerLevel, since the player list comes
            // from the server.
            if (!(trader.m_9236_() instanceof ServerLevel level)) return null;
            List<ServerPlayer> players = level.m_7654_().m_6846_().m_11314_();
            // With nobody on the server list there is no head to sell, so this slot stays empty.
            if (players.isEmpty()) return null;
            ServerPlayer chosen = players.get(random.m_188503_(players.size()));
            ItemStack head = new ItemStack(Items.f_42680_);
            // Writes data from the randomly chosen player into a new CompoundTag stored under
            // "SkullOwner" on the head stack's tag.
            head.m_41784_().m_128365_("SkullOwner",
                    NbtUtils.m_129230_(new CompoundTag(), chosen.m_36316_()));
            return new MerchantOffer(
                    new ItemStack(ModItems.SKY_SHARD.get(), shards),
                    head, maxUses, VILLAGER_XP_3, PRICE_MULTIPLIER
            );
        }
    }

    /**
     * Level one: the villager buys coral items and the sapling, and sells a random wild magic wand
     * or one of two tomes.
     */
    public static VillagerTrades.ItemListing[] levelOne() {
        return new VillagerTrades.ItemListing[]{
                new BuysAnyForShards(DEAD_CORALS, 3, BUY_USES),
                new SellsAnyForShards(HermitTrades::wildMagicWands, 12, SELL_USES),
                new SellsAnyForShards(() -> new Item[]{
                        ModItems.APPRENTICE_TOME.get(), ModItems.NOVICE_TOME.get()
                }, 20, SELL_USES),
                new BuysForShards(ModBlocks.DRACOSIAN_SAPLING_ITEM.get(), 2, BUY_USES)
        };
    }

    public static VillagerTrades.ItemListing[] levelTwo() {
        return new VillagerTrades.ItemListing[]{
                new FixedTrade(() -> new ItemStack(Items.f_42616_, 7),
                        () -> new ItemStack(ModItems.SKY_SHARD.get(), 1), BUY_USES, VILLAGER_XP_2),
                new FixedTrade(() -> new ItemStack(ModItems.SKY_SHARD.get(), 1),
                        () -> new ItemStack(Items.f_42616_, 7), SELL_USES, VILLAGER_XP_2),
                new BuysAnyForShards(AMETHYST_SIZES, 3, BUY_USES),
                new SellsAnyForShards(HermitTrades::tradeableWands, 12, SELL_USES)

        };
    }


    /**
     * runes() is evaluated once when this array is built, unlike the supplier-backed pools.
     */
    public static VillagerTrades.ItemListing[] levelThree() {
        return new VillagerTrades.ItemListing[]{
                new RandomPlayerHeadForShards(5, SELL_USES),
                new SpellPageForShards(SELL_USES),
                new BuysAnyForShards(runes(), 2, BUY_USES)
        };
    }

    /**
     * Top-tier single-item sales; the mana domain page sold here is the one kept out of the random
     * page pool.
     */
    public static VillagerTrades.ItemListing[] levelFive() {
        return new VillagerTrades.ItemListing[]{
                new SellsForShards(() -> ModItems.HERMIT_TOME.get(), 64, SELL_USES),
                new SellsForShards(() -> ModItems.HERMIT_SPELL_PAGE.get(), 32, SELL_USES),
                new SellsForShards(() -> ModItems.MANA_DOMAIN_CREATION.get(), 64, SELL_USES)
        };
    }

    /**
     * Shard sales of a scroll, a potion, boots and a cape, the last three at XP 15.
     */
    public static VillagerTrades.ItemListing[] levelFour() {
        return new VillagerTrades.ItemListing[]{
                new SellsForShards(() -> ModItems.SUMMONING_SCROLL.get(), 3, SELL_USES),
                new FixedTrade(() -> new ItemStack(ModItems.SKY_SHARD.get(), 4),
                        () -> new ItemStack(ModItems.MANA_POTION.get(), 1), SELL_USES, VILLAGER_XP_4),
                new FixedTrade(() -> new ItemStack(ModItems.SKY_SHARD.get(), 4),
                        () -> new ItemStack(ModItems.CLOUD_BOOTS.get(), 1), SELL_USES, VILLAGER_XP_4),
                new FixedTrade(() -> new ItemStack(ModItems.SKY_SHARD.get(), 48),
                        () -> new ItemStack(ModItems.SKY_CAPE.get(), 1), SELL_USES, VILLAGER_XP_4)
        };
    }
}
