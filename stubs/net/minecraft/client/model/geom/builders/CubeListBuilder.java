// Stand-in for Minecraft's CubeListBuilder: really collects box definitions (offset, size, texture offset, mirror, faces).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Direction;

public class CubeListBuilder {
    private static final Set<Direction> ALL_VISIBLE = EnumSet.allOf(Direction.class);
    final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    public CubeListBuilder m_171514_(int u, int v) {
        this.xTexOffs = u;
        this.yTexOffs = v;
        return this;
    }

    public CubeListBuilder m_171480_() {
        this.mirror = true;
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) {
        return m_171488_(x, y, z, w, h, d, CubeDeformation.f_171458_);
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, x, y, z, w, h, d, grow, mirror, ALL_VISIBLE));
        return this;
    }

    public CubeListBuilder m_271786_(float x, float y, float z, float w, float h, float d, Set<Direction> faces) {
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, x, y, z, w, h, d, CubeDeformation.f_171458_, mirror, faces));
        return this;
    }

    static final class CubeDefinition {
        final int u;
        final int v;
        final float x, y, z, w, h, d;
        final CubeDeformation grow;
        final boolean mirror;
        final Set<Direction> faces;

        CubeDefinition(int u, int v, float x, float y, float z, float w, float h, float d,
                       CubeDeformation grow, boolean mirror, Set<Direction> faces) {
            this.u = u;
            this.v = v;
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.grow = grow;
            this.mirror = mirror;
            this.faces = faces;
        }
    }
}
