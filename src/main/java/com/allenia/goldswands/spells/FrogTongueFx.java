/*
 * Draws a straight line of dust particles between two points, sampling every 0.3 blocks and
 * sending them together through one ParticleBatch. The two public dust options are colour and size
 * presets for callers to pass in.
 */
package com.allenia.goldswands.spells;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Shared tongue rendering as particle lines.
 */
public final class FrogTongueFx {
    /** The tongue's colour. */
    public static final DustParticleOptions TONGUE =
            new DustParticleOptions(new Vector3f(0.93f, 0.42f, 0.52f), 1.4f);

    /** Crimson variant for the death match. */
    public static final DustParticleOptions DEATH_MATCH =
            new DustParticleOptions(new Vector3f(0.85f, 0.04f, 0.04f), 1.6f);

    private FrogTongueFx() {
    }

    /** Streams a line of tongue particles from {@code from} to {@code to}. */
    public static void line(ServerLevel level, Vec3 from, Vec3 to, DustParticleOptions dust) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Points closer than 0.0001 apart draw nothing, which also avoids dividing by a near-zero
        // length.
        if (length < 0.0001) {
            return;
        }
        Vec3 step = delta.m_82490_(1.0 / length);
        ParticleBatch batch = new ParticleBatch(level);
        // Starts at from and stops before to. A length of 1.0 places particles at 0, 0.3, 0.6 and
        // 0.9.
        for (double dist = 0; dist < length; dist += 0.3) {
            Vec3 point = from.m_82549_(step.m_82490_(dist));
            batch.add(dust,
                    point.f_82479_, point.f_82480_, point.f_82481_,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        // Nothing is sent until every point is added, so the whole line goes out in one batch.
        batch.send();
    }
}
