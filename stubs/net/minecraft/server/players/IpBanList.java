// Stand-in for net.minecraft.server.players.IpBanList: skeleton; members are added as the project uses them.
package net.minecraft.server.players;

public class IpBanList {
}
