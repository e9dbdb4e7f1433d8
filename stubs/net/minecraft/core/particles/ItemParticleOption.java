// Stand-in for net.minecraft.core.particles.ItemParticleOption: skeleton; members are added as the project uses them.
package net.minecraft.core.particles;

public class ItemParticleOption {
}
