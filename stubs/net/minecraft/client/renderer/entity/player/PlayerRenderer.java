// Stand-in for net.minecraft.client.renderer.entity.player.PlayerRenderer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.entity.player;

public class PlayerRenderer {
}
