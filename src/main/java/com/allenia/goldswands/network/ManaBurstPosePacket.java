/*
 * Sends an entity's burst pose and palette to clients, which store them through
 * ManaBurstPlayerPoses.set.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.client.ManaBurstPlayerPoses;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: the mana burst pose (kind + palette) of an entity, applied on the client.
 */
public class ManaBurstPosePacket {
    private final int entityId;
    private final byte pose;
    private final byte palette;

    public ManaBurstPosePacket(int entityId, byte pose, int palette) {
        this.entityId = entityId;
        this.pose = pose;
        // The palette is narrowed to a byte, so only its low 8 bits travel: 300 becomes 44, and
        // 200 comes back as -56 because readByte is signed.
        this.palette = (byte) palette;
    }

    public static void encode(ManaBurstPosePacket msg, FriendlyByteBuf buf) {
        // The order must match decode: the entity id through the paired int writer, then the pose
        // and palette bytes.
        buf.m_130130_(msg.entityId);
        buf.writeByte(msg.pose);
        buf.writeByte(msg.palette);
    }

    public static ManaBurstPosePacket decode(FriendlyByteBuf buf) {
        return new ManaBurstPosePacket(buf.m_130242_(), buf.readByte(), buf.readByte());
    }

    public static void handle(ManaBurstPosePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ManaBurstPlayerPoses.set(msg.entityId, msg.pose, msg.palette)));
        ctx.get().setPacketHandled(true);
    }
}
