// Stand-in for net.minecraft.client.renderer.ItemInHandRenderer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
