// Stand-in for Minecraft's PacketListener: handles the packets of a connection.
package net.minecraft.network;

public interface PacketListener {
}
