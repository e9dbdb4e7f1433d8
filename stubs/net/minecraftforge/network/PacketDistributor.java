// Stand-in for net.minecraftforge.network.PacketDistributor: skeleton; members are added as the project uses them.
package net.minecraftforge.network;

public class PacketDistributor {
}
