// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRenderer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T> {
}
