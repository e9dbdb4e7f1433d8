// Stand-in for Minecraft's Connection: an in-process connection with a direction and the address of its far end (local for the game's own player); packets sent through it are kept in order, and the reason it was closed for (no socket).
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    private final List<Packet<?>> sent = new ArrayList<>();
    private boolean connected = true;
    private net.minecraft.network.chat.Component disconnectedReason;
    /** The far end's address (no port), as the player's address reads it. */
    public String address = "local";

    public Connection(PacketFlow receiving) { this.receiving = receiving; }
    public PacketFlow m_178313_() { return receiving; }
    public void m_129512_(Packet<?> packet) { m_243124_(packet, null); }
    public void m_243124_(Packet<?> packet, PacketSendListener listener) {
        if (!connected) return;
        sent.add(packet);
        if (listener != null) listener.m_243128_();
    }
    public boolean m_129536_() { return connected; }
    public void m_129507_(net.minecraft.network.chat.Component reason) { connected = false; disconnectedReason = reason; }
    /** Why the connection was closed; null while open. */
    public net.minecraft.network.chat.Component disconnectedReason() { return disconnectedReason; }
    /** Packets sent so far, oldest first; clears them. */
    public List<Packet<?>> drainSent() { List<Packet<?>> out = new ArrayList<>(sent); sent.clear(); return out; }
}
