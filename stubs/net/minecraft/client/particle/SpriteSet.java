// Stand-in for Minecraft's SpriteSet: the sprites of one particle type (no texture atlas in the stand-in).
package net.minecraft.client.particle;

public interface SpriteSet {
}
