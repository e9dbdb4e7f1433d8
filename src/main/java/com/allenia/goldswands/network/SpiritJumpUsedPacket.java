/*
 * Tells the server that the sending player used a spirit jump, so it can play a particle burst and
 * a sound at that player's position. The packet has no payload: encode writes nothing and decode
 * just builds a new instance. handle runs on the server thread and stops early when there is no
 * sender, or when the item in the sender's feet slot does not carry the soul rune trim material.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.RuneArmorTrimEvents;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.network.NetworkEvent;

public class SpiritJumpUsedPacket {
    public static void encode(SpiritJumpUsedPacket msg, FriendlyByteBuf buf) {
    }

    public static SpiritJumpUsedPacket decode(FriendlyByteBuf buf) {
        return new SpiritJumpUsedPacket();
    }

    public static void handle(SpiritJumpUsedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            ServerLevel level = player.m_284548_();
            // A sender whose boots lack that trim gets no effect, so sending this packet without
            // the trim does nothing.
            if (!RuneArmorTrimEvents.SOUL_RUNE_TRIM.equals(
                    RuneArmorTrimEvents.trimmedRuneMaterial(level.m_9598_(), player.m_6844_(EquipmentSlot.FEET)))) {
                return;
            }

            // Twelve particles are centred on the player's own coordinates, with 0.1 added to the
            // second coordinate.
            level.m_8767_(
                    ParticleTypes.f_123746_,
                    player.m_20185_(),
                    player.m_20186_() + 0.1D,
                    player.m_20189_(),
                    12,
                    0.2D,
                    0.05D,
                    0.2D,
                    0.02D);

            // The sound uses the same coordinates as the particles but without the 0.1 offset.
            level.m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    SoundEvents.f_12404_,
                    SoundSource.PLAYERS,
                    0.6F,
                    1.2F);
        });
        ctx.get().setPacketHandled(true);
    }
}
