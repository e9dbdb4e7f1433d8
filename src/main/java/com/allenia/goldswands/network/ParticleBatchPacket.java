/*
 * Sends a list of particle spawns in one message and replays them on the client. encode and decode
 * walk the entries in the same order and the same field order, with each entry's type-specific
 * options last, because the particle type read first decides how those options are parsed. On the
 * client, each entry either places one particle with an exact velocity or scatters count particles
 * around its point with random offsets and velocities.
 */
package com.allenia.goldswands.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ParticleBatchPacket {

    /**
     * The dist floats and speed mean different things depending on count: with count 0 they form a
     * velocity, otherwise dist sets the spread of positions and speed the spread of velocities.
     */
    public record Entry(
            ParticleOptions options,
            double x, double y, double z,
            int count,
            float xDist, float yDist, float zDist,
            float speed) {}

    private final List<Entry> entries;

    public ParticleBatchPacket(List<Entry> entries) {
        this.entries = entries;
    }

    public static void encode(ParticleBatchPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entries.size());
        for (Entry e : msg.entries) {
            // The particle type goes first, as its registry id, because the receiver needs it to
            // choose the deserializer for the options written at the end of the entry.
            buf.m_236818_(BuiltInRegistries.f_257034_, e.options().m_6012_());
            buf.writeDouble(e.x());
            buf.writeDouble(e.y());
            buf.writeDouble(e.z());
            buf.writeFloat(e.xDist());
            buf.writeFloat(e.yDist());
            buf.writeFloat(e.zDist());
            buf.writeFloat(e.speed());
            buf.m_130130_(e.count());
            e.options().m_7711_(buf);
        }
    }

    public static ParticleBatchPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ParticleType<?> type = buf.m_236816_(BuiltInRegistries.f_257034_);
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            float xd = buf.readFloat();
            float yd = buf.readFloat();
            float zd = buf.readFloat();
            float speed = buf.readFloat();
            int count = buf.m_130242_();
            entries.add(new Entry(readOptions(buf, type), x, y, z, count, xd, yd, zd, speed));
        }
        return new ParticleBatchPacket(entries);
    }

    private static <T extends ParticleOptions> T readOptions(FriendlyByteBuf buf, ParticleType<T> type) {
        // The type parameter ties the deserializer to the same T as the particle type, so the
        // result has the right options class without a cast.
        return type.m_123743_().m_6507_(type, buf);
    }

    public static void handle(ParticleBatchPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientHandler.spawn(msg)));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandler {
        private static final RandomSource RANDOM = RandomSource.m_216327_();

        static void spawn(ParticleBatchPacket msg) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // No client level exists outside a world, so in that case the whole batch is dropped.
            if (level == null) return;
            for (Entry e : msg.entries) {
                // An exception from one entry is swallowed by the catch below, so the remaining
                // entries still spawn.
                try {
                    // For example, speed 0.5 with xDist 2 gives an x velocity of 1.0.
                    if (e.count() == 0) {
                        // Single exact particle — position is the spawn point.
                        // xDist/yDist/zDist scaled by speed give the velocity vector.
                        level.m_6493_(e.options(), false,
                                e.x(), e.y(), e.z(),
                                e.speed() * e.xDist(),
                                e.speed() * e.yDist(),
                                e.speed() * e.zDist());
                    } else {
                        // Each offset is a Gaussian sample scaled by the dist on that axis, and
                        // each velocity component a Gaussian sample scaled by speed; with xDist
                        // 0.5 most particles land within about 1 block of x, and a count of 20
                        // draws 120 random numbers.
                        for (int i = 0; i < e.count(); i++) {
                            double ox = RANDOM.m_188583_() * e.xDist();
                            double oy = RANDOM.m_188583_() * e.yDist();
                            double oz = RANDOM.m_188583_() * e.zDist();
                            double vx = RANDOM.m_188583_() * e.speed();
                            double vy = RANDOM.m_188583_() * e.speed();
                            double vz = RANDOM.m_188583_() * e.speed();
                            level.m_6493_(e.options(), false, e.x() + ox, e.y() + oy, e.z() + oz, vx, vy, vz);
                        }
                    }
                } catch (Throwable ignored) {}
            }
        }
    }
}
