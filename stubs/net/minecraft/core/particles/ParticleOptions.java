// Stand-in for net.minecraft.core.particles.ParticleOptions: skeleton; members are added as the project uses them.
package net.minecraft.core.particles;

public class ParticleOptions {
}
