// Stand-in for Minecraft's InclusiveRange: a closed range of comparable values.
package net.minecraft.util;

public record InclusiveRange<T extends Comparable<T>>(T f_184562_, T f_184563_) {
    public InclusiveRange {
        if (f_184562_.compareTo(f_184563_) > 0) throw new IllegalArgumentException("min_inclusive must be less than or equal to max_inclusive");
    }
    public boolean m_184575_(T v) { return v.compareTo(f_184562_) >= 0 && v.compareTo(f_184563_) <= 0; }
}
