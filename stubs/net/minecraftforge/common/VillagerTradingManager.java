// Stand-in for Forge's VillagerTradingManager: at server start rebuilds the trade tables from the vanilla ones, posting VillagerTradesEvent per profession (levels 1-5) and WandererTradesEvent, and keeps the resulting lists in VillagerTrades.
package net.minecraftforge.common;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.event.village.WandererTradesEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class VillagerTradingManager {
    private static final Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> VANILLA_TRADES = new HashMap<>();
    private static final Int2ObjectMap<VillagerTrades.ItemListing[]> WANDERER_TRADES = new Int2ObjectOpenHashMap<>();

    static {
        VillagerTrades.f_35627_.forEach((p, t) -> VANILLA_TRADES.put(p, new Int2ObjectOpenHashMap<>(t)));
        WANDERER_TRADES.putAll(VillagerTrades.f_35628_);
    }

    public static void loadTrades(ServerAboutToStartEvent e) {
        postWandererEvent();
        postVillagerEvents();
    }

    private static void postWandererEvent() {
        // Forge uses NonNullLists here and for the per-level villager lists, and those reject
        // null; these ArrayLists accept null listings from handlers.
        List<VillagerTrades.ItemListing> generic = new ArrayList<>(Arrays.asList(WANDERER_TRADES.get(1)));
        List<VillagerTrades.ItemListing> rare = new ArrayList<>(Arrays.asList(WANDERER_TRADES.get(2)));
        MinecraftForge.EVENT_BUS.post(new WandererTradesEvent(generic, rare));
        VillagerTrades.f_35628_.put(1, generic.toArray(new VillagerTrades.ItemListing[0]));
        VillagerTrades.f_35628_.put(2, rare.toArray(new VillagerTrades.ItemListing[0]));
    }

    /** Every profession: the vanilla ones, then the registered ones. */
    private static void postVillagerEvents() {
        Set<VillagerProfession> professions = new LinkedHashSet<>(VANILLA_TRADES.keySet());
        professions.addAll(ForgeRegistries.VILLAGER_PROFESSIONS.getValues());
        for (VillagerProfession prof : professions) {
            Int2ObjectMap<VillagerTrades.ItemListing[]> vanilla = VANILLA_TRADES.getOrDefault(prof, new Int2ObjectOpenHashMap<>());
            Int2ObjectMap<List<VillagerTrades.ItemListing>> mutable = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) {
                VillagerTrades.ItemListing[] l = vanilla.get(level);
                mutable.put(level, l == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(l)));
            }
            MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(mutable, prof));
            Int2ObjectMap<VillagerTrades.ItemListing[]> done = new Int2ObjectOpenHashMap<>();
            mutable.int2ObjectEntrySet().forEach(en -> done.put(en.getIntKey(), en.getValue().toArray(new VillagerTrades.ItemListing[0])));
            VillagerTrades.f_35627_.put(prof, done);
        }
    }
}
