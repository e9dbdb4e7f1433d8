// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl: skeleton; members are added as the project uses them.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
