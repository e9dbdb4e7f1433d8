// Stand-in for net.minecraft.client.particle.TextureSheetParticle: skeleton; members are added as the project uses them.
package net.minecraft.client.particle;

public class TextureSheetParticle {
}
