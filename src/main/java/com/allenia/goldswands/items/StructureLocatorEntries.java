/*
 * Holds the fixed index of locatable structures. all() builds it once from the add calls below, in
 * that order, and every caller iterates the same cached list: cost lookups, byStructure, the
 * per-stack totals in StructureLocatorData and the startup coverage check. Each entry pairs a
 * parsed id with a display key, a cost item fetched on demand, a base count, and an optional
 * Finder that limits where the search applies and performs it. costFor turns the base count and
 * the number of coordinates already recorded into the price of the next mapping.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.domain.DracosisCastle;
import com.allenia.goldswands.domain.DracosisDomain;
import com.allenia.goldswands.worldgen.AbandonedLaboratoryGeneration;
import com.allenia.goldswands.worldgen.AtlasTreeGeneration;
import com.allenia.goldswands.worldgen.BaabeeHiveLocateEvents;
import com.allenia.goldswands.worldgen.DeadEndTownGeneration;
import com.allenia.goldswands.worldgen.FloatingIslandSettlementLocateEvents;
import com.allenia.goldswands.worldgen.FrostmawNestGeneration;
import com.allenia.goldswands.worldgen.ModDimensions;
import com.allenia.goldswands.worldgen.RuinedAetherPortalGeneration;
import com.allenia.goldswands.worldgen.ShimmerSanctuaryGeneration;
import com.allenia.goldswands.worldgen.VoidResearcherTowerGeneration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The structures the Structure Locator can find, one entry per structure,
 * each with the item it costs to map. Each further mapping of the same
 * structure doubles the price — see {@link #costFor(Entry, int)}.
 */
public final class StructureLocatorEntries {

    /** How many coordinates one page of the locator holds. */
    public static final int PAGE_CAPACITY = 10;

    /** A structure-specific search. */
    public interface Finder {
        /** The nearest instance to {@code from}, or {@code null}. */
        @Nullable
        BlockPos nearest(ServerLevel level, BlockPos from);

        /** Whether this search applies in {@code level}. Default: true. */
        default boolean generatesIn(ServerLevel level) {
            // Every Finder built in all() overrides this with its own level test.
            return true;
        }
    }

    /**
     * One locatable structure.
     *
     * @param structure      the structure id
     * @param translationKey the display name key
     * @param cost           the item paid for a mapping
     * @param baseCost       the item count for the first mapping of this
     *                       structure; each further mapping doubles it, up to
     *                       {@link #COST_DOUBLINGS} doublings
     * @param finder         the structure's own search, or {@code null}
     */
    public record Entry(ResourceLocation structure, String translationKey, Supplier<Item> cost,
            int baseCost, @Nullable Finder finder) {
        /** The cost item; may be null. */
        public Item costItem() { return cost.get(); }

        @Nullable
        public Finder finder() {
            return finder;
        }
    }

    /** Cap on how many times the base cost doubles. */
    private static final int COST_DOUBLINGS = 30;

    /**
     * Null until the first all() call, then the cached unmodifiable list; both the read and the
     * write happen inside the synchronized all().
     */
    private static List<Entry> entries;

    private StructureLocatorEntries() {}

    /** Builds the list once and caches it. */
    public static synchronized List<Entry> all() {
        // Because all() is synchronized, two threads making the first call build the list only
        // once, and later calls return the cache. No cost supplier runs while the list is being
        // built.
        if (entries != null) {
            return entries;
        }
        // Entries land in call order, which becomes the iteration order for every caller of all().
        List<Entry> list = new ArrayList<>();

        // --- Vanilla structures. ---
        add(list, "minecraft:ancient_city", () -> Items.f_151049_, 4);
        // Vanilla entries pass no Finder, so their finder is null. Entries are told apart by id
        // only, and several share a cost item: the six ruined portals below are priced by the same
        // constant at base 4.
        add(list, "minecraft:bastion_remnant", () -> Items.f_42417_, 8);
        add(list, "minecraft:buried_treasure", () -> Items.f_42587_, 16);
        add(list, "minecraft:desert_pyramid", () -> Items.f_41830_, 16);
        add(list, "minecraft:end_city", () -> Items.f_42004_, 4);
        add(list, "minecraft:fortress", () -> Items.f_42585_, 2);
        add(list, "minecraft:igloo", () -> Items.f_41981_, 8);
        add(list, "minecraft:jungle_pyramid", () -> Items.f_41998_, 8);
        add(list, "minecraft:mansion", () -> Items.f_41842_, 16);
        add(list, "minecraft:mineshaft", () -> Items.f_41964_, 8);
        add(list, "minecraft:mineshaft_mesa", () -> Items.f_41831_, 16);
        add(list, "minecraft:monument", () -> Items.f_42715_, 1);
        add(list, "minecraft:nether_fossil", () -> Items.f_42500_, 8);
        add(list, "minecraft:ocean_ruin_cold", () -> Items.f_42193_, 4);
        add(list, "minecraft:ocean_ruin_warm", () -> Items.f_42194_, 4);
        add(list, "minecraft:pillager_outpost", () -> Items.f_42717_, 1);
        add(list, "minecraft:ruined_portal", () -> Items.f_41999_, 4);
        add(list, "minecraft:ruined_portal_desert", () -> Items.f_41999_, 4);
        add(list, "minecraft:ruined_portal_jungle", () -> Items.f_41999_, 4);
        add(list, "minecraft:ruined_portal_mountain", () -> Items.f_41999_, 4);
        add(list, "minecraft:ruined_portal_nether", () -> Items.f_42754_, 2);
        add(list, "minecraft:ruined_portal_ocean", () -> Items.f_41999_, 4);
        add(list, "minecraft:ruined_portal_swamp", () -> Items.f_41999_, 4);
        add(list, "minecraft:shipwreck", () -> Items.f_42647_, 16);
        add(list, "minecraft:shipwreck_beached", () -> Items.f_42647_, 16);
        add(list, "minecraft:stronghold", () -> Items.f_42545_, 1);
        add(list, "minecraft:swamp_hut", () -> Items.f_42518_, 4);
        add(list, "minecraft:trail_ruins", () -> Items.f_42199_, 8);
        add(list, "minecraft:village_desert", () -> Items.f_42616_, 2);
        add(list, "minecraft:village_plains", () -> Items.f_42616_, 2);
        add(list, "minecraft:village_savanna", () -> Items.f_42616_, 2);
        add(list, "minecraft:village_snowy", () -> Items.f_42616_, 2);
        add(list, "minecraft:village_taiga", () -> Items.f_42616_, 2);

        // --- Our own ruins. ---
        add(list, "goldswands:abandoned_base", () -> Items.f_41863_, 4);
        // ModItems.MANAITE is passed as the Supplier itself, so the item is fetched each time
        // costItem runs rather than when the index is built.
        add(list, "goldswands:magic_church", () -> Items.f_42777_, 1);
        add(list, "goldswands:psycho_researcher_tower", ModItems.MANAITE, 4);
        // The highest base count in the index is 16, which hellish_researcher_tower shares with
        // several vanilla entries, so its price climbs from the highest starting point.
        add(list, "goldswands:hellish_researcher_tower", () -> Items.f_42048_, 16);

        // --- Arenas. ---
        add(list, "goldswands:arena_earth", ModItems.EARTH_RUNE, 1);
        // The four elemental arenas each cost one rune at base 1; arena_bone uses a vanilla item
        // at base 4.
        add(list, "goldswands:arena_water", ModItems.WATER_RUNE, 1);
        add(list, "goldswands:arena_fire", ModItems.FIRE_RUNE, 1);
        add(list, "goldswands:arena_electric", ModItems.LIGHTNING_RUNE, 1);
        add(list, "goldswands:arena_bone", () -> Items.f_42262_, 4);

        // --- Structures located by their own Finder. ---
        add(list, "goldswands:hermit_house", () -> Items.f_41859_, 2,
                new Finder() {
                    // Hermit house and sky village share
                    // FloatingIslandSettlementLocateEvents.generatesIn, so both are searchable in
                    // exactly the same levels. Each nearest call hands off to a static helper
                    // whose null result means none was found, as Finder.nearest allows.
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return FloatingIslandSettlementLocateEvents.nearestHermitHouse(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        return FloatingIslandSettlementLocateEvents.generatesIn(sl);
                    }
                });
        // Sky village reuses the cost constant of the vanilla villages at the same base of 2.
        add(list, "goldswands:sky_village", () -> Items.f_42616_, 2,
                new Finder() {
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return FloatingIslandSettlementLocateEvents.nearestSkyVillage(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        return FloatingIslandSettlementLocateEvents.generatesIn(sl);
                    }
                });
        add(list, "goldswands:baabee_hive", () -> Items.f_42784_, 2,
                new Finder() {
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return BaabeeHiveLocateEvents.findNearest(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        // Baabee hive, ruined aether portal and atlas tree all apply only when
                        // sl.m_46472_() is the same reference as ModDimensions.SKY_REALM, since
                        // the test is ==, not equals.
                        return sl.m_46472_() == ModDimensions.SKY_REALM;
                    }
                });
        add(list, "goldswands:ruined_aether_portal", () -> Items.f_42525_, 2,
                new Finder() {
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return RuinedAetherPortalGeneration.findNearest(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        return sl.m_46472_() == ModDimensions.SKY_REALM;
                    }
                });
        add(list, "goldswands:shimmer_sanctuary", ModItems.RAW_VOIDITE, 4,
                new Finder() {
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return ShimmerSanctuaryGeneration.findNearest(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        // Shimmer sanctuary, abandoned laboratory, void researcher tower and dead
                        // end town all compare against this same Level constant, so they share one
                        // set of levels.
                        return sl.m_46472_() == Level.f_46430_;
                    }
                });
        add(list, "goldswands:abandoned_laboratory", () -> Items.f_42590_, 8,
                new Finder() {
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return AbandonedLaboratoryGeneration.findNearest(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        return sl.m_46472_() == Level.f_46430_;
                    }
                });
        add(list, "goldswands:void_researcher_tower", () -> Items.f_42102_, 16,
                new Finder() {
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return VoidResearcherTowerGeneration.findNearest(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        return sl.m_46472_() == Level.f_46430_;
                    }
                });
        add(list, "goldswands:frostmaw_nest", () -> Items.f_42363_, 4,
                new Finder() {
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return FrostmawNestGeneration.findNearest(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        // Frostmaw nest alone compares against Level.f_46428_, a different
                        // constant from the four entries above.
                        return sl.m_46472_() == Level.f_46428_;
                    }
                });
        add(list, "goldswands:dead_end_town", () -> Items.f_42730_, 4,
                new Finder() {
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return DeadEndTownGeneration.findNearest(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        return sl.m_46472_() == Level.f_46430_;
                    }
                });
        // This supplier reaches through ModBlocks.SKY_FLOWERS on each costItem call, so the block
        // is read only when a cost is needed.
        add(list, "goldswands:atlas_tree", () -> ModBlocks.SKY_FLOWERS.get().m_5456_(), 4,
                new Finder() {
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return AtlasTreeGeneration.findNearest(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        return sl.m_46472_() == ModDimensions.SKY_REALM;
                    }
                });
        add(list, "goldswands:dracosis_castle", () -> Items.f_42754_, 4,
                new Finder() {
                    @Override
                    public BlockPos nearest(ServerLevel sl, BlockPos from) {
                        return DracosisCastle.findNearest(sl, from);
                    }

                    @Override
                    public boolean generatesIn(ServerLevel sl) {
                        // Dracosis castle is limited to DracosisDomain.LEVEL and shares its cost
                        // constant with ruined_portal_nether.
                        return sl.m_46472_() == DracosisDomain.LEVEL;
                    }
                });

        // List.copyOf makes the cached list unmodifiable, so callers can't add or remove entries
        // after the build.
        entries = List.copyOf(list);
        return entries;
    }

    /**
     * Entries without their own search come through here with a null finder.
     */
    private static void add(List<Entry> list, String structure, Supplier<Item> cost, int baseCost) {
        add(list, structure, cost, baseCost, null);
    }

    private static void add(List<Entry> list, String structure, Supplier<Item> cost, int baseCost,
            @Nullable Finder finder) {
        // A string that parses to null is dropped without error, which leaves that structure off
        // the index. For a goldswands id, the startup coverage check would then warn about it.
        ResourceLocation id = ResourceLocation.m_135820_(structure);
        if (id == null) {
            return;
        }

        // The display key always starts with structure.goldswands. and continues with two parts of
        // the parsed id joined by a dot, for vanilla ids as well.
        list.add(new Entry(id, "structure.goldswands." + id.m_135827_() + "." + id.m_135815_(), cost, baseCost,
                finder));
    }

    /**
     * The item count for a mapping when {@code recorded} coordinates are
     * already recorded: {@link Entry#baseCost()} doubled once per recorded
     * coordinate, at most {@link #COST_DOUBLINGS} times.
     */
    public static int costFor(Entry entry, int recorded) {
        // recorded is capped at COST_DOUBLINGS before shifting, and each shift by one doubles the
        // base. Base 2 with 3 recorded gives 2 << 3 = 16, and base 4 with 0 recorded gives 4.
        int doublings = Math.min(recorded, COST_DOUBLINGS);
        return entry.baseCost() << doublings;
    }

    /** The entry for a structure, or {@code null} if it isn't on the index. */
    @Nullable
    public static Entry byStructure(ResourceLocation id) {
        // Linear scan of the cached index by id equality; the first call here also builds the
        // index.
        for (Entry entry : all()) {
            if (entry.structure().equals(id)) {
                return entry;
            }
        }

        return null;
    }

    /** The entry's cost item if it is registered, otherwise null. */
    @Nullable
    public static Item resolveCostItem(Entry entry) {
        // A null result covers both a supplier that yields null and an item with no key in the
        // Forge item registry.
        Item item = entry.costItem();
        return item != null && ForgeRegistries.ITEMS.getKey(item) != null
                ? item : null;
    }
}
