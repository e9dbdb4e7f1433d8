/*
 * Defers dimension changes: queue appends an entity and a target level to a shared FIFO, and at
 * the end of each server tick onServerTick drains every job. It skips entities that fail the check
 * on the entity and moves the rest through a one-off ITeleporter. That teleporter scales x and z
 * by the ratio of the two dimension types, clamps them inside the destination world border, loads
 * the chunk and asks findSafeLandingY for a height.
 */
package com.allenia.goldswands.items;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class DimensionalRelocationEvents {
    private record PendingRelocation(Entity player, ServerLevel targetLevel) {}

    private static final Deque<PendingRelocation> PENDING = new ArrayDeque<>();

    public static void queue(Entity player, ServerLevel targetLevel) {
        PENDING.addLast(new PendingRelocation(player, targetLevel));
    }

    private static int findSafeLandingY(ServerLevel level, int x, int z) {
        // top is the lower of the two height limits read from the level, minus one so that it is
        // the highest usable y; bottom is the level's minimum y.
        int top = Math.min(level.m_151558_(), level.m_141937_() + level.m_143344_()) - 1;
        int bottom = level.m_141937_();
        int start = Math.min(top, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, start, z);

        // Scan down for an empty spot with empty space above and a solid block below.
        for (int y = start; y > bottom; y--) {
            // The loop stops at bottom + 1, so the y - 1 probe never reads below bottom.
            cursor.m_142448_(y);
            boolean here = level.m_8055_(cursor).m_60812_(level, cursor).m_83281_();
            if (!here) {
                continue;
            }
            cursor.m_142448_(y + 1);
            boolean above = level.m_8055_(cursor).m_60812_(level, cursor).m_83281_();
            cursor.m_142448_(y - 1);
            boolean belowSolid = !level.m_8055_(cursor).m_60812_(level, cursor).m_83281_();
            // Example: with start 70, if y 70 and 71 pass the same shape check and 69 fails it, 70
            // is returned; if no y qualifies, start is used.
            if (above && belowSolid) {
                return y;
            }
        }

        return start;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }

        PendingRelocation job;
        // Jobs queued while the loop runs are drained in the same pass, since poll continues until
        // the deque is empty.
        while ((job = PENDING.poll()) != null) {
            if (!job.player().m_6084_()) {
                continue;
            }
            job.player().changeDimension(job.targetLevel(), new ITeleporter() {
                @Override
                public PortalInfo getPortalInfo(Entity ent, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
                    double scale = DimensionType.m_63908_(ent.m_9236_().m_6042_(), destWorld.m_6042_());
                    WorldBorder worldBorder = destWorld.m_6857_();
                    BlockPos target = worldBorder.m_187569_(ent.m_20185_() * scale, ent.m_20186_(), ent.m_20189_() * scale);
                    // Chunk coordinates are x and z shifted right by 4; the chunk is fetched
                    // before scanning so the landing search reads its blocks.
                    destWorld.m_6325_(target.m_123341_() >> 4, target.m_123343_() >> 4);
                    int safeY = findSafeLandingY(destWorld, target.m_123341_(), target.m_123343_());
                    // Lands at the block centre on the chosen y, with zero velocity and the
                    // entity's current rotation.
                    Vec3 landingPos = new Vec3((double)target.m_123341_() + 0.5, (double)safeY, (double)target.m_123343_() + 0.5);
                    return new PortalInfo(landingPos, Vec3.f_82478_, ent.m_146908_(), ent.m_146909_());
                }
            });
        }
    }
}
