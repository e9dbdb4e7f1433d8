// Stand-in for Minecraft's Vec3: an immutable double vector with the usual arithmetic.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import org.joml.Vector3f;

public class Vec3 implements Position {
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public static final Vec3 ZERO = f_82478_;
    public final double f_82479_, f_82480_, f_82481_;
    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.f_82479_ = this.x = x; this.f_82480_ = this.y = y; this.f_82481_ = this.z = z; }
    public Vec3(Vector3f v) { this(v.x(), v.y(), v.z()); }

    public static Vec3 m_82512_(Vec3i p) { return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5); }
    public static Vec3 m_82539_(Vec3i p) { return new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5); }
    public static Vec3 m_82528_(Vec3i p) { return new Vec3(p.m_123341_(), p.m_123342_(), p.m_123343_()); }
    public static Vec3 m_272021_(Vec3i p, double dx, double dy, double dz) { return new Vec3(p.m_123341_() + dx, p.m_123342_() + dy, p.m_123343_() + dz); }
    public static Vec3 m_82514_(Vec3i p, double yOff) { return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + yOff, p.m_123343_() + 0.5); }
    public static Vec3 atCenterOf(Vec3i p) { return m_82512_(p); }
    public static Vec3 atBottomCenterOf(Vec3i p) { return m_82539_(p); }
    public static Vec3 atLowerCornerOf(Vec3i p) { return m_82528_(p); }
    /** Look vector for pitch (x rotation) and yaw (y rotation), in degrees. */
    public static Vec3 m_82498_(float xRot, float yRot) {
        float cy = Mth.m_14089_(-yRot * ((float) Math.PI / 180F) - (float) Math.PI), sy = Mth.m_14031_(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float cx = -Mth.m_14089_(-xRot * ((float) Math.PI / 180F)), sx = Mth.m_14031_(-xRot * ((float) Math.PI / 180F));
        return new Vec3(sy * cx, sx, cy * cx);
    }
    public static Vec3 m_82501_(int rgb) { return new Vec3((rgb >> 16 & 255) / 255.0, (rgb >> 8 & 255) / 255.0, (rgb & 255) / 255.0); }

    @Override public double m_7096_() { return x; }
    @Override public double m_7098_() { return y; }
    @Override public double m_7094_() { return z; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }

    public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 m_82549_(Vec3 o) { return m_82520_(o.x, o.y, o.z); }
    public Vec3 m_82492_(double dx, double dy, double dz) { return m_82520_(-dx, -dy, -dz); }
    public Vec3 m_82546_(Vec3 o) { return m_82492_(o.x, o.y, o.z); }
    public Vec3 m_82505_(Vec3 o) { return new Vec3(o.x - x, o.y - y, o.z - z); }
    public Vec3 m_82490_(double f) { return m_82542_(f, f, f); }
    public Vec3 m_82542_(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
    public Vec3 m_82559_(Vec3 o) { return m_82542_(o.x, o.y, o.z); }
    public Vec3 m_82548_() { return m_82490_(-1); }
    public Vec3 m_82541_() { double l = Math.sqrt(x * x + y * y + z * z); return l < 1.0E-4 ? f_82478_ : new Vec3(x / l, y / l, z / l); }
    public double m_82526_(Vec3 o) { return x * o.x + y * o.y + z * o.z; }
    public Vec3 m_82537_(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    public double m_82556_() { return x * x + y * y + z * z; }
    public double m_165924_() { return Math.sqrt(m_165925_()); }
    public double m_165925_() { return x * x + z * z; }
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }
    public double m_82557_(Vec3 o) { return m_82531_(o.x, o.y, o.z); }
    public double m_82531_(double px, double py, double pz) { double dx = px - x, dy = py - y, dz = pz - z; return dx * dx + dy * dy + dz * dz; }
    public boolean m_82509_(Position p, double d) { return m_82531_(p.m_7096_(), p.m_7098_(), p.m_7094_()) < d * d; }
    public Vec3 m_165921_(Vec3 to, double t) { return new Vec3(Mth.m_14139_(t, x, to.x), Mth.m_14139_(t, y, to.y), Mth.m_14139_(t, z, to.z)); }
    public Vec3 m_82496_(float a) { double c = Mth.m_14089_(a), s = Mth.m_14031_(a); return new Vec3(x, y * c + z * s, z * c - y * s); }
    public Vec3 m_82524_(float a) { double c = Mth.m_14089_(a), s = Mth.m_14031_(a); return new Vec3(x * c + z * s, y, z * c - x * s); }
    public Vec3 m_82535_(float a) { double c = Mth.m_14089_(a), s = Mth.m_14031_(a); return new Vec3(x * c + y * s, y * c - x * s, z); }
    public double m_82507_(Direction.Axis a) { return a.m_6150_(x, y, z); }
    public Vec3 m_193103_(Direction.Axis a, double v) {
        return new Vec3(a == Direction.Axis.X ? v : x, a == Direction.Axis.Y ? v : y, a == Direction.Axis.Z ? v : z);
    }
    public Vec3 m_231075_(RandomSource r, float f) { return m_82520_((r.m_188501_() - 0.5F) * f, (r.m_188501_() - 0.5F) * f, (r.m_188501_() - 0.5F) * f); }
    public Vector3f m_252839_() { return new Vector3f((float) x, (float) y, (float) z); }

    public Vec3 add(double dx, double dy, double dz) { return m_82520_(dx, dy, dz); }
    public Vec3 add(Vec3 o) { return m_82549_(o); }
    public Vec3 subtract(Vec3 o) { return m_82546_(o); }
    public Vec3 scale(double f) { return m_82490_(f); }
    public Vec3 multiply(double fx, double fy, double fz) { return m_82542_(fx, fy, fz); }
    public Vec3 normalize() { return m_82541_(); }
    public double length() { return m_82553_(); }
    public double lengthSqr() { return m_82556_(); }
    public double distanceTo(Vec3 o) { return m_82554_(o); }
    public double distanceToSqr(Vec3 o) { return m_82557_(o); }
    public double dot(Vec3 o) { return m_82526_(o); }

    @Override public boolean equals(Object o) { return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0; }
    /**
     * Unlike Minecraft's Vec3, which folds each coordinate's bits to an int before combining them,
     * this stub combines the raw long bits and folds once at the end, so equal vectors still hash
     * alike but the hash values differ from the game's.
     */
    @Override public int hashCode() { long h = Double.doubleToLongBits(x); h = 31 * h + Double.doubleToLongBits(y); h = 31 * h + Double.doubleToLongBits(z); return (int) (h ^ h >>> 32); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
