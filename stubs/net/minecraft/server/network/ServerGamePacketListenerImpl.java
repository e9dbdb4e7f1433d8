// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's server-side connection; sent packets go to the connection, titles and subtitles are also kept on the player for the start to print; flight-kick counters kept, no kicking; the client's hand, move, move-vehicle, look, shift, interact, select-trade, container click and close, and chat packets are handled as the game handles them.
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

    // ---- what the client's input packets ask of the server, handled as the game handles them
    /** The carried-item packet: a new hotbar slot stops a main-hand use. */
    public void handleSetCarriedItem(int slot) {
        if (slot < 0 || slot >= net.minecraft.world.entity.player.Inventory.m_36059_()) return;
        if (f_9743_.m_150109_().f_35977_ != slot && f_9743_.m_7655_() == net.minecraft.world.InteractionHand.MAIN_HAND) f_9743_.m_21253_();
        f_9743_.m_150109_().f_35977_ = slot;
    }
    /** The player-action packet's hand actions: swap hands (F), drop one or all of the held stack (Q), release a held use. */
    public void handleSwapHands() {
        if (f_9743_.m_5833_()) return;
        net.minecraft.world.item.ItemStack off = f_9743_.m_21206_();
        f_9743_.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, f_9743_.m_21205_());
        f_9743_.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, off);
        f_9743_.m_21253_();
    }
    public void handleDropItem(boolean all) { if (!f_9743_.m_5833_()) f_9743_.dropSelected(all); }
    public void handleReleaseUseItem() { f_9743_.m_5810_(); }
    /** The player-command packet's shift key. */
    public void handleShiftKey(boolean down) { f_9743_.m_20260_(down); }
    /** A move packet: the player goes where its client moved it, on the ground or not as the client says. */
    public void handleMovePlayer(double x, double y, double z, boolean onGround) { f_9743_.m_6034_(x, y, z); f_9743_.m_6853_(onGround); }
    /** The move-vehicle packet: the vehicle this player controls goes where its client moved it. */
    public void handleMoveVehicle(double x, double y, double z, float yRot, float xRot) {
        net.minecraft.world.entity.Entity vehicle = f_9743_.m_20201_();
        if (vehicle == f_9743_ || vehicle.m_6688_() != f_9743_) return;
        vehicle.m_6034_(x, y, z);
        vehicle.m_146922_(yRot);
        vehicle.m_146926_(xRot);
    }
    /** A rotation-only move packet: yaw wrapped, pitch kept within [-90, 90]. */
    public void handleMovePlayerRot(float yRot, float xRot) {
        f_9743_.m_146922_(net.minecraft.util.Mth.m_14177_(yRot));
        f_9743_.m_146926_(Math.max(-90.0F, Math.min(90.0F, xRot)));
        f_9743_.m_5616_(f_9743_.m_146908_());
    }
    /** The interact packet: an entity within reach; Forge's EntityInteractSpecific (at the entity's middle), then the player's interactOn. */
    public net.minecraft.world.InteractionResult handleInteract(net.minecraft.world.entity.Entity target, net.minecraft.world.InteractionHand hand) {
        if (target == null || target.m_9236_() != f_9743_.m_9236_()) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.phys.Vec3 at = new net.minecraft.world.phys.Vec3(0.0, target.m_20206_() / 2.0, 0.0);
        net.minecraft.world.InteractionResult cancel = net.minecraftforge.common.ForgeHooks.onInteractEntityAt(f_9743_, target, at, hand);
        if (cancel != null) return cancel;
        return f_9743_.m_36157_(target, hand);
    }
    /** The select-trade packet: the open merchant menu selects that trade and moves its costs into the payment slots. */
    public void handleSelectTrade(int index) {
        if (f_9743_.f_36096_ instanceof net.minecraft.world.inventory.MerchantMenu menu && menu.m_6875_(f_9743_)) {
            menu.setSelectionHint(index);
            menu.tryMoveItems(index);
        }
    }
    /** The container-click packet: a click on a valid slot (-999 outside the menu) of the open menu of that window, as the player's client sent it. */
    public void handleContainerClick(int containerId, int slot, int button, net.minecraft.world.inventory.ClickType type) {
        net.minecraft.world.inventory.AbstractContainerMenu menu = f_9743_.f_36096_;
        if (menu.f_38840_ != containerId || f_9743_.m_5833_() || !menu.m_6875_(f_9743_) || !(slot == -999 || slot >= 0 && slot < menu.f_38839_.size())) return;
        menu.m_150399_(slot, button, type, f_9743_);
        menu.m_38946_();
    }
    /** The container-close packet: closes the open menu. */
    public void handleContainerClose() { f_9743_.doCloseContainer(); }
    /** A plain chat line: Forge's ServerChatEvent, then, unless canceled, the line as every player sees it. */
    public void handleChat(String message) {
        Component out = net.minecraftforge.common.ForgeHooks.onServerChatSubmittedEvent(f_9743_, message, Component.m_237113_(message));
        if (out != null) server.m_6846_().m_240416_(Component.m_237113_("<" + f_9743_.m_36316_().getName() + "> ").m_7220_(out), false);
    }
}
