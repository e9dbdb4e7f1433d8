/*
 * Handles a client's chosen waystone destination on the server thread. A player with no
 * registered waystone within 8 blocks is ignored. The id is looked up in WaystoneSavedData. A
 * missing waypoint, or a private one owned by someone else, stops the request with a red chat
 * message, while a dimension the server cannot supply stops it silently. Otherwise
 * the player is moved to the spot picked by WaystoneBlock.safeArrival, turned toward the waystone,
 * and a sound plays at both ends.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.block.WaystoneBlock;
import com.allenia.goldswands.waystone.WaystoneSavedData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S — player picked a destination. Server resolves the
 * {@link WaystoneSavedData.Waypoint}, checks the owner-private setting,
 * plays a departure sound at the source, and sends the player through
 * {@link ServerPlayer#teleportTo} to the spot from
 * {@link WaystoneBlock#safeArrival}. Grants the "A Shorter Road"
 * advancement.
 */
public class RequestWaystoneTeleportPacket {

    private final UUID targetId;

    public RequestWaystoneTeleportPacket(UUID targetId) {
        this.targetId = targetId;
    }

    public static void encode(RequestWaystoneTeleportPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetId);
    }

    public static RequestWaystoneTeleportPacket decode(FriendlyByteBuf buf) {
        return new RequestWaystoneTeleportPacket(buf.m_130259_());
    }

    public static void handle(RequestWaystoneTeleportPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            WaystoneSavedData data = WaystoneSavedData.get(player.m_20194_());
            // The list is sent only to a player who used a registered waystone, so the request
            // must come from within 8 blocks of one, the reach an open container keeps.
            if (data.all().stream().noneMatch(w -> w.dimension().equals(player.m_9236_().m_46472_())
                    && player.m_20275_(w.pos().m_123341_() + 0.5, w.pos().m_123342_() + 0.5, w.pos().m_123343_() + 0.5) <= 64.0)) return;
            WaystoneSavedData.Waypoint target = data.get(msg.targetId);
            // The id may come from a screen built before the waystone was removed, so a null
            // lookup is an expected case.
            if (target == null) {
                player.m_213846_(Component.m_237113_(
                        "§cThat waystone no longer exists."));
                return;
            }
            // Privacy only blocks non-owners. The owner passes even when the waystone is private.
            if (data.isPrivate(target.id()) && !target.owner().equals(player.m_20148_())) {
                player.m_213846_(Component.m_237113_("§cThat waystone is private."));
                return;
            }
            ServerLevel targetLevel = player.m_20194_().m_129880_(target.dimension());
            // A null level ends the request with no message to the player.
            if (targetLevel == null) return;

            // Safe arrival spot near the target waystone.
            Vec3 spot = WaystoneBlock.safeArrival(targetLevel, target.pos(), player);
            // The arrival spot can differ from the waystone's own position. Its coordinates are
            // reused for both the move and the arrival sound, so the two match.
            double x = spot.f_82479_, y = spot.f_82480_, z = spot.f_82481_;

            // Departure sound at source. Same pitch (1.0) as arrival below.
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12287_, SoundSource.PLAYERS, 0.15f, 1.0f);

            // The departure sound has to be played before this call, because afterwards the
            // player's position is the destination. Yaw is computed from the arrival spot toward
            // the waystone, so the player arrives facing it.
            player.m_8999_(targetLevel, x, y, z,
                    WaystoneBlock.yawToward(spot, target.pos()),
                    player.m_146909_());

            // Every earlier return skips this, so the advancement is granted only after a teleport
            // actually happens.
            ModAdvancements.award(player, "a_shorter_road", "used");

            // Arrival sound at destination — same pitch as departure.
            targetLevel.m_6263_(null, x, y, z,
                    SoundEvents.f_12287_, SoundSource.PLAYERS, 0.15f, 1.0f);
        });
        ctx.get().setPacketHandled(true);
    }
}
