// Stand-in for Minecraft's DustParticleOptions: coloured dust (colour and scale kept).
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public static final Vector3f f_175788_ = new Vector3f(1.0F, 0.0F, 0.0F);
    public static final DustParticleOptions f_123656_ = new DustParticleOptions(f_175788_, 1.0F);
    protected final Vector3f color;
    protected final float scale;

    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = Math.max(0.01F, Math.min(4.0F, scale)); }
    public Vector3f m_252837_() { return color; }
    public float m_175813_() { return scale; }
    @Override public ParticleType<?> m_6012_() { return ParticleTypes.f_123811_; }
    @Override public void m_7711_(FriendlyByteBuf buf) { buf.writeFloat(color.x()); buf.writeFloat(color.y()); buf.writeFloat(color.z()); buf.writeFloat(scale); }
    /**
     * Writes the plain float values after "dust", unlike Minecraft, which writes the registry id
     * and two-decimal values.
     */
    @Override public String m_5942_() { return "dust " + color.x() + " " + color.y() + " " + color.z() + " " + scale; }
}
