// Stand-in for net.minecraft.network.Connection: skeleton; members are added as the project uses them.
package net.minecraft.network;

public class Connection {
}
