/*
 * Builds a wireframe of nearby solid surfaces for a sonar display. scan visits every integer
 * offset in the sphere and sorts each solid block's visible edges into 21 buckets by rounded
 * distance tick, while target blocks get whole boxes in a separate list. The buckets are then
 * joined from the inner shell outward, so when MAX_EDGES cuts the list the nearest edges survive.
 * contour uses open and solid to pick a block's silhouette edges, and edge turns each face and
 * side pair into one unit line of six floats.
 */
package com.allenia.goldswands.items;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The sonar scan: collects the outline edges of solid blocks inside a {@value #RADIUS}-block
 * sphere around an origin, plus box outlines of every block matching an optional target.
 *
 * <p>Only faces with open space behind them are outlined, and an edge is skipped where the
 * surface continues flat onto a neighbouring solid block.
 *
 * <p>Each edge is stamped with a tick index from a concentric sonar wave: {@code 0} at the
 * origin, {@value #WAVE_TRAVEL_TICKS} at the {@value #RADIUS}-block edge.
 */
public final class EcholocationScan {

    private static final int RADIUS = 64;

    /** Ticks the sonar wave takes to travel RADIUS blocks. */
    private static final int WAVE_TRAVEL_TICKS = 20;

    /** Hard cap on surface edges in a scene, so a degenerate cave can't balloon the result. */
    private static final int MAX_EDGES = 30_000 * 3;

    /** Cap on highlighted target blocks. */
    private static final int MAX_TARGET_BLOCKS = 4_000;

    private EcholocationScan() {}

    /** Scan result; line and target coordinates are relative to the origin. */
    public record Scene(double ox, double oy, double oz,
                        float[] lines, byte[] lineTick, int lineCount,
                        float[] targets, byte[] targetTick, int targetCount) {}

    /**
     * Growable edge list: each edge takes six floats in lines and one byte in ticks, and lines
     * always holds six floats per ticks slot (4096 × 6 = 24576). When full, both arrays double, so
     * at count 4096 ticks grows to 8192 and lines to 49152. The arrays may be longer than count,
     * so readers must stop at count.
     */
    private static final class Builder {
        float[] lines = new float[24_576];
        byte[] ticks = new byte[4_096];
        int count;

        void add(float x0, float y0, float z0, float x1, float y1, float z1, int tick) {
            if (count == ticks.length) {
                ticks = Arrays.copyOf(ticks, count * 2);
                lines = Arrays.copyOf(lines, count * 12);
            }
            int i = count * 6;
            lines[i] = x0;
            lines[i + 1] = y0;
            lines[i + 2] = z0;
            lines[i + 3] = x1;
            lines[i + 4] = y1;
            lines[i + 5] = z1;
            // A byte is enough because scan only produces ticks 0 through 20.
            ticks[count++] = (byte) tick;
        }
    }

    /** Scan the sphere around a block position, clamped to {@code minY..maxY}. */
    public static Scene scan(Level level, int ox, int oy, int oz,
                             int minY, int maxY, Block target) {
        // One bucket for each possible tick, 0 through WAVE_TRAVEL_TICKS.
        Builder[] byTick = new Builder[WAVE_TRAVEL_TICKS + 1];
        for (int i = 0; i < byTick.length; i++) byTick[i] = new Builder();
        Builder targets = new Builder();
        int targetBlocks = 0;
        int total = 0;
        int r2 = RADIUS * RADIUS;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        // Vertical bounds are clamped to minY..maxY and made relative to oy: with oy = 10 and minY
        // = -20, yLo is -30 rather than -64.
        int yLo = Math.max(minY, oy - RADIUS) - oy;
        int yHi = Math.min(maxY, oy + RADIUS) - oy;
        for (int dy = yLo; dy <= yHi; dy++) {
            int dy2 = dy * dy;
            // The half-widths keep dx² + dy² + dz² ≤ r2, so the distance never exceeds 64 and
            // every tick is a valid byTick index.
            int xr = (int) Math.sqrt(r2 - dy2);
            for (int dx = -xr; dx <= xr; dx++) {
                int zr = (int) Math.sqrt(r2 - dy2 - dx * dx);
                for (int dz = -zr; dz <= zr; dz++) {
                    pos.m_122178_(ox + dx, oy + dy, oz + dz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    // Distance is scaled to wave time and rounded: 32 blocks gives 10, and 63.9
                    // gives 20.
                    int tick = (int) Math.round(Math.sqrt(dx * dx + dy2 + dz * dz)
                            / RADIUS * WAVE_TRAVEL_TICKS);
                    // Target blocks are only boxed, never contoured. Boxes stop after 4000 blocks,
                    // which is at most 48000 target edges.
                    if (target != null && state.m_60713_(target)) {
                        if (targetBlocks++ < MAX_TARGET_BLOCKS) box(targets, dx, dy, dz, tick);
                        continue;
                    }
                    // Contouring stops once 3 × MAX_EDGES edges have been collected across all
                    // buckets; the merge below then keeps at most MAX_EDGES of them.
                    if (total >= MAX_EDGES * 3 || !solid(level, pos, state)) continue;
                    Builder bucket = byTick[tick];
                    int before = bucket.count;
                    contour(level, bucket, pos, probe, dx, dy, dz, tick);
                    total += bucket.count - before;
                }
            }
        }
        // Concatenate the buckets from the innermost distance shell outwards, up to MAX_EDGES.
        Builder edges = new Builder();
        // byTick is ordered by tick, so shells are copied from the origin outward and anything
        // past MAX_EDGES is dropped.
        for (Builder bucket : byTick) {
            for (int i = 0; i < bucket.count && edges.count < MAX_EDGES; i++) {
                int j = i * 6;
                edges.add(bucket.lines[j], bucket.lines[j + 1],
                        bucket.lines[j + 2], bucket.lines[j + 3],
                        bucket.lines[j + 4], bucket.lines[j + 5], bucket.ticks[i]);
            }
        }
        return new Scene(ox, oy, oz, edges.lines, edges.ticks, edges.count,
                targets.lines, targets.ticks, targets.count);
    }

    /** Non-air, fluid-free and with a non-empty collision shape. */
    private static boolean solid(Level level, BlockPos pos, BlockState state) {
        return !state.m_60795_() && state.m_60819_().m_76178_()
                && !state.m_60812_(level, pos).m_83281_();
    }

    /** Air, or a block that doesn't fully occlude. */
    private static boolean open(Level level, BlockPos.MutableBlockPos probe,
                                int x, int y, int z) {
        probe.m_122178_(x, y, z);
        BlockState s = level.m_8055_(probe);
        return s.m_60795_() || !s.m_60838_(level, probe);
    }

    /** Stamp an open face's outline, except on sides where the surface continues onto a solid neighbour. */
    private static void contour(Level level, Builder out, BlockPos pos,
                                BlockPos.MutableBlockPos probe, int dx, int dy, int dz, int tick) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        for (Direction face : Direction.values()) {
            int fx = face.m_122429_(), fy = face.m_122430_(), fz = face.m_122431_();
            // Only faces with an open neighbour are outlined; buried faces add nothing.
            if (!open(level, probe, x + fx, y + fy, z + fz)) continue;
            for (Direction side : Direction.values()) {
                // Each of the four sides perpendicular to the face yields one edge of that face.
                if (side.m_122434_() == face.m_122434_()) continue;
                int sx = side.m_122429_(), sy = side.m_122430_(), sz = side.m_122431_();
                probe.m_122178_(x + sx, y + sy, z + sz);
                BlockState next = level.m_8055_(probe);
                // solid runs before open moves probe, so it reads the side neighbour's position.
                // The edge is skipped only when that neighbour is solid and the cell in front of
                // it is open, meaning the face carries on flat.
                boolean continues = solid(level, probe, next)
                        && open(level, probe, x + sx + fx, y + sy + fy, z + sz + fz);
                if (!continues) edge(out, dx, dy, dz, face, side, tick);
            }
        }
    }

    /** One unit edge of {@code (dx,dy,dz)} where {@code face} meets {@code side}. */
    private static void edge(Builder out, int dx, int dy, int dz,
                             Direction face, Direction side, int tick) {
        // Example: face UP with side EAST leaves axis Z, giving the edge from (dx+1, dy+1, dz) to
        // (dx+1, dy+1, dz+1). A positive face or side component moves the edge to the block's far
        // side on that axis.
        Direction.Axis along = third(face.m_122434_(), side.m_122434_());
        float bx = dx + (face.m_122429_() <= 0 && side.m_122429_() <= 0 ? 0 : 1);
        float by = dy + (face.m_122430_() <= 0 && side.m_122430_() <= 0 ? 0 : 1);
        float bz = dz + (face.m_122431_() <= 0 && side.m_122431_() <= 0 ? 0 : 1);
        float ex = bx + (along == Direction.Axis.X ? 1 : 0);
        float ey = by + (along == Direction.Axis.Y ? 1 : 0);
        float ez = bz + (along == Direction.Axis.Z ? 1 : 0);
        if (along == Direction.Axis.X) bx = dx;
        if (along == Direction.Axis.Y) by = dy;
        if (along == Direction.Axis.Z) bz = dz;
        out.add(bx, by, bz, ex, ey, ez, tick);
    }

    /**
     * contour never passes two equal axes, so the loop always returns before the fallback.
     */
    private static Direction.Axis third(Direction.Axis a, Direction.Axis b) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != a && axis != b) return axis;
        }
        return Direction.Axis.Y;
    }

    /**
     * Twelve cube edges in groups of four: along X, then along Y, then along Z.
     */
    private static void box(Builder out, int x, int y, int z, int tick) {
        int x1 = x + 1, y1 = y + 1, z1 = z + 1;
        out.add(x, y, z, x1, y, z, tick);
        out.add(x, y1, z, x1, y1, z, tick);
        out.add(x, y, z1, x1, y, z1, tick);
        out.add(x, y1, z1, x1, y1, z1, tick);
        out.add(x, y, z, x, y1, z, tick);
        out.add(x1, y, z, x1, y1, z, tick);
        out.add(x, y, z1, x, y1, z1, tick);
        out.add(x1, y, z1, x1, y1, z1, tick);
        out.add(x, y, z, x, y, z1, tick);
        out.add(x1, y, z, x1, y, z1, tick);
        out.add(x, y1, z, x, y1, z1, tick);
        out.add(x1, y1, z, x1, y1, z1, tick);
    }
}
