// Stand-in for net.minecraft.client.multiplayer.PlayerInfo: skeleton; members are added as the project uses them.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
}
