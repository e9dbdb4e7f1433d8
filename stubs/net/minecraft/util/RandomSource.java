// Stand-in for Minecraft's RandomSource: a seeded random (java.util.Random underneath) with the game's helpers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return new Impl(new Random()); }
    static RandomSource m_216335_(long seed) { return new Impl(new Random(seed)); }
    static RandomSource create() { return m_216327_(); }
    static RandomSource create(long seed) { return m_216335_(seed); }
    static RandomSource m_216343_() { return m_216327_(); }

    void m_188584_(long seed);
    int m_188502_();
    int m_188503_(int bound);
    long m_188505_();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double m_188583_();
    default RandomSource m_213769_() { return m_216335_(m_188505_()); }
    default int m_216332_(int lo, int hi) { return lo + m_188503_(hi - lo); }
    default int m_216339_(int lo, int hi) { return lo + m_188503_(hi - lo + 1); }
    default double m_216328_(double mid, double spread) { return mid + spread * (m_188500_() - m_188500_()); }

    default int nextInt() { return m_188502_(); }
    default int nextInt(int bound) { return m_188503_(bound); }
    default int nextInt(int lo, int hi) { return m_216332_(lo, hi); }
    default long nextLong() { return m_188505_(); }
    default boolean nextBoolean() { return m_188499_(); }
    default float nextFloat() { return m_188501_(); }
    default double nextDouble() { return m_188500_(); }
    default double nextGaussian() { return m_188583_(); }
    default void setSeed(long seed) { m_188584_(seed); }

    /**
     * Backed by java.util.Random, which gives the same seeded sequence as the game's legacy random
     * source; unlike that source, which throws when two threads draw from it at once, Random
     * simply allows it.
     */
    final class Impl implements RandomSource {
        private final Random r;
        Impl(Random r) { this.r = r; }
        public void m_188584_(long seed) { r.setSeed(seed); }
        public int m_188502_() { return r.nextInt(); }
        public int m_188503_(int bound) { return r.nextInt(bound); }
        public long m_188505_() { return r.nextLong(); }
        public boolean m_188499_() { return r.nextBoolean(); }
        public float m_188501_() { return r.nextFloat(); }
        public double m_188500_() { return r.nextDouble(); }
        public double m_188583_() { return r.nextGaussian(); }
    }
}
