// Stand-in for net.minecraft.client.particle.ParticleProvider: skeleton; members are added as the project uses them.
package net.minecraft.client.particle;

public interface ParticleProvider<T> {
}
