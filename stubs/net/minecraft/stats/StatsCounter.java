// Stand-in for Minecraft's StatsCounter: a real map of statistic values.
package net.minecraft.stats;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.world.entity.player.Player;

public class StatsCounter {
    /**
     * Minecraft wraps this map with Object2IntMaps.synchronize; this stub's map is not
     * synchronized.
     */
    protected final Object2IntOpenHashMap<Stat<?>> f_13013_ = new Object2IntOpenHashMap<>();

    public void m_13023_(Player player, Stat<?> stat, int n) { m_6085_(player, stat, (int) Math.min((long) m_13015_(stat) + n, Integer.MAX_VALUE)); }
    public void m_6085_(Player player, Stat<?> stat, int value) { f_13013_.put(stat, value); }
    public int m_13015_(Stat<?> stat) { return f_13013_.getInt(stat); }
    public <T> int m_13017_(StatType<T> type, T value) { return type.m_12897_(value) ? m_13015_(type.m_12902_(value)) : 0; }
}
