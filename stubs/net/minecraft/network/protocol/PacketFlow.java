// Stand-in for net.minecraft.network.protocol.PacketFlow: skeleton; members are added as the project uses them.
package net.minecraft.network.protocol;

public class PacketFlow {
}
