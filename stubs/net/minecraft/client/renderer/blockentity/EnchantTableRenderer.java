// Stand-in for net.minecraft.client.renderer.blockentity.EnchantTableRenderer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.blockentity;

public class EnchantTableRenderer {
}
