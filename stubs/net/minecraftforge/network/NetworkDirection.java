// Stand-in for net.minecraftforge.network.NetworkDirection: skeleton; members are added as the project uses them.
package net.minecraftforge.network;

public enum NetworkDirection {
}
