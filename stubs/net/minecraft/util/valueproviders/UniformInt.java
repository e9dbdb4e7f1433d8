// Stand-in for Minecraft's UniformInt: an int uniformly between two bounds (inclusive).
package net.minecraft.util.valueproviders;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class UniformInt extends IntProvider {
    private final int min, max;
    private UniformInt(int min, int max) { this.min = min; this.max = max; }
    public static UniformInt m_146622_(int min, int max) {
        // The game checks max below min only when decoding; this stub throws here.
        if (max < min) throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        return new UniformInt(min, max);
    }
    @Override public int m_214085_(RandomSource r) { return Mth.m_216271_(r, min, max); }
    @Override public int m_142739_() { return min; }
    @Override public int m_142737_() { return max; }
    @Override public String toString() { return "[" + min + "-" + max + "]"; }
}
