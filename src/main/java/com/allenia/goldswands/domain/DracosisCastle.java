/*
 * Decides where castles stand and builds them block by block in a server level. Siting is pure
 * arithmetic: a hash of each 2048-block cell decides whether the cell holds a castle and how far
 * its origin is shifted, so findNearest, arrival and invocationPos recompute the same sites with
 * no saved state. build levels a square patch around the origin, then calls courtyard, wall,
 * tower, the halls and keep in that order. Each stage writes blocks relative to the origin and the
 * ground height y0, and later stages overwrite earlier ones where they overlap. The offsets inside
 * keep and throneRoom must stay in step with invocationPos and arrival, which compute positions in
 * that layout without building it.
 */
package com.allenia.goldswands.domain;

import com.allenia.goldswands.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A walled castle placed procedurally on a grid of cells: a curtain wall
 * with corner and gate towers, barracks, an armoury, and a three-floor keep
 * whose top floor holds the throne room and the invocation block. */
public final class DracosisCastle {
    /**
     * No instances: every member is static.
     */
    private DracosisCastle() {}

    public static final String ID = "goldswands:dracosis_castle";
    /** Version of the castle layout. */
    public static final int VERSION = 2;

    /* ------------------------------------------------------------- siting - */

    /** Sites lie on a grid of 2048-block cells; about one cell in four holds a
     * castle, displaced up to 512 blocks from the cell centre. */
    static final int CELL = 2048;
    /**
     * Mixed into every cell hash; changing it yields a different set of sites, so positions
     * computed afterwards would not match castles built before.
     */
    private static final long SALT = 0x5d2ac0571e5L;

    /**
     * Each coordinate is widened to long before multiplying, so it spreads over all 64 bits. The
     * xor-shift, multiply, xor-shift rounds then fold high bits down, so the low bits read by
     * siteIn depend on both coordinates. The same cell always gives the same value, which is why
     * sites never need storing.
     */
    private static long hash(int cx, int cz) {
        long h = cx * 0x9E3779B97F4A7C15L ^ cz * 0xC2B2AE3D27D4EB4FL ^ SALT;
        h ^= h >>> 31; h *= 0xBF58476D1CE4E5B9L; return h ^ (h >>> 29);
    }

    /** The castle site in a cell, as origin {x, z}; null for most cells, and
     * always for the row of cells at {@code cz == 0}. */
    @Nullable
    static int[] siteIn(int cx, int cz) {
        // Cells with cz == 0 never hold a site. With the offsets below, no castle origin has z
        // between -512 and 2559: cell -1 reaches up to -513, and cell 1 starts at 2560.
        if (cz == 0 || (cx == 0 && cz == 0)) return null;
        long h = hash(cx, cz);
        // The two low bits decide presence: only hashes that are 0 mod 4 keep a site, about one
        // cell in four.
        if (Math.floorMod(h, 4) != 0) return null;
        // Bits 8 to 17 and bits 24 to 33 give independent offsets in -512..511. Around the cell
        // centre (cell start + 1024) this keeps the origin in the middle half of its cell; for
        // example, cx = 1 gives x in 2560..3583.
        int jx = Math.floorMod(h >>> 8, 1024) - 512;
        int jz = Math.floorMod(h >>> 24, 1024) - 512;
        return new int[] {cx * CELL + CELL / 2 + jx, cz * CELL + CELL / 2 + jz};
    }

    /** Castle sites in the cells within {@code rings} of a point, nearest first. */
    static java.util.List<int[]> sitesNear(int x, int z, int rings) {
        // floorDiv rather than /, so negative coordinates land in the cell below: x = -1 is in
        // cell -1, not cell 0.
        int ccx = Math.floorDiv(x, CELL), ccz = Math.floorDiv(z, CELL);
        java.util.List<int[]> out = new java.util.ArrayList<>();
        // rings = 8 scans a 17 by 17 square of cells, 289 hash calls.
        for (int dx = -rings; dx <= rings; dx++)
            for (int dz = -rings; dz <= rings; dz++) {
                int[] s = siteIn(ccx + dx, ccz + dz);
                if (s != null) out.add(s);
            }
        // Squared distances are compared as longs. List.sort is stable, so sites at equal distance
        // keep their scan order.
        out.sort((a, b) -> Long.compare(dist2(a, x, z), dist2(b, x, z)));
        return out;
    }

    private static long dist2(int[] s, int x, int z) {
        long dx = s[0] - x, dz = s[1] - z; return dx * dx + dz * dz;
    }

    /** Nearest castle to a column, searching 8 rings of cells around it; null
     * if none lies in that range. The returned y is a fixed 64. */
    @Nullable
    public static BlockPos findNearest(ServerLevel level, BlockPos from) {
        // Only the x and z of from are used; its y plays no part in the choice.
        java.util.List<int[]> s = sitesNear(from.m_123341_(), from.m_123343_(), 8);
        if (s.isEmpty()) return null;
        // Element 0 is the nearest because sitesNear sorted the list.
        return new BlockPos(s.get(0)[0], 64, s.get(0)[1]);
    }

    /** Arrival point: on the approach just inside the south gate, at the
     * surface height of that column. */
    static Vec3 arrival(ServerLevel level, int[] site) {
        // The gate opening is at z0 + 30, so z0 + 25 is five blocks inside it, on the paved
        // approach on the site's x.
        int x = site[0], z = site[1] + 30 - 5;
        // Called with the column's chunk coordinates before the heightmap is read, as build does
        // for its whole patch.
        level.m_6325_(x >> 4, z >> 4);
        // The 0.5 offsets centre the point in the block. y comes from the same heightmap type that
        // build uses for y0.
        return new Vec3(x + 0.5, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5);
    }

    /** The invocation block's position on a site built at ground {@code y0}. */
    static BlockPos invocationPos(int[] site, int y0) {
        // Mirrors throneRoom: keep half-size 12 minus 2 puts the dais row at z0 - 10, and the
        // block sits 6 past it, at z0 - 4. y0 + 16 is the top floor, two floors of 8 above the
        // ground. Change this together with keep and throneRoom.
        return new BlockPos(site[0], y0 + 16, site[1] - 12 + 2 + 6);
    }

    /* --------------------------------------------------------------- build - */

    private static final BlockState BRICK     = Blocks.f_152589_.m_49966_();
    /**
     * Palette states are built once, when the class loads, from each block's default state.
     */
    private static final BlockState TILE      = Blocks.f_152559_.m_49966_();
    private static final BlockState POLISHED  = Blocks.f_152555_.m_49966_();
    private static final BlockState BLACKSTONE= Blocks.f_50735_.m_49966_();
    private static final BlockState BLACKSTONE_WALL = Blocks.f_50711_.m_49966_();
    private static final BlockState PILLAR    = Blocks.f_50441_.m_49966_();
    private static final BlockState PURPUR    = Blocks.f_50492_.m_49966_();
    private static final BlockState AMETHYST  = Blocks.f_152490_.m_49966_();
    private static final BlockState CRYING    = Blocks.f_50723_.m_49966_();
    private static final BlockState GLASS     = Blocks.f_50366_.m_49966_();
    private static final BlockState CARPET    = Blocks.f_50346_.m_49966_();
    private static final BlockState AIR       = Blocks.f_50016_.m_49966_();
    private static final BlockState LIGHT     = Blocks.f_50489_.m_49966_();
    private static final BlockState LANTERN   = Blocks.f_50682_.m_49966_();
    /**
     * The same block as LANTERN with one LanternBlock property set to true; it is placed directly
     * under a solid block in the halls and the throne room.
     */
    private static final BlockState HANGING   = Blocks.f_50682_.m_49966_()
            .m_61124_(LanternBlock.f_153459_, true);
    private static final BlockState GRASS     = Blocks.f_50440_.m_49966_();
    private static final BlockState SHELF     = Blocks.f_50078_.m_49966_();

    /**
     * The write path for almost every placement. The sign and the invocation block call the level
     * directly with the same flag so they can keep their BlockPos.
     */
    private static void set(ServerLevel l, int x, int y, int z, BlockState s) {
        l.m_7731_(new BlockPos(x, y, z), s, 2); // 2: send the change to clients
    }

    /**
     * Sets the facing and half of a stair state; the base must carry both stair properties.
     */
    private static BlockState stairs(BlockState base, Direction facing, Half half) {
        return base.m_61124_(StairBlock.f_56841_, facing).m_61124_(StairBlock.f_56842_, half);
    }

    /** Build the castle on a site. Returns ground {@code y0}. */
    static int build(ServerLevel l, int[] site) {
        final int x0 = site[0], z0 = site[1];
        final int r = 38; // terrain patch, covers the whole compound

        // The m_6325_ calls run for every chunk the patch touches before any heightmap read or
        // block write. >> 4 floors negative values too, so x = -1 maps to chunk -1.
        for (int cx = (x0 - r) >> 4; cx <= (x0 + r) >> 4; cx++)
            for (int cz = (z0 - r) >> 4; cz <= (z0 + r) >> 4; cz++)
                l.m_6325_(cx, cz);

        // The height is read once, at the origin; the whole castle sits on this y0 however the
        // rest of the patch slopes.
        final int y0 = l.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x0, z0);

        // Ground: filled up to a grass surface at y0 - 1, cleared above.
        for (int x = x0 - r; x <= x0 + r; x++)
            for (int z = z0 - r; z <= z0 + r; z++) {
                int ground = l.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Worked: with ground 60 and y0 64, seal is 59, fill covers 59..62 and grass goes
                // at 63. With ground 70, seal is 63, so there is no fill and the grass at 63
                // replaces terrain. The max keeps the fill above y 1.
                int seal = Math.max(1, Math.min(ground, y0) - 1);
                for (int y = seal; y < y0 - 1; y++) set(l, x, y, z, Blocks.f_50493_.m_49966_());
                set(l, x, y0 - 1, z, GRASS);
                // Clears 48 blocks up from y0, which covers the keep's roof spire up to y0 + 32.
                for (int y = y0; y < y0 + 48; y++) set(l, x, y, z, AIR);
            }

        // Order matters: courtyard and wall come first, then the towers cut into the wall, then
        // the halls and the keep. Any later stage overwrites earlier blocks at the same position.
        courtyard(l, x0, y0, z0);
        wall(l, x0, y0, z0);

        // Corner towers, and the pair flanking the gate.
        for (int[] c : new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}})
            tower(l, x0 + c[0] * 30, y0, z0 + c[1] * 30, 5, 22,
                    -c[0], -c[1], c[1], new int[][] {{-c[0], 0}, {0, -c[1]}});
        // The corner towers above have radius 5 and height 22, a door vector (-c0, -c1) pointing
        // toward the centre, the ladder on the c1 side and wall-walk openings along both adjoining
        // walls. This gate pair has radius 3 and height 16, doors facing north into the yard,
        // ladders on the south side and openings to the east and west.
        tower(l, x0 - 6, y0, z0 + 30, 3, 16, 0, -1, 1, new int[][] {{-1, 0}, {1, 0}});
        tower(l, x0 + 6, y0, z0 + 30, 3, 16, 0, -1, 1, new int[][] {{-1, 0}, {1, 0}});

        // The halls sit 24 blocks west and east of the centre and 6 to the north; each door faces
        // the centre.
        barracks(l, x0 - 24, y0, z0 - 6);
        armoury(l, x0 + 24, y0, z0 - 6);

        // The keep goes last, so its shell and interior replace whatever earlier stages left
        // within x0 ± 12, z0 ± 12.
        keep(l, x0, y0, z0);
        return y0;
    }

    /* ------------------------------------------------------ courtyard & wall */

    private static void courtyard(ServerLevel l, int x0, int y0, int z0) {
        // Paved approach from the keep out through the gate.
        for (int z = z0 + 12 + 1; z <= z0 + 30 + 6; z++)
            for (int x = x0 - 2; x <= x0 + 2; x++) set(l, x, y0 - 1, z, BLACKSTONE);
        // Lantern posts along both sides of the approach.
        for (int z = z0 + 12 + 3; z <= z0 + 30 - 3; z += 6)
            for (int side : new int[] {-6, 6})
                for (int y = y0; y < y0 + 3; y++)
                    set(l, x0 + side, y, z, BLACKSTONE_WALL);
        // A second pass over the same z and sides sets a lantern on top of each 3-high post, at y0
        // + 3; z runs z0 + 15, z0 + 21, z0 + 27.
        for (int z = z0 + 12 + 3; z <= z0 + 30 - 3; z += 6)
            for (int side : new int[] {-6, 6}) set(l, x0 + side, y0 + 3, z, LANTERN);

        // Paved ring around the keep.
        for (int x = x0 - 12 - 3; x <= x0 + 12 + 3; x++)
            for (int z = z0 - 12 - 3; z <= z0 + 12 + 3; z++) {
                // Chebyshev distance: d of 13 and 14 form a square band two blocks wide just
                // outside the keep shell at d 12.
                int d = Math.max(Math.abs(x - x0), Math.abs(z - z0));
                if (d > 12 && d <= 14) set(l, x, y0 - 1, z, BLACKSTONE);
            }

        // Round basin on the approach, with a lit column in the middle.
        int fz = z0 + 21;
        // A paved disc of radius 5 at y0 - 1. Within 3.4 of the centre, a ring of wall blocks (2.4
        // < d ≤ 3.4) encloses the inner block: offset (3, 0) becomes wall, (2, 0) the inner block.
        for (int x = x0 - 5; x <= x0 + 5; x++)
            for (int z = fz - 5; z <= fz + 5; z++) {
                double d = Math.sqrt((x - x0) * (x - x0) + (z - fz) * (z - fz));
                if (d > 5.0) continue;
                set(l, x, y0 - 1, z, BLACKSTONE);
                if (d > 3.4) continue;
                set(l, x, y0, z, d > 2.4 ? BLACKSTONE_WALL : Blocks.f_49990_.m_49966_());
            }
        // The column replaces the basin's centre block at y0.
        for (int y = y0; y <= y0 + 2; y++) set(l, x0, y, fz, PILLAR);
        set(l, x0, y0 + 3, fz, AMETHYST);
        set(l, x0, y0 + 4, fz, LIGHT);

        // Four trees in the yard.
        for (int[] t : new int[][] {{-15, 18}, {15, 18}, {-17, -21}, {17, -21}})
            tree(l, x0 + t[0], y0, z0 + t[1]);

        // Four 5x3 beds of bloomlings, checkerboarded.
        for (int[] b : new int[][] {{-11, 25}, {11, 25}, {-15, 6}, {15, 6}})
            for (int x = -2; x <= 2; x++)
                for (int z = -1; z <= 1; z++)
                    set(l, x0 + b[0] + x, y0, z0 + b[1] + z,
                            Math.floorMod(x + z, 2) == 0
                                    ? ModBlocks.DRACOSIAN_BLOOMLING.get().m_49966_()
                                    : Blocks.f_50114_.m_49966_());
    }

    /** A dracosian tree: a six-block trunk under a crown of persistent leaves. */
    private static void tree(ServerLevel l, int x, int y0, int z) {
        BlockState log  = ModBlocks.DRACOSIAN_LOG.get().m_49966_();
        BlockState leaf = ModBlocks.DRACOSIAN_LEAVES.get().m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true);
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int dy = 3; dy <= 6; dy++) {
                    // Radius 2 for dy 3 to 5, with the four corners skipped, gives 21 positions
                    // per layer; radius 1 at dy 6 gives 9.
                    int rr = dy >= 6 ? 1 : 2;
                    if (Math.abs(dx) <= rr && Math.abs(dz) <= rr
                            && !(Math.abs(dx) == 2 && Math.abs(dz) == 2))
                        set(l, x + dx, y0 + dy, z + dz, leaf);
                }
        // The trunk is set after the crown, so it replaces the centre leaf at dy 3 to 5; dy 6
        // keeps its leaf as a cap.
        for (int dy = 0; dy < 6; dy++) set(l, x, y0 + dy, z, log);
    }

    /** The curtain wall, two blocks thick, with torches on its inner faces and
     * the gate in the south wall. */
    private static void wall(ServerLevel l, int x0, int y0, int z0) {
        for (int x = x0 - 30; x <= x0 + 30; x++)
            for (int z = z0 - 30; z <= z0 + 30; z++) {
                int d = Math.max(Math.abs(x - x0), Math.abs(z - z0));
                // Only d of 29 and 30 pass, giving a ring two blocks thick; everything nearer the
                // centre is skipped.
                if (d < 29) continue;
                for (int y = y0; y < y0 + 12; y++)
                    set(l, x, y, z, y == y0 ? BLACKSTONE
                            : y == y0 + 12 - 1 ? PURPUR : BRICK);
                if (d == 30 && Math.floorMod(x + z, 2) == 0)
                    set(l, x, y0 + 12, z, BRICK); // merlons on the outer ring
            }

        // Torches along the inside of the north, west and east walls.
        BlockState torch = Blocks.f_50140_.m_49966_();
        // i runs -26, -18, … 22, seven torches per wall. Each sits at distance 28, just inside the
        // inner ring, and faces away from the wall it hangs on. The south wall gets none.
        for (int i = -26; i <= 26; i += 8) {
            set(l, x0 + i, y0 + 4, z0 - 30 + 2, torch.m_61124_(WallTorchBlock.f_58119_, Direction.SOUTH));
            set(l, x0 - 30 + 2, y0 + 4, z0 + i, torch.m_61124_(WallTorchBlock.f_58119_, Direction.EAST));
            set(l, x0 + 30 - 2, y0 + 4, z0 + i, torch.m_61124_(WallTorchBlock.f_58119_, Direction.WEST));
        }

        // Gate: a 5-wide, 7-tall opening in the south wall.
        for (int x = x0 - 2; x <= x0 + 2; x++)
            for (int z = z0 + 30 - 1; z <= z0 + 30; z++) {
                // Both rings, at z0 + 29 and z0 + 30, are cut over x0 ± 2 so the opening passes
                // through. The lintel at y0 + 7 sits under the wall top at y0 + 11.
                for (int y = y0; y < y0 + 7; y++) set(l, x, y, z, AIR);
                set(l, x, y0 + 7, z, PILLAR); // lintel
            }
    }

    /* ---------------------------------------------------------------- towers */

    /** A round tower with a floor every 6 blocks and a ladder on the
     * {@code ladderZ} side. The door faces ({@code doorX}, {@code doorZ});
     * {@code walks} gives the directions of the openings onto the wall walk. */
    private static void tower(ServerLevel l, int cx, int y0, int cz, int rad,
                              int height, int doorX, int doorZ, int ladderZ, int[][] walks) {
        for (int x = cx - rad; x <= cx + rad; x++)
            for (int z = cz - rad; z <= cz + rad; z++) {
                double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                if (d > rad + 0.5) continue;
                // Cells with rad - 0.7 < d ≤ rad + 0.5 form the shell; for rad 3, offset (0, 3) is
                // shell and (0, 2) is interior.
                boolean shell = d > rad - 0.7;
                for (int y = y0; y <= y0 + height; y++) {
                    // Floor rows fall every 6 blocks from y0: 0, 6, 12 and 18 above it for height
                    // 22, and the top row is the roof. In the shell the y0 row is the base course
                    // instead.
                    boolean floor = (y - y0) % 6 == 0 || y == y0 + height;
                    if (shell) set(l, x, y, z, y == y0 ? BLACKSTONE
                            : ((y - y0) % 6 == 3 && (x == cx || z == cz)) // a cross of windows
                              ? GLASS : TILE);
                    else set(l, x, y, z, floor ? POLISHED : AIR);
                }
                // Crenels one block above the top, on every other shell cell by the parity of x +
                // z.
                if (shell && Math.floorMod(x + z, 2) == 0) set(l, x, y0 + height + 1, z, TILE);
            }
        // Spire: an amethyst column above the roof, topped with a light.
        for (int y = 1; y <= 4; y++) set(l, cx, y0 + height + y, cz, y == 4 ? LIGHT : AMETHYST);

        // The entrance: a two-high cut through the shell along the door direction.
        double len = Math.sqrt(doorX * doorX + doorZ * doorZ);
        // Steps outward from the centre in quarter blocks along the normalised door vector,
        // cutting only cells in the shell band. For rad 3 and door (0, -1) that is the single cell
        // at offset (0, -3), since (0, -2) is interior.
        // Each step also tries the cell one back along z, so a diagonal door still opens a shell
        // cell beside the line.
        for (double t = 0; t <= rad + 0.6; t += 0.25)
            for (int k = 0; k <= 1; k++) {
            int x = cx + (int) Math.round(doorX / len * t);
            int z = cz + (int) Math.round(doorZ / len * t) - k * doorZ;
            double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
            if (d <= rad - 0.7 || d > rad + 0.5) continue;
            set(l, x, y0 + 1, z, AIR);
            set(l, x, y0 + 2, z, AIR);
        }

        // The ladder, up to the highest floor below the roof.
        int lz = cz + ladderZ * (rad - 1);
        Direction facing = ladderZ > 0 ? Direction.NORTH : Direction.SOUTH; // ladder backs onto the wall
        // The highest floor row at or below height - 1: height 22 gives y0 + 18, height 16 gives
        // y0 + 12. The ladder replaces the floor block at each row it passes.
        int topFloor = y0 + ((height - 1) / 6) * 6;
        // lz lies rad - 1 from the centre, the last interior cell before the shell on that side,
        // so the ladder has wall behind it.
        for (int y = y0 + 1; y <= topFloor; y++)
            set(l, cx, y, lz, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, facing));

        // Openings onto the wall walk, three wide, with a step at walk level.
        for (int[] w : walks) {
            // Three cells across the shell where it faces a wall: for w = (1, 0), that is x = cx +
            // rad with z from cz - 1 to cz + 1.
            for (int k = -1; k <= 1; k++) {
                int x = cx + w[0] * rad + (w[0] == 0 ? k : 0);
                int z = cz + w[1] * rad + (w[1] == 0 ? k : 0);
                // The opening spans y0 + 12 to y0 + 14. The purpur step at y0 + 11 matches the
                // curtain wall's top course, so the walk runs level into the tower.
                for (int y = y0 + 12; y <= y0 + 12 + 2; y++) set(l, x, y, z, AIR);
                set(l, x, y0 + 12 - 1, z, PURPUR);
            }
        }
    }

    /* ------------------------------------------------------------ the halls */

    /** A 7x15 hall under a slab roof, with a 3-wide door in the east wall
     * ({@code doorSide} 1) or the west wall ({@code doorSide} -1). */
    private static void hall(ServerLevel l, int cx, int y0, int cz, int doorSide) {
        for (int x = cx - 3; x <= cx + 3; x++)
            for (int z = cz - 7; z <= cz + 7; z++) {
                // edge is the hall's outer ring of columns; corner picks out its four posts.
                boolean edge = Math.abs(x - cx) == 3 || Math.abs(z - cz) == 7;
                boolean corner = Math.abs(x - cx) == 3 && Math.abs(z - cz) == 7;
                set(l, x, y0, z, POLISHED);
                for (int y = y0 + 1; y <= y0 + 5; y++) {
                    // The window test uses world z, so which side-wall cells get glass depends on
                    // where the hall lands. On the north and south ends z is fixed, so every
                    // non-corner cell in that row is glass or none is.
                    boolean window = edge && !corner && y == y0 + 3 && Math.floorMod(z, 3) == 0;
                    set(l, x, y, z, !edge ? AIR : corner ? Blocks.f_50734_
                            .m_49966_() : window ? GLASS : BRICK);
                }
                set(l, x, y0 + 6, z, Blocks.f_50469_.m_49966_()
                        .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
            }
        // the door, 3 wide and 3 tall, on the doorSide wall
        for (int z = cz - 1; z <= cz + 1; z++)
            for (int y = y0 + 1; y <= y0 + 3; y++) set(l, cx + 3 * doorSide, y, z, AIR);
        set(l, cx, y0 + 5, cz - 4, HANGING);
        set(l, cx, y0 + 5, cz + 4, HANGING);
    }

    private static void barracks(ServerLevel l, int cx, int y0, int cz) {
        hall(l, cx, y0, cz, 1); // door on the east, toward the yard
        // beds along the west side, head to the wall, leaving an aisle by the door
        for (int z = cz - 6; z <= cz + 6; z += 2) {
            // Beds go at z offsets -6, -4, -2, 2, 4 and 6, six beds in all; offset 0 is skipped to
            // keep the aisle in line with the door at cz - 1..cz + 1. A HEAD at cx - 2 and a FOOT
            // at cx - 1, both facing WEST, make each pair one bed.
            if (Math.abs(z - cz) <= 1) continue; // aisle
            set(l, cx - 2, y0 + 1, z, Blocks.f_50024_.m_49966_()
                    .m_61124_(BedBlock.f_54117_, Direction.WEST).m_61124_(BedBlock.f_49440_, BedPart.HEAD));
            set(l, cx - 1, y0 + 1, z, Blocks.f_50024_.m_49966_()
                    .m_61124_(BedBlock.f_54117_, Direction.WEST).m_61124_(BedBlock.f_49440_, BedPart.FOOT));
        }
        set(l, cx + 2, y0 + 1, cz - 6, Blocks.f_50618_.m_49966_());
        set(l, cx + 2, y0 + 1, cz + 6, Blocks.f_50618_.m_49966_());
    }

    private static void armoury(ServerLevel l, int cx, int y0, int cz) {
        hall(l, cx, y0, cz, -1); // door on the west, toward the yard
        // a row of blocks along the east side
        set(l, cx + 2, y0 + 1, cz - 5, Blocks.f_50322_.m_49966_());
        set(l, cx + 2, y0 + 1, cz - 3, Blocks.f_50625_.m_49966_());
        set(l, cx + 2, y0 + 1, cz + 3, Blocks.f_50623_.m_49966_());
        set(l, cx + 2, y0 + 1, cz + 5, Blocks.f_50620_.m_49966_());
        // z offsets run -6, -3, 0, 3, 6; offset 0 is dropped, leaving four blocks and a clear line
        // from the door.
        for (int z = cz - 6; z <= cz + 6; z += 3) // down the middle, clear of the door
            if (Math.abs(z - cz) > 1) set(l, cx, y0 + 1, z, Blocks.f_50183_.m_49966_());
        // one at each end of the west side
        set(l, cx - 2, y0 + 1, cz - 6, Blocks.f_50618_.m_49966_());
        set(l, cx - 2, y0 + 1, cz + 6, Blocks.f_50618_.m_49966_());
    }

    /* ------------------------------------------------------------- the keep */

    /** The keep: 25 blocks square, three floors of 8 under a flat roof, a gate
     * in the south face and a stair up between each pair of floors. */
    private static void keep(ServerLevel l, int x0, int y0, int z0) {
        final int KR = 12;     // half-size of the keep
        final int FH = 8;      // floor height
        final int FLOORS = 3;  // floors above ground
        // Roof level is y0 + 24; the loop below includes it, so the interior's top row becomes the
        // roof.
        final int top = y0 + FLOORS * FH;

        // Shell and floors, one square at a time.
        for (int x = x0 - KR; x <= x0 + KR; x++)
            for (int z = z0 - KR; z <= z0 + KR; z++) {
                int d = Math.max(Math.abs(x - x0), Math.abs(z - z0));
                boolean corner = Math.abs(x - x0) == KR && Math.abs(z - z0) == KR;
                for (int y = y0; y <= top; y++) {
                    // Floor rows fall at y0, y0 + 8, y0 + 16 and y0 + 24.
                    boolean floor = (y - y0) % FH == 0;
                    if (d == KR) {
                        int ly = (y - y0) % FH;
                        // Windows span rows 3 to 5 above each floor and are chosen by world x + z
                        // modulo 4, so their pattern shifts with the site.
                        boolean window = !corner && !floor && ly >= 3 && ly <= 5
                                && Math.floorMod(x + z, 4) == 0;
                        set(l, x, y, z, corner ? Blocks.f_50734_.m_49966_()
                                : window ? GLASS : floor ? POLISHED : BRICK);
                    } else {
                        set(l, x, y, z, floor ? (y == top ? TILE : POLISHED) : AIR);
                    }
                }
                // Crenels on the roof edge, on alternate shell cells by x + z parity.
                if (d == KR && Math.floorMod(x + z, 2) == 0)
                    set(l, x, top + 1, z, BRICK);
            }

        // Gate: 3 wide, 5 tall, with a row of steps outside, facing the approach.
        for (int x = x0 - 1; x <= x0 + 1; x++) {
            // Cuts through the south shell row z0 + 12. The steps outside sit at z0 + 13, on
            // ground level y0.
            for (int y = y0 + 1; y <= y0 + 5; y++) set(l, x, y, z0 + KR, AIR);
            set(l, x, y0, z0 + KR + 1, stairs(Blocks.f_50739_.m_49966_(),
                    Direction.NORTH, Half.BOTTOM));
        }

        // Each floor's pillars and lights reach up to fy + 7, just below the next floor row.
        for (int f = 0; f < FLOORS; f++) {
            int fy = y0 + f * FH;
            // four pillars per floor
            for (int[] p : new int[][] {{-6, -6}, {6, -6}, {-6, 6}, {6, 6}})
                for (int y = fy + 1; y < fy + FH; y++)
                    set(l, x0 + p[0], y, z0 + p[1], f == FLOORS - 1 ? PILLAR : CRYING);
            // ceiling lights
            for (int[] p : new int[][] {{-3, 0}, {3, 0}, {0, -6}, {0, 6}})
                set(l, x0 + p[0], fy + FH - 1, z0 + p[1], LIGHT);
            // wall banners on the west and east walls of every floor
            for (int side : new int[] {-1, 1})
                for (int z = z0 - KR + 4; z <= z0 - KR + 8; z += 4)
                    set(l, x0 + side * (KR - 1), fy + 4, z,
                            Blocks.f_50388_.m_49966_()
                                    .m_61124_(WallBannerBlock.f_57916_, side < 0 ? Direction.EAST : Direction.WEST));

            // Stair to the next floor, alternating east and west sides, rising north.
            if (f < FLOORS - 1) {
                // The flight runs on the east for f = 0 (x0 + 9 to x0 + 11) and on the west for f
                // = 1 (x0 - 11 to x0 - 9), each against the shell.
                int xa = f % 2 == 0 ? x0 + KR - 3 : x0 - KR + 1;
                int zs = z0 + KR - 2; // foot of the flight, at the south end
                BlockState stair = stairs(Blocks.f_152590_.m_49966_(),
                        Direction.NORTH, Half.BOTTOM);
                // 8 steps, each on brick fill, with the floor above cut open
                // over the flight.
                for (int i = 0; i < 8; i++)
                    for (int x = xa; x <= xa + 2; x++) {
                        set(l, x, fy + 1 + i, zs - i, stair);
                        // Brick fills under each step down to the floor, so step i rests on i
                        // bricks.
                        for (int y = fy + 1; y < fy + 1 + i; y++) set(l, x, y, zs - i, BRICK);
                        // Opens the next floor over z0 + 10 to z0 + 4. The top step, i = 7, lands
                        // at fy + 8 in that floor's own row at z0 + 3 and acts as the landing.
                        if (i < 7) set(l, x, fy + FH, zs - i, AIR); // headroom
                    }
                // The rail guards the inner side of the flight, since the shell closes the outer
                // side. It stands on the floor above, beside the cut opening.
                int rail = f % 2 == 0 ? xa - 1 : xa + 3; // the open side, railed
                for (int i = 0; i < 7; i++) set(l, rail, fy + FH + 1, zs - i, BLACKSTONE_WALL);
            }
        }

        // Ground floor: great hall.
        greatHall(l, x0, y0, z0);
        // Second floor: library (west) and laboratory (east).

        libraryAndLab(l, x0, y0 + FH, z0);
        // Spire on the roof; the top floor is the throne room.
        for (int y = 1; y <= FH; y++) set(l, x0, top + y, z0, y == FH ? LIGHT : (y > FH - 3 ? AMETHYST : PILLAR));
        // y0 + 16 is the top floor, the same row that invocationPos uses. The spire above is one
        // column from top + 1 to top + 8: pillar to +5, amethyst at +6 and +7, light at +8.
        throneRoom(l, x0, y0 + (FLOORS - 1) * FH, z0);
    }

    private static void greatHall(ServerLevel l, int x0, int fy, int z0) {
        // carpet down the middle, a table with benches to either side
        for (int z = z0 - 12 + 1; z < z0 + 12; z++)
            set(l, x0, fy + 1, z, CARPET);
        // Top-half slabs give a table surface one block high.
        BlockState table = Blocks.f_50403_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.TOP);
        // Table runs at x0 ± 4 span z0 - 8 to z0 + 4, with stair benches facing in from both
        // sides.
        for (int side : new int[] {-4, 4})
            for (int z = z0 - 12 + 4; z <= z0 + 12 - 8; z++) {
                // one run of slab "tables" with a stair bench either side
                set(l, x0 + side, fy + 1, z, table);
                set(l, x0 + side - 1, fy + 1, z, stairs(Blocks.f_50373_.m_49966_(), Direction.EAST, Half.BOTTOM));
                set(l, x0 + side + 1, fy + 1, z, stairs(Blocks.f_50373_.m_49966_(), Direction.WEST, Half.BOTTOM));
                // Placement uses world z mod 4, so each run gets 3 or 4 of these blocks depending
                // on the site.
                if (Math.floorMod(z, 4) == 0) set(l, x0 + side, fy + 2, z, Blocks.f_152519_.m_49966_());
            }
    }

    /** Library on the west side, laboratory on the east. */
    private static void libraryAndLab(ServerLevel l, int x0, int fy, int z0) {
        // library: bookshelf walls along the north and south sides, and a
        // centrepiece framed by shelves, open to the south
        for (int x = x0 - 7; x <= x0 + 7; x++)
            for (int y = fy + 1; y <= fy + 3; y++) {
                set(l, x, y, z0 - 12 + 1, SHELF);
                set(l, x, y, z0 + 12 - 1, SHELF);
            }
        set(l, x0 - 4, fy + 1, z0 - 5, Blocks.f_50201_.m_49966_());
        // A ring at distance 2 around (x0 - 4, z0 - 5), minus the three south cells with dx from
        // -1 to 1, leaves an opening: 16 ring cells less 3 gives 13 shelves.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                if (Math.max(Math.abs(dx), Math.abs(dz)) == 2 && !(dz == 2 && Math.abs(dx) <= 1))
                    set(l, x0 - 4 + dx, fy + 1, z0 - 5 + dz, SHELF);
        set(l, x0 - 4, fy + 1, z0 + 3, Blocks.f_50624_.m_49966_());

        // laboratory: three benches, each with blocks set on top
        for (int z = z0 - 5; z <= z0 + 3; z += 4) {
            // Benches sit at z0 - 5, z0 - 1 and z0 + 3, each running four blocks from x0 + 3 to x0
            // + 6.
            for (int x = x0 + 3; x <= x0 + 6; x++) set(l, x, fy + 1, z, BLACKSTONE);
            set(l, x0 + 3, fy + 2, z, Blocks.f_50255_.m_49966_());
            set(l, x0 + 6, fy + 2, z, Blocks.f_50255_.m_49966_());
            set(l, x0 + 4, fy + 2, z, Blocks.f_152519_.m_49966_());
        }
        // two blocks set into the middle bench
        set(l, x0 + 4, fy + 1, z0 - 1, Blocks.f_152476_.m_49966_());
        set(l, x0 + 6, fy + 1, z0 - 1, Blocks.f_50256_.m_49966_());
    }

    /** The throne room: a carpet run, a three-step dais with the seat and its
     * sign, pillars down both sides, and the invocation block. */
    private static void throneRoom(ServerLevel l, int x0, int fy, int z0) {
        final int dz = z0 - 12 + 2; // dais end of the room, by the north wall
        // carpet runs from the south wall to the dais steps
        for (int z = dz + 3; z <= z0 + 12 - 1; z++)
            for (int x = x0 - 1; x <= x0 + 1; x++)
                set(l, x, fy + 1, z, CARPET);
        // the dais: three steps up to the seat
        for (int step = 0; step < 3; step++)
            for (int x = x0 - 3 + step; x <= x0 + 3 - step; x++)
                for (int z = dz; z <= dz + 2 - step; z++)
                    set(l, x, fy + 1 + step, z, step == 2 ? CRYING : BLACKSTONE);
        // Each dais step shrinks by one block on each side and one row toward the wall: 7x3, 5x2,
        // then 3x1. The seat at fy + 4 rests on the top step.
        int seatY = fy + 4;
        set(l, x0, seatY, dz, stairs(Blocks.f_50707_.m_49966_(),
                Direction.NORTH, Half.BOTTOM));                       // the seat
        // The back stands at z0 - 11, the last interior row before the north shell.
        for (int y = seatY; y <= seatY + 3; y++)                     // the seat back
            set(l, x0, y, dz - 1, y == seatY + 3 ? AMETHYST : PILLAR);
        // Top-half stairs beside the seat face inward as arms; the purpur blocks above them flank
        // the seat back.
        for (int side : new int[] {-1, 1}) {
            set(l, x0 + side, seatY, dz, stairs(Blocks.f_50707_.m_49966_(),
                    side < 0 ? Direction.EAST : Direction.WEST, Half.TOP)); // wings slope in
            set(l, x0 + side, seatY + 1, dz - 1, PURPUR);
        }

        // The sign on the seat.
        BlockPos signPos = new BlockPos(x0, seatY + 1, dz);
        // Placed directly with flag 2 so signPos can be reused for the entity lookup. Facing SOUTH
        // sets the sign against the seat back at dz - 1, readable from the carpet.
        l.m_7731_(signPos, Blocks.f_50163_.m_49966_()
                .m_61124_(WallSignBlock.f_58064_, Direction.SOUTH), 2);
        // The text is written only when the block entity at signPos is a sign; otherwise the sign
        // is left blank.
        if (l.m_7702_(signPos) instanceof SignBlockEntity sign) {
            String[] lines = {"Bring me the", "immovable, and", "I will grace you", "with my presence"};
            net.minecraft.world.level.block.entity.SignText text =
                    new net.minecraft.world.level.block.entity.SignText();
            // Each call's result is reassigned, so text holds all four lines in index order when
            // it is applied.
            for (int i = 0; i < 4; i++)
                text = text.m_276913_(i, net.minecraft.network.chat.Component.m_237113_(lines[i]));
            sign.m_276956_(text, true);
            sign.m_277031_(true); // waxed: players cannot edit it
            sign.m_6596_();
        }

        // a block and a hanging lantern to either side of the dais
        for (int side : new int[] {-5, 5}) {
            set(l, x0 + side, fy + 8 - 1, dz, Blocks.f_50184_.m_49966_());
            set(l, x0 + side, fy + 8 - 2, dz, HANGING);
            // lit pillars down both sides of the room
            for (int z = dz + 4; z <= z0 + 6; z += 5) {
                set(l, x0 + side, fy + 1, z, BLACKSTONE);
                set(l, x0 + side, fy + 2, z, PILLAR);
                set(l, x0 + side, fy + 3, z, AMETHYST);
                set(l, x0 + side, fy + 4, z, Blocks.f_152492_.m_49966_());
            }
        }
        // The invocation block, set into the floor in front of the dais with
        // clear air above it and an amethyst ring around it.
        BlockPos inv = new BlockPos(x0, fy, dz + 6);
        // Replaces the floor block at fy, z0 - 4, the position invocationPos computes.
        l.m_7731_(inv, ModBlocks.DRACOSIS_INVOCATION_BLOCK.get().m_49966_(), 2);
        for (int y = 1; y <= 4; y++) set(l, x0, fy + y, dz + 6, AIR); // line of sight
        // The amethyst ring lies in the floor row; the air set above also removes the carpet
        // square over the block.
        for (int[] p : new int[][] {{-1, 0}, {1, 0}, {0, -1}, {0, 1}})
            set(l, x0 + p[0], fy, dz + 6 + p[1], AMETHYST);
    }
}
