// Stand-in for net.minecraft.client.renderer.FogRenderer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer;

public class FogRenderer {
}
