// Stand-in for Minecraft's DustColorTransitionOptions: dust fading between two colours (kept).
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;
import org.joml.Vector3f;

/**
 * The text form is inherited from DustParticleOptions and leaves out the target colour, unlike
 * Minecraft's.
 */
public class DustColorTransitionOptions extends DustParticleOptions {
    private final Vector3f toColor;
    public DustColorTransitionOptions(Vector3f from, Vector3f to, float scale) { super(from, scale); this.toColor = to; }
    public Vector3f m_175812_() { return color; }
    public Vector3f m_175816_() { return toColor; }
    @Override public ParticleType<?> m_6012_() { return ParticleTypes.f_175836_; }
    @Override public void m_7711_(FriendlyByteBuf buf) { super.m_7711_(buf); buf.writeFloat(toColor.x()); buf.writeFloat(toColor.y()); buf.writeFloat(toColor.z()); }
}
