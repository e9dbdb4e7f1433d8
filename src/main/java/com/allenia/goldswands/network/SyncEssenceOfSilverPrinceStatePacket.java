/*
 * Mirrors the Essence of the Silver Prince state to the client: four values go over the wire as
 * boolean, int, long, int and land in the static fields of EssenceOfSilverPrinceClientData on the
 * main thread. No value is adjusted along the way, so the client holds exactly what the server
 * sent.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.EssenceOfSilverPrinceClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C state of the Essence of the Silver Prince: armed flag, level, end of the cooldown and corruption. */
public class SyncEssenceOfSilverPrinceStatePacket {
    private final boolean armed;
    private final int level;
    private final long cooldownEnd;
    private final int corruption;

    public SyncEssenceOfSilverPrinceStatePacket(boolean armed, int level, long cooldownEnd, int corruption) {
        this.armed = armed;
        this.level = level;
        this.cooldownEnd = cooldownEnd;
        this.corruption = corruption;
    }

    /**
     * The field order here is armed, level, cooldownEnd, corruption, and decode relies on it:
     * writeInt and writeLong take different widths, so a swap would shift every later read.
     */
    public static void encode(SyncEssenceOfSilverPrinceStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.armed);
        buf.writeInt(msg.level);
        buf.writeLong(msg.cooldownEnd);
        buf.writeInt(msg.corruption);
    }

    public static SyncEssenceOfSilverPrinceStatePacket decode(FriendlyByteBuf buf) {
        return new SyncEssenceOfSilverPrinceStatePacket(buf.readBoolean(), buf.readInt(), buf.readLong(), buf.readInt());
    }

    public static void handle(SyncEssenceOfSilverPrinceStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            EssenceOfSilverPrinceClientData.armed = msg.armed;
            EssenceOfSilverPrinceClientData.level = msg.level;
            EssenceOfSilverPrinceClientData.cooldownEnd = msg.cooldownEnd;
            EssenceOfSilverPrinceClientData.corruption = msg.corruption;
        });
        ctx.get().setPacketHandled(true);
    }
}
