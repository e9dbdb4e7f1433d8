/*
 * Mirrors the player's mana, max mana and a compressed flag onto the client. handle first stores
 * all three in ManaClientData's static fields, then, when f_91074_ holds a player, also writes max
 * mana and mana into that player's mana capability.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaClientData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncManaPacket {
    private final int mana;
    private final int maxMana;
    private final boolean compressed;

    public SyncManaPacket(int mana, int maxMana, boolean compressed) {
        this.mana = mana;
        this.maxMana = maxMana;
        this.compressed = compressed;
    }

    public static void encode(SyncManaPacket msg, FriendlyByteBuf buf) {
        // Plain fixed-width ints are used, so each takes four bytes whatever its value, and decode
        // must use readInt to match.
        buf.writeInt(msg.mana);
        buf.writeInt(msg.maxMana);
        buf.writeBoolean(msg.compressed);
    }

    public static SyncManaPacket decode(FriendlyByteBuf buf) {
        return new SyncManaPacket(buf.readInt(), buf.readInt(), buf.readBoolean());
    }

    public static void handle(SyncManaPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ManaClientData.mana = msg.mana;
            ManaClientData.maxMana = msg.maxMana;
            ManaClientData.compressed = msg.compressed;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                // With no player only ManaClientData is updated; if the capability is absent,
                // ifPresent skips the update and the static fields still hold the new values.
                mc.f_91074_.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                    cap.setMaxMana(msg.maxMana);
                    cap.setTotalMana(msg.mana);
                });
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
