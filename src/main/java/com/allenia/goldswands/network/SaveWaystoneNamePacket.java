/*
 * Carries a block position and a new name from client to server. On the server it finds the
 * waystone block entity at that position and reads its waypoint id. It then looks up the waypoint
 * in WaystoneSavedData and renames it only when the waypoint's owner matches the sender.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.block.WaystoneBlockEntity;
import com.allenia.goldswands.waystone.WaystoneSavedData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: "Rename the waystone at this position."
 *
 * The server handles it; only the owner is allowed.
 */
public class SaveWaystoneNamePacket {

    private final BlockPos pos;
    private final String name;

    public SaveWaystoneNamePacket(BlockPos pos, String name) {
        this.pos  = pos;
        this.name = name;
    }

    public static void encode(SaveWaystoneNamePacket msg, FriendlyByteBuf buf) {
        // The position is written before the name, and decode reads them back in that order.
        buf.m_130064_(msg.pos);
        buf.m_130070_(msg.name);
    }

    public static SaveWaystoneNamePacket decode(FriendlyByteBuf buf) {
        return new SaveWaystoneNamePacket(buf.m_130135_(), buf.m_130277_());
    }

    public static void handle(SaveWaystoneNamePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // The lookup goes through the sender's own level, so the position is resolved there.
            BlockEntity be = player.m_9236_().m_7702_(msg.pos);
            // Any block entity other than a WaystoneBlockEntity, or none at all, ends the request
            // silently.
            if (!(be instanceof WaystoneBlockEntity wsBE)) return;

            UUID id = wsBE.getWaypointId();
            // A waystone block with no waypoint id has nothing to rename.
            if (id == null) return;

            WaystoneSavedData data = WaystoneSavedData.get(player.m_20194_());
            WaystoneSavedData.Waypoint wp = data.get(id);
            // A missing waypoint, or one owned by someone other than the sender, ends the request
            // without renaming.
            if (wp == null || !wp.owner().equals(player.m_20148_())) return;

            // Blank input falls back to a default name. For example, "  " trims to "" and becomes
            // "Untitled Waystone", while " Home " is saved as "Home".
            String trimmed = msg.name.trim();
            data.rename(id, trimmed.isEmpty() ? "Untitled Waystone" : trimmed);
        });
        ctx.get().setPacketHandled(true);
    }
}
