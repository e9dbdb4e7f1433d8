package com.allenia.goldswands.worldgen;

/**
 * Seeded 2D gradient noise for the sky realm. noise gives values in about [-1, 1] that vary
 * smoothly with x and z and repeat for the same seed; fbm sums octaves of it at doubling
 * frequency and halving amplitude, normalised back to [-1, 1]; smooth is the smoothstep from
 * edge0 to edge1.
 */
public final class SkyNoise {
    private SkyNoise() {
    }

    public static double noise(final double x, final double z, final long seed) {
        final long x0 = (long) Math.floor(x);
        final long z0 = (long) Math.floor(z);
        final double fx = x - x0;
        final double fz = z - z0;
        final double u = fade(fx);
        final double v = fade(fz);
        final double a = lerp(u, grad(x0, z0, seed, fx, fz), grad(x0 + 1, z0, seed, fx - 1, fz));
        final double b = lerp(u, grad(x0, z0 + 1, seed, fx, fz - 1), grad(x0 + 1, z0 + 1, seed, fx - 1, fz - 1));
        // Gradients of unit length give at most sqrt(1/2) in 2D; scaling by sqrt(2) spans [-1, 1].
        return Math.max(-1.0, Math.min(1.0, lerp(v, a, b) * Math.sqrt(2.0)));
    }

    public static double fbm(final double x, final double z, final long seed, final int octaves) {
        double sum = 0.0;
        double amplitude = 1.0;
        double frequency = 1.0;
        double total = 0.0;
        for (int i = 0; i < octaves; i++) {
            sum += amplitude * noise(x * frequency, z * frequency, seed + i * 31L);
            total += amplitude;
            amplitude *= 0.5;
            frequency *= 2.0;
        }
        return total == 0.0 ? 0.0 : sum / total;
    }

    public static double smooth(final double edge0, final double edge1, final double value) {
        final double t = Math.max(0.0, Math.min(1.0, (value - edge0) / (edge1 - edge0)));
        return t * t * (3.0 - 2.0 * t);
    }

    private static double grad(final long cx, final long cz, final long seed, final double dx, final double dz) {
        long h = seed * 0x9E3779B97F4A7C15L + cx * 0xC2B2AE3D27D4EB4FL + cz * 0x165667B19E3779F9L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        final double angle = (h >>> 11) * 0x1.0p-53 * Math.PI * 2.0;
        return Math.cos(angle) * dx + Math.sin(angle) * dz;
    }

    private static double fade(final double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    private static double lerp(final double t, final double a, final double b) {
        return a + t * (b - a);
    }
}
