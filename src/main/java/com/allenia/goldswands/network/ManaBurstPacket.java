/*
 * Turns a one-byte charge action from the client into ManaBurst calls on the server thread for the
 * sending player.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.dragons.TameDragon;
import com.allenia.goldswands.spells.ManaBurst;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: mana burst charge action.
 *
 * START   – begins a charge.
 * RELEASE – detonates the charge.
 * CANCEL  – drops the charge instead of firing.
 *
 * Riding a {@link TameDragon} or having the burst disabled always cancels the charge.
 */
public class ManaBurstPacket {
    public static final byte START = 0;
    public static final byte RELEASE = 1;
    public static final byte CANCEL = 2;

    /**
     * One of START, RELEASE or CANCEL; any other byte decodes without error and is ignored in
     * handle.
     */
    private final byte action;

    public ManaBurstPacket(byte action) {
        this.action = action;
    }

    public static void encode(ManaBurstPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.action);
    }

    public static ManaBurstPacket decode(FriendlyByteBuf buf) {
        return new ManaBurstPacket(buf.readByte());
    }

    public static void handle(ManaBurstPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sender player there is no charge to act on, so the packet is dropped.
            if (player == null) {
                return;
            }
            // These checks run before the action is read, so even START or RELEASE only cancels
            // while either check holds.
            if (player.m_20202_() instanceof TameDragon) {
                ManaBurst.cancelCharge(player);
                return;
            }
            if (ManaBurst.isDisabled(player)) {
                ManaBurst.cancelCharge(player);
                return;
            }
            switch (msg.action) {
                case START -> ManaBurst.beginCharge(player);
                case RELEASE -> ManaBurst.release(player);
                case CANCEL -> ManaBurst.cancelCharge(player);
                // Unknown action values do nothing.
                default -> {
                }
            }
        });
        // The packet is marked handled right away, while the work itself runs later on the server
        // thread.
        ctx.get().setPacketHandled(true);
    }
}
