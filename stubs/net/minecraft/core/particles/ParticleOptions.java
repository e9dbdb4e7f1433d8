// Stand-in for Minecraft's ParticleOptions: a particle type with its parameters (particles are not drawn).
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
    void m_7711_(FriendlyByteBuf buf);
    String m_5942_();

    interface Deserializer<T extends ParticleOptions> {
        T m_6507_(ParticleType<T> type, net.minecraft.network.FriendlyByteBuf buf);
    }
}
