// Stand-in for net.minecraft.client.renderer.culling.Frustum: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
