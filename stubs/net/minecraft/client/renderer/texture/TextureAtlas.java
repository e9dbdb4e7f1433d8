// Stand-in for net.minecraft.client.renderer.texture.TextureAtlas: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
