// Stand-in for Minecraft's ParticleRenderType: the named particle sheets; no GL setup.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType f_107431_ = new ParticleRenderType() {};
}
