/*
 * Queues fire-mana bursts as Job objects and scans a sphere of blocks around each burst's centre
 * over several server ticks. Every block in the sphere is passed to FireManaBlocks.affect, and
 * empty blocks that affect leaves alone get fire where fire can stay. At the end of each server
 * tick the fixed read budget is split evenly among the queued jobs. Each job resumes from its
 * saved dx/dz column and is dropped once step reports the sphere finished.
 */
package com.allenia.goldswands.spells;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Time-slicing wrapper for a fire-element manaball impact: the burst is walked as
 * a resumable per-tick state machine rather than one synchronous sweep.
 * <p>
 * All jobs in a tick share one block-read budget, so several simultaneous
 * impacts stay inside the same per-tick cost instead of multiplying it.
 * In {@link Job#step}, {@code dx}/{@code dz} are only advanced once their entire
 * column is done, so no block in the sphere is ever scanned twice.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FireManaDetonation {
    /**
     * Counts block positions visited per tick across all jobs, including skipped ones.
     */
    private static final int BLOCK_READS_PER_TICK = 150_000;
    /**
     * Squared horizontal distance from the centre column; with 4.0, columns up to two blocks out
     * in a straight line, or one diagonal step, count as near.
     */
    private static final double CASTER_SAFE_RADIUS_SQR = 4.0;

    private FireManaDetonation() {
    }

    /**
     * Holds one burst's position, its integer bound r, and the column cursor dx/dz that step
     * resumes from.
     */
    private static final class Job {
        final ServerLevel level;
        final ServerPlayer igniter;
        final Vec3 centre;
        final double radius;
        final int r;
        int dx;
        int dz;

        Job(ServerPlayer igniter, ServerLevel level, Vec3 centre, double radius) {
            this.igniter = igniter;
            this.level = level;
            this.centre = centre;
            this.radius = radius;
            // The scan bound is rounded up so the square loop covers the whole sphere. A radius of
            // 2.5 scans columns from -3 to 3.
            this.r = (int) Math.ceil(radius);
            this.dx = -r;
            this.dz = -r;
        }

        /** @return {@code true} once the whole sphere has been scanned. */
        boolean step(int budget) {
            int cx = (int) Math.floor(centre.f_82479_);
            int cy = (int) Math.floor(centre.f_82480_);
            int cz = (int) Math.floor(centre.f_82481_);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

            while (dx <= r) {
                // Only columns inside the circle of the sphere are scanned; the corners of the
                // square are skipped but still advance the cursor.
                double flatSqr = (double) dx * dx + (double) dz * dz;
                if (flatSqr <= radius * radius) {
                    // Vertical half-height of the sphere at this column. With radius 3, dx=1 and
                    // dz=2, flatSqr is 5, half is floor(sqrt(4)) = 2, and y runs from cy-2 to
                    // cy+2.
                    int half = (int) Math.floor(Math.sqrt(radius * radius - flatSqr));
                    int x = cx + dx;
                    int z = cz + dz;

                    // Columns in unloaded chunks are passed over, not postponed, so they are never
                    // scanned by this job.
                    if (level.m_7232_(x >> 4, z >> 4)) {
                        // Clamped to the level's height limits so the loop never reads outside the
                        // world.
                        int minY = Math.max(level.m_141937_(), cy - half);
                        int maxY = Math.min(level.m_151558_() - 1, cy + half);
                        boolean nearCaster = flatSqr <= CASTER_SAFE_RADIUS_SQR;
                        for (int y = minY; y <= maxY; y++) {
                            pos.m_122178_(x, y, z);
                            budget -= 1;
                            // The centre pocket, two blocks up or down in near columns, is left
                            // untouched, though it still uses up budget.
                            if (nearCaster && Math.abs(y - cy) <= 2) {
                                continue;
                            }
                            BlockState state = level.m_8055_(pos);
                            // Each affected block is offered 2.0 fuel items; a handled block gets
                            // no fire.
                            if (FireManaBlocks.affect(level, pos.m_7949_(), igniter, 2.0)) {
                                continue;
                            }
                            if (state.m_60795_()) {
                                // a touch of fire over open ground
                                BlockState fire = BaseFireBlock.m_49245_(level, pos);
                                // Fire is placed only where its state reports it can survive.
                                if (fire.m_60710_(level, pos)) {
                                    level.m_7731_(pos, fire, 11);
                                }
                            }
                        }
                    }
                }
                // Advances to the next column before the budget check, so a finished column is
                // never scanned again when the job resumes.
                dz += 1;
                if (dz > r) {
                    dz = -r;
                    dx += 1;
                }
                // The budget is checked only between columns, so one column can take it below
                // zero. Returning dx > r reports completion when the last column has just been
                // finished.
                if (budget <= 0) {
                    return dx > r;
                }
            }
            return true;
        }
    }

    private static final List<Job> JOBS = new ArrayList<>();

    public static void start(ServerPlayer player, ServerLevel level, Vec3 centre, double radius) {
        JOBS.add(new Job(player, level, centre, radius));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) {
            return;
        }
        // Integer split of the budget: three jobs each get 50,000 reads.
        int budget = BLOCK_READS_PER_TICK / JOBS.size();
        // Finished jobs leave the list here, so the next tick's split covers only the jobs still
        // running.
        JOBS.removeIf(job -> job.step(budget));
    }
}
