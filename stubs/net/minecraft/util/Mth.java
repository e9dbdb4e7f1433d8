// Stand-in for Minecraft's Mth: the game's math helpers (trig, floor/ceil, clamp, lerp, angles, random ranges).
package net.minecraft.util;

public class Mth {
    public static final float PI = (float) Math.PI, DEG_TO_RAD = PI / 180F, RAD_TO_DEG = 180F / PI;

    /**
     * The game's Mth takes sine and cosine from a 65536-entry lookup table, while this stub calls
     * Math.sin and Math.cos, so the results differ slightly from the game's.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    public static int m_14143_(float v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int m_14107_(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int floor(double v) { return m_14107_(v); }
    public static long m_14134_(double v) { long i = (long) v; return v < i ? i - 1 : i; }
    public static int m_14167_(float v) { int i = (int) v; return v > i ? i + 1 : i; }
    public static int m_14165_(double v) { int i = (int) v; return v > i ? i + 1 : i; }
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    public static float lerp(float t, float a, float b) { return m_14179_(t, a, b); }
    public static double lerp(double t, double a, double b) { return m_14139_(t, a, b); }
    public static float m_14187_(float v) { return v - m_14143_(v); }
    public static float m_14177_(float a) { float f = a % 360F; if (f >= 180F) f -= 360F; if (f < -180F) f += 360F; return f; }
    public static double m_14175_(double a) { double f = a % 360.0; if (f >= 180.0) f -= 360.0; if (f < -180.0) f += 360.0; return f; }
    public static float m_14118_(float a, float b) { return m_14177_(b - a); }
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
    public static float m_14121_(float v, float target, float step) { step = Math.abs(step); return v < target ? m_14036_(v + step, v, target) : m_14036_(v - step, target, v); }
    public static float m_14148_(float v, float target, float step) { float d = m_14118_(v, target); return m_14121_(v, v + d, step); }
    public static int m_184652_(int a, int b) { return -Math.floorDiv(-a, b); }
    public static int m_14159_(float h, float s, float v) {
        int i = (int) (h * 6.0F) % 6;
        float f = h * 6.0F - (float) ((int) (h * 6.0F)), p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float r, g, b;
        switch (i) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q;
        }
        return m_14045_((int) (r * 255), 0, 255) << 16 | m_14045_((int) (g * 255), 0, 255) << 8 | m_14045_((int) (b * 255), 0, 255);
    }
    public static java.util.UUID m_216261_() { return java.util.UUID.randomUUID(); }
    public static int m_216271_(RandomSource r, int lo, int hi) { return lo >= hi ? lo : r.m_188503_(hi - lo + 1) + lo; }
    public static float m_216267_(RandomSource r, float lo, float hi) { return lo >= hi ? lo : r.m_188501_() * (hi - lo) + lo; }
    public static double m_216263_(RandomSource r, double lo, double hi) { return lo >= hi ? lo : r.m_188500_() * (hi - lo) + lo; }
}
