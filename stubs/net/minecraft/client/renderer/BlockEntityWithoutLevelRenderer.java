// Stand-in for net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
