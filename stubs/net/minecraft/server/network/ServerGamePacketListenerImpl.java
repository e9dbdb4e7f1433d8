// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's server-side connection; sent packets go to the connection, titles and subtitles are also kept on the player for the start to print; flight-kick counters kept, no kicking.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;
    private final MinecraftServer server;
    public ServerPlayer f_9743_;
    private int tickCount;
    private boolean f_9738_, f_9736_;
    private int f_9739_, f_9737_;
    private double firstGoodX, firstGoodY, firstGoodZ;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = player.connection = this;
    }

    /** One connection tick: the player update a client's movement would drive, then the floating counters (nothing reports floating here). */
    public void m_9933_() {
        m_9953_();
        tickCount++;
        f_9743_.m_9240_();
        if (f_9738_) f_9739_++; else f_9739_ = 0;
        if (f_9736_) f_9737_++; else f_9737_ = 0;
    }
    public void m_9953_() { firstGoodX = f_9743_.m_20185_(); firstGoodY = f_9743_.m_20186_(); firstGoodZ = f_9743_.m_20189_(); }
    public void m_9829_(Packet<?> packet) { m_243119_(packet, null); }
    public void m_243119_(Packet<?> packet, PacketSendListener listener) {
        if (packet instanceof ClientboundSetTitleTextPacket t) f_9743_.showTitle("title", t.m_179402_());
        else if (packet instanceof ClientboundSetSubtitleTextPacket t) f_9743_.showTitle("subtitle", t.m_179385_());
        f_9742_.m_243124_(packet, listener);
    }
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_7678_(x, y, z, yRot, xRot);
        m_9953_();
    }
    public void m_9942_(Component reason) { f_9742_.m_129507_(reason); server.m_6846_().m_11286_(f_9743_); f_9743_.m_9230_(); }
    public ServerPlayer m_142253_() { return f_9743_; }
}
