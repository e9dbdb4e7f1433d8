/*
 * Carries a mana beam spawn (caster entity id, mana, duration in ticks, palette id) over the
 * network and, on the receiving client, hands it to ManaBurstClientEvents.addBeam. encode and
 * decode write and read the four ints with paired calls in one fixed order, so reordering either
 * side shifts every later field.
 */
package com.allenia.goldswands.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SpawnManaBeamPacket {
    private final int casterId;
    private final int mana;
    private final int durationTicks;
    private final int paletteId;

    public SpawnManaBeamPacket(int casterId, int mana, int durationTicks, int paletteId) {
        this.casterId = casterId;
        this.mana = mana;
        this.durationTicks = durationTicks;
        this.paletteId = paletteId;
    }

    public static void encode(SpawnManaBeamPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.casterId);
        buf.m_130130_(msg.mana);
        buf.m_130130_(msg.durationTicks);
        buf.m_130130_(msg.paletteId);
    }

    public static SpawnManaBeamPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the four reads fill casterId,
        // mana, durationTicks and paletteId in the order encode wrote them.
        return new SpawnManaBeamPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(SpawnManaBeamPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the call to the main thread, and unsafeRunWhenOn runs the inner
        // supplier only on the client dist, so addBeam is never invoked on a server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> com.allenia.goldswands.client.ManaBurstClientEvents.addBeam(msg.casterId, msg.mana, msg.durationTicks, msg.paletteId)
        ));
        ctx.get().setPacketHandled(true);
    }
}
