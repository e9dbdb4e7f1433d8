// Stand-in for net.minecraft.client.player.LocalPlayer: skeleton; members are added as the project uses them.
package net.minecraft.client.player;

public class LocalPlayer {
}
