// Stand-in for net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.entity.layers;

public class HumanoidArmorLayer {
}
