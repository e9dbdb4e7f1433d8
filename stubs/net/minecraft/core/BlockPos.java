// Stand-in for Minecraft's BlockPos: an immutable block position with neighbours, long packing and box iteration; MutableBlockPos alongside.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    public static final BlockPos ZERO = f_121853_;
    private static final int BITS_XZ = 26, BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1, MASK_Y = (1L << BITS_Y) - 1;

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    public static long m_121882_(int x, int y, int z) { return ((long) x & MASK_XZ) << 38 | ((long) y & MASK_Y) | ((long) z & MASK_XZ) << 12; }
    public static int m_121983_(long p) { return (int) (p << 0 >> 38); }
    public static int m_122008_(long p) { return (int) (p << 52 >> 52); }
    public static int m_122015_(long p) { return (int) (p << 26 >> 38); }
    public static BlockPos m_122022_(long p) { return new BlockPos(m_121983_(p), m_122008_(p), m_122015_(p)); }
    public static BlockPos of(long p) { return m_122022_(p); }
    public static long asLong(int x, int y, int z) { return m_121882_(x, y, z); }
    public long m_121878_() { return m_121882_(x, y, z); }
    public long asLong() { return m_121878_(); }

    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }
    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }
    public static BlockPos containing(double x, double y, double z) { return m_274561_(x, y, z); }
    public static BlockPos containing(Position p) { return m_274446_(p); }

    /**
     * A MutableBlockPos inherits this, so a zero offset returns the mutable object itself, which
     * later changes when it is moved. Minecraft's MutableBlockPos returns an immutable copy from
     * offsets and relative moves. The same holds for m_5484_ with n of 0, and for the methods that
     * call these two.
     */
    @Override public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos offset(int dx, int dy, int dz) { return m_7918_(dx, dy, dz); }
    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
    public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_()); }
    public BlockPos m_5484_(Direction d, int n) { return n == 0 ? this : new BlockPos(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n); }
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
    public BlockPos relative(Direction d) { return m_121945_(d); }
    public BlockPos relative(Direction d, int n) { return m_5484_(d, n); }
    public BlockPos m_7494_() { return m_6630_(1); }
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }
    public BlockPos m_7495_() { return m_6625_(1); }
    public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); }
    public BlockPos above() { return m_7494_(); }
    public BlockPos above(int n) { return m_6630_(n); }
    public BlockPos below() { return m_7495_(); }
    public BlockPos below(int n) { return m_6625_(n); }
    public BlockPos m_122012_() { return m_5484_(Direction.NORTH, 1); }
    public BlockPos m_122013_(int n) { return m_5484_(Direction.NORTH, n); }
    public BlockPos m_122019_() { return m_5484_(Direction.SOUTH, 1); }
    public BlockPos m_122020_(int n) { return m_5484_(Direction.SOUTH, n); }
    public BlockPos m_122024_() { return m_5484_(Direction.WEST, 1); }
    public BlockPos m_122025_(int n) { return m_5484_(Direction.WEST, n); }
    public BlockPos m_122029_() { return m_5484_(Direction.EAST, 1); }
    public BlockPos m_122030_(int n) { return m_5484_(Direction.EAST, n); }
    public BlockPos m_175288_(int ny) { return new BlockPos(x, ny, z); }
    public BlockPos atY(int ny) { return m_175288_(ny); }
    public BlockPos m_7949_() { return this; }
    public BlockPos immutable() { return m_7949_(); }
    public MutableBlockPos m_122032_() { return new MutableBlockPos(x, y, z); }
    public MutableBlockPos mutable() { return m_122032_(); }
    public Vec3 m_252807_() { return Vec3.m_82512_(this); }
    public BlockPos m_7724_(Vec3i o) { return new BlockPos(y * o.m_123343_() - z * o.m_123342_(), z * o.m_123341_() - x * o.m_123343_(), x * o.m_123342_() - y * o.m_123341_()); }

    public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1) {
        return () -> new Iterator<BlockPos>() {
            final MutableBlockPos cur = new MutableBlockPos();
            final int w = x1 - x0 + 1, h = y1 - y0 + 1, d = z1 - z0 + 1;
            final long total = (long) Math.max(w, 0) * Math.max(h, 0) * Math.max(d, 0);
            long i;
            public boolean hasNext() { return i < total; }
            public BlockPos next() {
                long k = i++;
                int dx = (int) (k % w), dy = (int) (k / w % h), dz = (int) (k / w / h);
                return cur.m_122178_(x0 + dx, y0 + dy, z0 + dz);
            }
        };
    }
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return m_121976_(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z), Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) { return m_121940_(a, b); }
    public static Stream<BlockPos> m_121990_(BlockPos a, BlockPos b) { return StreamSupport.stream(m_121940_(a, b).spliterator(), false); }
    public static Stream<BlockPos> m_121919_(AABB box) {
        return StreamSupport.stream(m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
            Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_)).spliterator(), false);
    }
    /** Nearest position (by distance to the centre) within the horizontal/vertical radius matching the filter. */
    public static Optional<BlockPos> m_121930_(BlockPos c, int h, int v, Predicate<BlockPos> filter) {
        List<BlockPos> hits = new ArrayList<>();
        for (BlockPos p : m_121976_(c.x - h, c.y - v, c.z - h, c.x + h, c.y + v, c.z + h)) if (filter.test(p)) hits.add(p.m_7949_());
        // This scans the whole box and ranks hits by squared straight-line distance. Minecraft
        // returns the first hit in order of growing Manhattan distance. With centre (0,0,0) and
        // hits at (2,2,0) (Manhattan 4, squared 8) and (3,0,0) (Manhattan 3, squared 9), this stub
        // returns (2,2,0), while Minecraft returns (3,0,0).
        return hits.stream().min(Comparator.comparingDouble(p -> p.m_123331_(c)));
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { this(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { this(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }
        public MutableBlockPos m_122178_(int nx, int ny, int nz) { x = nx; y = ny; z = nz; return this; }
        public MutableBlockPos m_122169_(double nx, double ny, double nz) { return m_122178_(Mth.m_14107_(nx), Mth.m_14107_(ny), Mth.m_14107_(nz)); }
        public MutableBlockPos m_122190_(Vec3i v) { return m_122178_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
        public MutableBlockPos m_122188_(long p) { return m_122178_(m_121983_(p), m_122008_(p), m_122015_(p)); }
        public MutableBlockPos m_122159_(Vec3i v, int dx, int dy, int dz) { return m_122178_(v.m_123341_() + dx, v.m_123342_() + dy, v.m_123343_() + dz); }
        public MutableBlockPos m_122154_(Vec3i v, Direction d) { return m_122159_(v, d.m_122429_(), d.m_122430_(), d.m_122431_()); }
        public MutableBlockPos m_122173_(Direction d) { return m_122175_(d, 1); }
        public MutableBlockPos m_122175_(Direction d, int n) { return m_122178_(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n); }
        public MutableBlockPos m_122184_(int dx, int dy, int dz) { return m_122178_(x + dx, y + dy, z + dz); }
        public MutableBlockPos m_122193_(Vec3i v) { return m_122184_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
        public MutableBlockPos m_142451_(int v) { x = v; return this; }
        public MutableBlockPos m_142448_(int v) { y = v; return this; }
        public MutableBlockPos m_142443_(int v) { z = v; return this; }
        public MutableBlockPos setX(int v) { return m_142451_(v); }
        public MutableBlockPos setY(int v) { return m_142448_(v); }
        public MutableBlockPos setZ(int v) { return m_142443_(v); }
        public MutableBlockPos set(int nx, int ny, int nz) { return m_122178_(nx, ny, nz); }
        public MutableBlockPos move(Direction d) { return m_122173_(d); }
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
