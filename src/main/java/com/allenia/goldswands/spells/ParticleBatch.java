/*
 * Collects particle spawn requests on the server, then on send delivers them as custom packets to
 * each player in the level. Each player receives only the entries near them, split into packets of
 * at most MAX_PER_PACKET entries. add returns the batch so calls can be chained. send empties the
 * batch afterwards, so the same object can be filled again.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.ParticleBatchPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class ParticleBatch {

    private static final double RANGE = 32.0;
    private static final int MAX_PER_PACKET = 2048;

    private final ServerLevel level;
    private final List<ParticleBatchPacket.Entry> entries = new ArrayList<>();

    public ParticleBatch(ServerLevel level) {
        this.level = level;
    }

    public ParticleBatch add(ParticleOptions options,
                              double x, double y, double z,
                              int count,
                              double xDist, double yDist, double zDist,
                              double speed) {
        // Spreads and speed are narrowed to float to fit the packet entry.
        entries.add(new ParticleBatchPacket.Entry(
                options, x, y, z, count,
                (float) xDist, (float) yDist, (float) zDist, (float) speed));
        return this;
    }

    public void send() {
        if (entries.isEmpty()) return;
        // Each player gets a separate filtered list, so an entry near two players is sent to both
        // of them.
        for (ServerPlayer player : level.m_6907_()) {
            List<ParticleBatchPacket.Entry> forPlayer = new ArrayList<>();
            for (ParticleBatchPacket.Entry e : entries) {
                // The filter measures the player's position against the entry's coordinates using
                // RANGE.
                if (player.m_20183_().m_203195_(new Vec3(e.x(), e.y(), e.z()), RANGE)) {
                    forPlayer.add(e);
                    // Packets are flushed as soon as they fill: 5000 nearby entries go out as
                    // 2048, 2048 and then 904.
                    if (forPlayer.size() >= MAX_PER_PACKET) {
                        ModNetwork.CHANNEL.send(
                                PacketDistributor.PLAYER.with(() -> player),
                                new ParticleBatchPacket(forPlayer));
                        // A new list is created instead of clearing the old one, because the
                        // packet just sent still holds that list.
                        forPlayer = new ArrayList<>();
                    }
                }
            }
            if (!forPlayer.isEmpty()) {
                List<ParticleBatchPacket.Entry> last = forPlayer;
                ModNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new ParticleBatchPacket(last));
            }
        }
        // Entries are cleared only after every player has been served.
        entries.clear();
    }
}
