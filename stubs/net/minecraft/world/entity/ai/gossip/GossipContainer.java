// Stand-in for Minecraft's GossipContainer: gossip values per entity and type, capped per type; an entity's reputation is their weighted sum.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GossipContainer {
    private final Map<UUID, EnumMap<GossipType, Integer>> gossips = new HashMap<>();

    /** The weighted sum of the gossip about the target, of the types asked for. */
    public int m_26195_(UUID target, java.util.function.Predicate<GossipType> types) {
        int sum = 0;
        for (Map.Entry<GossipType, Integer> e : gossips.getOrDefault(target, new EnumMap<>(GossipType.class)).entrySet()) if (types.test(e.getKey())) sum += e.getValue() * e.getKey().f_26274_;
        return sum;
    }

    public void m_26191_(UUID target, GossipType type, int amount) {
        EnumMap<GossipType, Integer> m = gossips.computeIfAbsent(target, k -> new EnumMap<>(GossipType.class));
        int v = Math.max(0, Math.min(type.max, m.getOrDefault(type, 0) + amount));
        if (v == 0) m.remove(type); else m.put(type, v);
    }
}
