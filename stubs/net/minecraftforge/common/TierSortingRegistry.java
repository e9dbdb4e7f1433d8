// Stand-in for Forge's TierSortingRegistry: tiers registered by name with the tiers they sit after and before.
package net.minecraftforge.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Tier;

public class TierSortingRegistry {
    private record Entry(Tier tier, List<Object> after, List<Object> before) {}

    private static final Map<ResourceLocation, Entry> tiers = new LinkedHashMap<>();

    public static synchronized Tier registerTier(Tier tier, ResourceLocation name, List<Object> after, List<Object> before) {
        if (tiers.containsKey(name)) throw new IllegalStateException("Duplicate tier name " + name);
        tiers.put(name, new Entry(tier, after, before));
        return tier;
    }
}
