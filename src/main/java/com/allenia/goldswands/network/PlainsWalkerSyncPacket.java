/*
 * Carries one boolean from server to client and writes it into the static
 * PlainsWalkerEvents.clientActive flag once the client's main-thread queue runs the handler.
 * Encode and decode each move exactly one boolean and must stay in step.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.spells.PlainsWalkerEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server → Client: tells the client whether its {@link PlainsWalkerEvents#clientActive} flag
 *  should be ON or OFF. */
public class PlainsWalkerSyncPacket {

    private final boolean active;

    public PlainsWalkerSyncPacket(boolean active) { this.active = active; }

    public static void encode(PlainsWalkerSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
    }

    public static PlainsWalkerSyncPacket decode(FriendlyByteBuf buf) {
        return new PlainsWalkerSyncPacket(buf.readBoolean());
    }

    public static void handle(PlainsWalkerSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The assignment is queued rather than done inline, so the shared static is written on the
        // game thread and not the network thread.
        ctx.get().enqueueWork(() -> PlainsWalkerEvents.clientActive = msg.active);
        ctx.get().setPacketHandled(true);
    }
}
