/*
 * Sends mana burst unlock state, a blast count, a beam damage double and a disabled flag, to the
 * client, where ManaBurstClientEvents.onUnlocksSynced receives them. The DistExecutor guard keeps
 * that client-only call from running on any other side.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.ManaBurstClientEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncManaBurstUnlocksPacket {
    private final int blasts;
    private final double beamDamage;
    private final boolean disabled;

    public SyncManaBurstUnlocksPacket(int blasts, double beamDamage, boolean disabled) {
        this.blasts = blasts;
        this.beamDamage = beamDamage;
        this.disabled = disabled;
    }

    public static void encode(SyncManaBurstUnlocksPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.blasts);
        buf.writeDouble(msg.beamDamage);
        buf.writeBoolean(msg.disabled);
    }

    public static SyncManaBurstUnlocksPacket decode(FriendlyByteBuf buf) {
        // Arguments evaluate left to right, so the int, double and boolean are read in exactly the
        // order encode wrote them; swapping any read corrupts every later value.
        return new SyncManaBurstUnlocksPacket(buf.m_130242_(), buf.readDouble(), buf.readBoolean());
    }

    public static void handle(SyncManaBurstUnlocksPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ManaBurstClientEvents.onUnlocksSynced(msg.blasts, msg.beamDamage, msg.disabled)
        ));
        ctx.get().setPacketHandled(true);
    }
}
