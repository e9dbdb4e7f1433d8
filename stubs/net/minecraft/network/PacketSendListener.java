// Stand-in for Minecraft's PacketSendListener: told when a packet was sent.
package net.minecraft.network;

public interface PacketSendListener {
    default void m_243128_() {}
}
