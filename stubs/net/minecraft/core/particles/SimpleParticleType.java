// Stand-in for Minecraft's SimpleParticleType: a particle type without parameters, itself its options.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter, (t, buf) -> (SimpleParticleType) t); }
    @Override public SimpleParticleType m_6012_() { return this; }
    @Override public void m_7711_(FriendlyByteBuf buf) {}
    /**
     * Gives the name this stub registered, such as minecraft:f_123744_, which differs from the
     * game's id for the same type.
     */
    @Override public String m_5942_() { return String.valueOf(BuiltInRegistries.f_257034_.m_7981_(this)); }
}
