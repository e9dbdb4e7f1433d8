// Stand-in for net.minecraft.client.renderer.entity.GhastRenderer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.entity;

public class GhastRenderer {
}
