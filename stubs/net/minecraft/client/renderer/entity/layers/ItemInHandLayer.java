// Stand-in for net.minecraft.client.renderer.entity.layers.ItemInHandLayer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.entity.layers;

public class ItemInHandLayer<T, U> {
}
