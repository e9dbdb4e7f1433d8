// Stand-in for Minecraft's WeightedRandom: picks an entry with probability proportional to its weight.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public class WeightedRandom {
    public static int m_146312_(List<? extends WeightedEntry> entries) {
        long total = 0;
        for (WeightedEntry e : entries) total += e.m_142631_().m_146281_();
        if (total > Integer.MAX_VALUE) throw new IllegalArgumentException("Sum of weights must be <= 2147483647");
        return (int) total;
    }
    public static <T extends WeightedEntry> Optional<T> m_216822_(RandomSource random, List<T> entries) {
        int total = m_146312_(entries);
        if (total == 0) return Optional.empty();
        int pick = random.m_188503_(total);
        for (T e : entries) { pick -= e.m_142631_().m_146281_(); if (pick < 0) return Optional.of(e); }
        return Optional.empty();
    }
}
