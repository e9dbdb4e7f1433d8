// Stand-in for Minecraft's Vec3i: an integer triple with offsets and distances.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i f_123288_ = new Vec3i(0, 0, 0);
    protected int x, y, z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Vec3i m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz); }
    public Vec3i m_7724_(Vec3i o) { return new Vec3i(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    /**
     * Always builds a new Vec3i, unlike Minecraft, which returns this for a factor of 1 and the
     * zero vector for 0.
     */
    public Vec3i m_142393_(int f) { return new Vec3i(x * f, y * f, z * f); }
    public double m_123331_(Vec3i o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return dx * dx + dy * dy + dz * dz; }
    public double distSqr(Vec3i o) { return m_123331_(o); }
    public boolean m_123314_(Vec3i o, double d) { return m_123331_(o) < d * d; }
    public boolean m_203195_(Position p, double d) { return m_203193_(p) < d * d; }
    public double m_203193_(Position p) { return m_203198_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }
    public double m_203198_(double px, double py, double pz) { double dx = x + 0.5 - px, dy = y + 0.5 - py, dz = z + 0.5 - pz; return dx * dx + dy * dy + dz * dz; }
    public int m_123333_(Vec3i o) { return Math.abs(o.x - x) + Math.abs(o.y - y) + Math.abs(o.z - z); }
    public int m_123304_(Direction.Axis a) { return a.m_7863_(x, y, z); }
    public String m_123344_() { return x + ", " + y + ", " + z; }
    public String toShortString() { return m_123344_(); }

    @Override public int compareTo(Vec3i o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    @Override public boolean equals(Object o) { return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
