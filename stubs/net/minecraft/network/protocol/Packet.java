// Stand-in for net.minecraft.network.protocol.Packet: skeleton; members are added as the project uses them.
package net.minecraft.network.protocol;

public class Packet<T> {
}
