// Stand-in for net.minecraft.client.renderer.entity.ShulkerRenderer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.entity;

public class ShulkerRenderer {
}
