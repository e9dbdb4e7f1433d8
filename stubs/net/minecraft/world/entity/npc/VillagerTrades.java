// Stand-in for Minecraft's VillagerTrades: the trade listing interface and the trade tables (per profession, levels 1-5; the wandering trader's generic and rare lists) that Forge rebuilds at server start; vanilla's own listings are not rebuilt, so vanilla tables start empty.
package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> f_35627_ = new LinkedHashMap<>();
    public static final Int2ObjectMap<ItemListing[]> f_35628_ = table(2);

    static {
        for (VillagerProfession p : VillagerProfession.VANILLA) if (p != VillagerProfession.f_35585_ && p != VillagerProfession.f_35596_) f_35627_.put(p, table(5));
    }

    private static Int2ObjectMap<ItemListing[]> table(int levels) {
        Int2ObjectMap<ItemListing[]> t = new Int2ObjectOpenHashMap<>();
        for (int level = 1; level <= levels; level++) t.put(level, new ItemListing[0]);
        return t;
    }

    public interface ItemListing {
        @Nullable MerchantOffer m_213663_(Entity trader, RandomSource random);
    }
}
