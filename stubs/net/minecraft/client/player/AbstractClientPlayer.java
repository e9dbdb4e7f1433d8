// Stand-in for net.minecraft.client.player.AbstractClientPlayer: skeleton; members are added as the project uses them.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
