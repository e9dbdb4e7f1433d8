// Stand-in for net.minecraft.client.renderer.entity.layers.EyesLayer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.entity.layers;

public class EyesLayer<T, U> {
}
