/*
 * Runs a large explosion in two stages. begin damages and pushes nearby entities at once, then
 * queues every chunk within reach, nearest first. The server tick carves at most two chunks per
 * blast per tick until the queue is empty. Each finished blast leaves a Recent entry for 200
 * ticks, and onItemJoin cancels item entities with a pickup delay of 10 that appear within radius
 * plus 4 of an active or recent blast. ACTIVE and RECENT are static lists shared by these
 * handlers, and isDamaging reports when damageEntities is running.
 */
package com.allenia.goldswands.items;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.mixin.ItemEntityPickupDelayAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Crater blast that drip-feeds in chunks (never blocks a tick) and suppresses its block drops. */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SecondSunBlast {
    private SecondSunBlast() {}

    private static final List<Blast> ACTIVE = new ArrayList<>();
    private static final int CHUNKS_PER_TICK = 2;
    /**
     * Strength lost per block of distance; it sets both the radius and the falloff used when
     * carving.
     */
    private static final double DECAY_PER_BLOCK = 1.05;

    private static final class Blast {
        final ServerLevel level;
        final double x, y, z;
        final float power;
        final double radius;
        final Deque<ChunkPos> chunks;

        Blast(ServerLevel level, double x, double y, double z,
              float power, Deque<ChunkPos> chunks, double radius) {
            this.level = level; this.x = x; this.y = y; this.z = z; this.power = power;
            this.radius = radius; this.chunks = chunks;
        }
    }

    /**
     * This is the distance at which the strongest jitter of 1.3 runs out: power 10 gives 13 /
     * 1.05, about 12.38 blocks.
     */
    public static double maxRadius(float power) {
        return (power * 1.3D) / DECAY_PER_BLOCK;
    }

    /** Damage entities now; defer the crater to the drip. */
    public static void begin(ServerLevel level, Entity source,
                             double x, double y, double z, float power) {
        double r = maxRadius(power);

        damageEntities(level, source, x, y, z, power, r);

        // cr is the chunk reach plus one chunk of margin; a radius of 12.38 gives ceil(0.77) + 1 =
        // 2, so a 5 by 5 square of chunks is tested.
        int cr = (int) Math.ceil(r / 16.0) + 1;
        int cx0 = Mth_floorDiv((int) Math.floor(x), 16);
        int cz0 = Mth_floorDiv((int) Math.floor(z), 16);
        List<ChunkPos> all = new ArrayList<>();
        for (int dx = -cr; dx <= cr; dx++) {
            for (int dz = -cr; dz <= cr; dz++) {
                ChunkPos cp = new ChunkPos(cx0 + dx, cz0 + dz);
                double mx = cp.m_151390_() - x, mz = cp.m_151393_() - z;
                // The extra 16 is one chunk width of slack, so chunks whose tested point lies
                // outside r but whose blocks reach into the sphere are still queued.
                if (Math.sqrt(mx * mx + mz * mz) <= r + 16.0) all.add(cp);
            }
        }
        // Nearest-first order makes the crater spread outward from the centre over the ticks.
        all.sort((a, b) -> Double.compare(distSqr(a, x, z), distSqr(b, x, z)));
        ACTIVE.add(new Blast(level, x, y, z, power, new ArrayDeque<>(all), r));
    }

    private static int Mth_floorDiv(int a, int b) {
        return Math.floorDiv(a, b);
    }

    private static double distSqr(ChunkPos cp, double x, double z) {
        double mx = cp.m_151390_() - x, mz = cp.m_151393_() - z;
        return mx * mx + mz * mz;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        List<Blast> done = new ArrayList<>();
        // Iterates a copy and collects finished blasts in done, removing them only after the loop.
        for (Blast b : new ArrayList<>(ACTIVE)) {
            int budget = CHUNKS_PER_TICK;
            while (budget-- > 0 && !b.chunks.isEmpty()) {
                // A chunk that throws has already been polled, so it is logged and skipped; the
                // rest of the blast and the tick carry on.
                try {
                    carveChunk(b, b.chunks.poll());
                } catch (Exception e) {
                    LogUtils.getLogger().error("[SecondSun] carving a chunk failed", e);
                }
            }
            if (b.chunks.isEmpty()) {
                done.add(b);
                // The Recent entry keeps the squared radius plus 4 and an expiry 200 ticks on, so
                // drops that appear after the last carve are still caught.
                RECENT.add(new Recent(b.level, b.x, b.y, b.z,
                        (b.radius + 4) * (b.radius + 4), b.level.m_46467_() + 200));
            }
        }
        ACTIVE.removeAll(done);
    }

    private static void carveChunk(Blast b, ChunkPos cp) {
        ServerLevel level = b.level;

        // Chunks for which m_6325_ returns null are skipped and never retried.
        if (level.m_6325_(cp.f_45578_, cp.f_45579_) == null) return;
        // Limits Y to the sphere's height, bounded by m_141937_ and m_151558_() - 1.
        int minY = Math.max(level.m_141937_(), (int) Math.floor(b.y - b.radius));
        int maxY = Math.min(level.m_151558_() - 1, (int) Math.ceil(b.y + b.radius));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = cp.m_45604_(); x <= cp.m_45608_(); x++) {
            for (int z = cp.m_45605_(); z <= cp.m_45609_(); z++) {
                double dx = x + 0.5 - b.x, dz = z + 0.5 - b.z;
                double horiz2 = dx * dx + dz * dz;
                for (int y = minY; y <= maxY; y++) {
                    double dy = y + 0.5 - b.y;
                    double dist = Math.sqrt(horiz2 + dy * dy);
                    if (dist > b.radius) continue;
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    // Per-block hash in [0.7,1.3] roughens the crater edge.
                    double jitter = 0.7 + (((x * 31 + y * 17 + z * 13) & 0xF) / 15.0) * 0.6;
                    // For example, with power 10, jitter 1.0 and distance 5, rem = 10 - 5.25 =
                    // 4.75. The block is set to air when 4.75 > (resist + 0.3) * 0.3, that is when
                    // resist is below about 15.5.
                    double rem = b.power * jitter - dist * DECAY_PER_BLOCK;
                    if (rem <= 0) {
                        // Where the strength runs out inside the radius, nothing is carved and
                        // CandleIgnition.lightAt is called for that position instead.
                        CandleIgnition.lightAt(level, pos.m_7949_());
                    } else {
                        float resist = state.m_60734_().m_7325_();
                        if (rem > (resist + 0.3) * 0.3) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }
                // Clear blocks around the rim that can no longer survive.
                for (int y = Math.max(level.m_141937_(), minY - 2); y <= Math.min(level.m_151558_() - 1, maxY + 2); y++) {
                    double dy = y + 0.5 - b.y;
                    double dist = Math.sqrt(horiz2 + dy * dy);
                    // Only a shell from radius - 1 to radius + 2 is checked, over a Y range
                    // widened by 2. A solid block there is set to air when m_60710_ is false for
                    // it.
                    if (dist <= b.radius - 1.0 || dist > b.radius + 2.0) continue;
                    pos.m_122178_(x, y, z);
                    if (level.m_8055_(pos).m_60795_()) continue;
                    if (level.m_8055_(pos).m_60710_(level, pos)) continue;
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    /** Cancel block drops spawning inside an active or just-finished blast. */
    @SubscribeEvent
    public static void onItemJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ItemEntity item)) return;
        if (event.getLevel().m_5776_()) return;
        // Returns cheaply when no blast is active or recent, before the accessor cast.
        if (ACTIVE.isEmpty() && RECENT.isEmpty()) return;
        // Only items whose pickup delay is exactly 10 are treated as blast drops; every other item
        // passes through.
        if (((ItemEntityPickupDelayAccessor) item)
                .goldswands$getPickupDelay() != 10) return;
        long now = event.getLevel().m_46467_();
        // Expired Recent entries are pruned here only, so the list shrinks only when items join.
        RECENT.removeIf(r -> r.until() < now);
        for (Blast b : ACTIVE) {
            // Matches on the same level object and on squared distance against (radius + 4)
            // squared.
            if (b.level == event.getLevel() && item.m_20275_(b.x, b.y, b.z) <= (b.radius + 4) * (b.radius + 4)) {
                event.setCanceled(true);
                return;
            }
        }
        for (Recent r : RECENT) {
            if (r.level() == event.getLevel() && item.m_20275_(r.x(), r.y(), r.z()) <= r.r2()) {
                event.setCanceled(true);
                return;
            }
        }
    }

    private record Recent(ServerLevel level, double x, double y, double z,
                          double r2, long until) {}
    private static final List<Recent> RECENT = new ArrayList<>();

    private static boolean damaging;

    /** True only while damageEntities is running. */
    public static boolean isDamaging() { return damaging; }

    private static void damageEntities(ServerLevel level,
                                       Entity source,
                                       double x, double y, double z, float power, double radius) {
        AABB box =
                new AABB(x - radius, y - radius, z - radius,
                        x + radius, y + radius, z + radius);
        Vec3 centre = new Vec3(x, y, z);
        // The flag is set before any damage is dealt so code reached during m_6469_ can see it,
        // and finally clears it even if that call throws.
        damaging = true;
        try {
            for (Entity e : new ArrayList<>(level.m_45933_(source, box))) {
                // Skips entities for which m_6128_ is true or m_6084_ is false.
                if (e.m_6128_() || !e.m_6084_()) continue;
                double dist = e.m_20182_().m_82554_(centre);
                if (dist > radius) continue;
                double t = 1.0 - (dist / radius);
                // t falls from 1 at the centre to 0 at the edge. With power 10 the damage is 71 at
                // the centre, 0.375 * 70 + 1 = 27.25 at half the radius, and 1 at the edge.
                float damage = (float) (((t * t + t) / 2.0) * 7.0 * power + 1.0);
                e.m_6469_(level.m_269111_().m_269036_(null, source), damage);
                Vec3 away = e.m_20182_().m_82546_(centre);
                // An entity almost exactly at the centre is pushed straight up rather than
                // normalising a near-zero vector.
                if (away.m_82556_() < 1.0e-6) away = new Vec3(0, 1, 0);
                // The push has length t and is added to the entity's current m_20184_ motion
                // instead of replacing it.
                Vec3 push = away.m_82541_().m_82490_(t);
                e.m_20256_(e.m_20184_().m_82549_(push));
            }
        } finally {
            damaging = false;
        }
    }
}
