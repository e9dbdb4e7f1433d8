// Stand-in for net.minecraft.client.renderer.RenderType: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer;

public class RenderType {
}
