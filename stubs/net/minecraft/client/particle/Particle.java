// Stand-in for Minecraft's Particle: keeps position, physics flag, lifetime, gravity, friction, colour and alpha; not ticked or drawn (particles are not rebuilt).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected boolean f_107219_ = true;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        // This stub fixes the lifetime at 20 ticks, while the game's Particle picks a random
        // lifetime of about 4 to 40 ticks.
        this.f_107225_ = 20;
    }

    public void m_107253_(float r, float g, float b) {
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;
    }

    protected void m_107271_(float alpha) {
        this.f_107230_ = alpha;
    }

    public abstract ParticleRenderType m_7556_();
}
