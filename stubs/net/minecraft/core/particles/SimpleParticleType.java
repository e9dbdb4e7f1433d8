// Stand-in for net.minecraft.core.particles.SimpleParticleType: skeleton; members are added as the project uses them.
package net.minecraft.core.particles;

public interface SimpleParticleType {
}
