// Stand-in for Minecraft's LocalPlayer: the client's own player; keeps its connection and movement input (read from the keys each client tick and posted in Forge's MovementInputUpdateEvent, its forward and left impulses become the player's own); while it rides, the client's copy of the vehicle ticks (moving where this player controls it), the player sits on it and the server hears where the vehicle went; otherwise each client tick it stands where the server has it, finds its fluids, counts its held use down (a crossbow's until released) and walks by its forward and strafe, and a motion it has (one the server sent too) moves it, by the plain travel with drag; it is on the ground while its feet rest on a block's collision top (it does not fall), and the server hears of a move or a change of ground; client messages go to the HUD (chat or action bar); closing its menu closes the server player's menu too.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;
    public Input f_108618_ = new Input();
    public float f_108589_;
    protected final Minecraft f_108619_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
        this.f_108617_ = connection;
    }

    @Override
    public boolean m_5833_() {
        return f_108619_.f_91072_ != null && f_108619_.f_91072_.m_105295_() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        return f_108619_.f_91072_ != null && f_108619_.f_91072_.m_105295_() == GameType.CREATIVE;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) f_108619_.f_91065_.m_93063_(message, false);
        else f_108619_.f_91065_.m_93076_().m_93785_(message);
    }

    /** Closes the open menu on the server (as the close packet does), then on the client. */
    @Override
    public void m_6915_() {
        net.minecraft.server.level.ServerPlayer sp = net.minecraftforge.network.LocalConnection.clientPlayer();
        if (sp != null && sp.f_36096_.f_38840_ == f_36096_.f_38840_) sp.doCloseContainer();
        super.m_6915_();
    }

    /** The client's own player is the local one: a vehicle it controls moves on this client (m_6109_). */
    @Override
    public boolean m_7578_() {
        return true;
    }

    /** Reads the keys into the movement input, then Forge's MovementInputUpdateEvent (handlers may change it); its impulses become the player's strafe and forward values. */
    public void clientInput() {
        f_108618_.tick(f_108619_.f_91066_);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.MovementInputUpdateEvent(this, f_108618_));
        f_20900_ = f_108618_.f_108566_;
        f_20902_ = f_108618_.f_108567_;
    }

    /** The client's ride each tick: the vehicle's copy ticks, the player sits on it, and if this player controls it, the server's vehicle goes where it went (the move-vehicle packet). */
    public void clientRide() {
        net.minecraft.world.entity.Entity vehicle = m_20202_();
        vehicle.m_8119_();
        vehicle.positionRider(this);
        net.minecraft.server.level.ServerPlayer sp = net.minecraftforge.network.LocalConnection.clientPlayer();
        if (sp != null && vehicle.m_6109_()) sp.f_8906_.handleMoveVehicle(vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_(), vehicle.m_146908_(), vehicle.m_146909_());
    }

    /** The client's own move each tick (the game's travel, then its move packet): parts of the motion under 0.003 stop; the player stands where the server has it (no position packets here), finds the fluids it is in and counts its held use down (ending it at zero, the server finishing it, but a crossbow's only on release), and while it has motion or walks (forward, strafe), the plain travel moves it by its input and motion with the air's drag; then it is on the ground if its feet rest on a block's collision top, and the server is told where it went and whether it is on the ground when it moved or that changed. */
    public void clientMove() {
        stopSmallMotion();
        net.minecraft.server.level.ServerPlayer sp = net.minecraftforge.network.LocalConnection.clientPlayer();
        if (sp == null) return;
        m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        updateFluids();
        if (m_6117_() && --useItemRemaining <= 0 && !f_20935_.m_41720_().useOnRelease(f_20935_)) m_21253_();
        boolean wasOnGround = m_20096_(), moves = m_20184_().m_82556_() != 0.0 || f_20900_ != 0.0F || f_20902_ != 0.0F;
        if (moves) m_7023_(new net.minecraft.world.phys.Vec3(f_20900_, 0.0, f_20902_));
        m_6853_(restsOnBlock());
        if (moves || m_20096_() != wasOnGround) sp.f_8906_.handleMovePlayer(m_20185_(), m_20186_(), m_20189_(), m_20096_());
    }

    /** Whether its feet rest on the top of a block under its box whose collision shape (for this player) holds it up; air and fluids hold nothing. */
    private boolean restsOnBlock() {
        double feet = m_20191_().minY;
        return blockTopUnder(m_20185_(), m_20189_(), feet - 1.0E-7, feet + 1.0E-7, net.minecraft.world.phys.shapes.CollisionContext.m_82750_(this)) != null;
    }

    @Override
    public void m_213846_(Component message) {
        f_108619_.f_91065_.m_93076_().m_93785_(message);
    }
}
