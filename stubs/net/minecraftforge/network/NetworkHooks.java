// Stand-in for net.minecraftforge.network.NetworkHooks: skeleton; members are added as the project uses them.
package net.minecraftforge.network;

public class NetworkHooks {
}
