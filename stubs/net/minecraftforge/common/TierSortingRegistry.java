// Stand-in for Forge's TierSortingRegistry: tiers registered by name with the tiers they sit after and before, kept in a sorted list.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Tier;

public class TierSortingRegistry {
    private record Entry(Tier tier, List<Object> after, List<Object> before) {}

    private static final Map<ResourceLocation, Entry> tiers = new LinkedHashMap<>();
    private static final List<Tier> sorted = new ArrayList<>();

    public static synchronized Tier registerTier(Tier tier, ResourceLocation name, List<Object> after, List<Object> before) {
        if (tiers.containsKey(name)) throw new IllegalStateException("Duplicate tier name " + name);
        tiers.put(name, new Entry(tier, after, before));
        int at = sorted.size();
        for (Object a : after) if (a instanceof Tier t && sorted.contains(t)) at = Math.max(at, sorted.indexOf(t) + 1);
        for (Object b : before) if (b instanceof Tier t && sorted.contains(t)) at = Math.min(at, sorted.indexOf(t));
        sorted.add(Math.min(at, sorted.size()), tier);
        return tier;
    }

    public static List<Tier> getSortedTiers() { return Collections.unmodifiableList(sorted); }

    public static Tier byName(ResourceLocation name) {
        Entry e = tiers.get(name);
        return e == null ? null : e.tier();
    }

    public static ResourceLocation getName(Tier tier) {
        for (Map.Entry<ResourceLocation, Entry> e : tiers.entrySet()) if (e.getValue().tier() == tier) return e.getKey();
        return null;
    }
}
