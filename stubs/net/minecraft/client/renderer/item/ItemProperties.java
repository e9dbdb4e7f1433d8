// Stand-in for net.minecraft.client.renderer.item.ItemProperties: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
