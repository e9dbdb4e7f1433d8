/*
 * Stores admin-set item prices in cents in the overworld's saved data, keyed by item id. Every
 * set, and every reset that removed something, marks the data dirty and calls
 * ItemPrices.invalidate, so cached prices are recomputed with the new overrides.
 */
package com.allenia.goldswands.economy;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Admin price overrides in cents, kept in the overworld's saved data. An
 * absent entry means the item has no override.
 */
public final class EcoPriceOverrides extends SavedData {

    private static final String ID = "goldswands_eco_prices";

    /**
     * Item id to fixed price in cents; an item appears at most once, so set replaces any earlier
     * value.
     */
    private final Map<ResourceLocation, Long> overrides = new HashMap<>();

    private EcoPriceOverrides() {}

    private static EcoPriceOverrides get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(EcoPriceOverrides::load, EcoPriceOverrides::new, ID);
    }

    /** Every overridden item and its fixed price, in cents. */
    public static Map<ResourceLocation, Long> all(MinecraftServer server) {
        // An immutable copy of the overrides at this moment.
        return Map.copyOf(get(server).overrides);
    }

    /** Sets (or replaces) an override. */
    public static void set(MinecraftServer server, ResourceLocation item, long cents) {
        EcoPriceOverrides data = get(server);
        data.overrides.put(item, cents);
        data.m_77762_();
        ItemPrices.invalidate(); // drop cached prices
    }

    /** Removes an override. Returns false if there wasn't one. */
    public static boolean reset(MinecraftServer server, ResourceLocation item) {
        EcoPriceOverrides data = get(server);
        // Nothing removed means nothing saved or invalidated.
        if (data.overrides.remove(item) == null) return false;
        data.m_77762_();
        ItemPrices.invalidate();
        return true;
    }

    private static EcoPriceOverrides load(CompoundTag tag) {
        EcoPriceOverrides data = new EcoPriceOverrides();
        CompoundTag map = tag.m_128469_("Prices");
        for (String key : map.m_128431_()) {
            // Keys that don't parse as an item id come back null and are skipped, keeping the
            // other overrides.
            ResourceLocation id = ResourceLocation.m_135820_(key);
            if (id != null) data.overrides.put(id, map.m_128454_(key));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag map = new CompoundTag();
        // Ids are written as strings, the form load parses back.
        overrides.forEach((id, cents) -> map.m_128356_(id.toString(), cents));
        tag.m_128365_("Prices", map);
        return tag;
    }
}
