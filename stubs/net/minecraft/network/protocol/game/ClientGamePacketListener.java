// Stand-in for Minecraft's ClientGamePacketListener: the client's handler of game packets (no client handling here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
