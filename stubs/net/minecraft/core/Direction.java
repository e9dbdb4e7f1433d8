// Stand-in for Minecraft's Direction: the six facings with steps, axes, rotations and lookups.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import org.joml.Vector3f;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, new Vec3i(1, 0, 0));

    private final int data3d, opposite, data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int opposite, int data2d, String name, AxisDirection ad, Axis axis, Vec3i normal) {
        this.data3d = data3d; this.opposite = opposite; this.data2d = data2d; this.name = name;
        this.axisDirection = ad; this.axis = axis; this.normal = normal;
    }

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    public int m_122411_() { return data3d; }
    public int m_122416_() { return data2d; }
    public Direction m_122424_() { return values()[opposite]; }
    public Direction getOpposite() { return m_122424_(); }
    public Direction m_122427_() {
        switch (this) { case NORTH: return EAST; case EAST: return SOUTH; case SOUTH: return WEST; case WEST: return NORTH; default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this); }
    }
    public Direction getClockWise() { return m_122427_(); }
    public Direction m_122428_() {
        switch (this) { case NORTH: return WEST; case EAST: return NORTH; case SOUTH: return EAST; case WEST: return SOUTH; default: throw new IllegalStateException("Unable to get CCW facing of " + this); }
    }
    public int m_122429_() { return normal.m_123341_(); }
    public int m_122430_() { return normal.m_123342_(); }
    public int m_122431_() { return normal.m_123343_(); }
    public Axis m_122434_() { return axis; }
    public AxisDirection m_122421_() { return axisDirection; }
    public float m_122435_() { return (float) ((data2d & 3) * 90); }
    public float toYRot() { return m_122435_(); }
    public Vec3i m_122436_() { return normal; }
    public Vector3f m_253071_() { return new Vector3f(m_122429_(), m_122430_(), m_122431_()); }
    public String m_122433_() { return name; }
    @Override public String m_7912_() { return name; }
    @Override public String toString() { return name; }

    public static Direction m_122376_(int i) { return values()[Math.abs(i % 6)]; }
    public static Direction m_122407_(int i) { return BY_2D[Math.abs(i % 4)]; }
    public static Direction m_122364_(double yRot) { return m_122407_(Mth.m_14107_(yRot / 90.0 + 0.5) & 3); }
    public static Direction fromYRot(double yRot) { return m_122364_(yRot); }
    public static Direction m_122402_(String n) { for (Direction d : values()) if (d.name.equals(n)) return d; return null; }
    public static Direction m_122372_(float x, float y, float z) { return m_122366_(x, y, z); }
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        // On the all-zero vector every dot product is 0, which beats negative infinity, so this
        // stub gives DOWN, the first constant. Minecraft's version starts from the smallest
        // positive float and so gives NORTH for that input.
        double max = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.m_122429_() + y * d.m_122430_() + z * d.m_122431_();
            if (dot > max) { max = dot; best = d; }
        }
        return best;
    }
    public static Direction m_122387_(Axis axis, AxisDirection ad) {
        for (Direction d : values()) if (d.axis == axis && d.axisDirection == ad) return d;
        throw new IllegalArgumentException("No such direction: " + ad + " " + axis);
    }
    public static Direction m_235672_(RandomSource r) { return values()[r.m_188503_(6)]; }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int step) { this.step = step; }
        public int m_122540_() { return step; }
        public AxisDirection m_122545_() { return this == POSITIVE ? NEGATIVE : POSITIVE; }
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x") { public int m_7863_(int x, int y, int z) { return x; } public double m_6150_(double x, double y, double z) { return x; } },
        Y("y") { public int m_7863_(int x, int y, int z) { return y; } public double m_6150_(double x, double y, double z) { return y; } },
        Z("z") { public int m_7863_(int x, int y, int z) { return z; } public double m_6150_(double x, double y, double z) { return z; } };
        private final String name;
        Axis(String name) { this.name = name; }
        public abstract int m_7863_(int x, int y, int z);
        public abstract double m_6150_(double x, double y, double z);
        public boolean m_122478_() { return this == Y; }
        public boolean m_122479_() { return this != Y; }
        public String m_122477_() { return name; }
        @Override public String m_7912_() { return name; }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_() == this; }
        public Direction m_235688_(RandomSource r) { return Direction.m_122387_(this, r.m_188499_() ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE); }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        public Direction m_235690_(RandomSource r) { return faces[r.m_188503_(faces.length)]; }
        public java.util.List<Direction> m_235694_(RandomSource r) { java.util.List<Direction> l = new java.util.ArrayList<>(Arrays.asList(faces)); for (int i = l.size() - 1; i > 0; i--) java.util.Collections.swap(l, i, r.m_188503_(i + 1)); return l; }
        public Stream<Direction> m_122557_() { return Arrays.stream(faces); }
        public Stream<Direction> stream() { return m_122557_(); }
        @Override public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}
