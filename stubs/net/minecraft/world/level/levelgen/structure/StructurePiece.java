// Stand-in for Minecraft's StructurePiece: a part of a structure with its box, depth and orientation, saved to NBT; postProcess places its blocks.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Pieces save depth, box and orientation under GD, BB and O; unlike Minecraft, O holds the
 * Direction ordinal rather than its 2D data value, and no piece type id is written.
 */
public abstract class StructurePiece {
    protected BoundingBox f_73383_;
    protected int f_73384_;
    @Nullable private Direction orientation;
    private final StructurePieceType type;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) { this.type = type; this.f_73384_ = genDepth; this.f_73383_ = box; }
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), tag.m_128425_("BB", 11) ? box(tag.m_128465_("BB")) : new BoundingBox(0, 0, 0, 0, 0, 0));
        int o = tag.m_128451_("O");
        this.orientation = o == -1 ? null : Direction.values()[o];
    }
    private static BoundingBox box(int[] a) { return a.length == 6 ? new BoundingBox(a[0], a[1], a[2], a[3], a[4], a[5]) : new BoundingBox(0, 0, 0, 0, 0, 0); }

    protected abstract void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag);
    public abstract void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

    public final CompoundTag m_192643_(StructurePieceSerializationContext ctx) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("GD", f_73384_);
        tag.m_128385_("BB", new int[] {f_73383_.m_162395_(), f_73383_.m_162396_(), f_73383_.m_162398_(), f_73383_.m_162399_(), f_73383_.m_162400_(), f_73383_.m_162401_()});
        tag.m_128405_("O", orientation == null ? -1 : orientation.ordinal());
        m_183620_(ctx, tag);
        return tag;
    }
    public BoundingBox m_73547_() { return f_73383_; }
    public BoundingBox getBoundingBox() { return m_73547_(); }
    public @Nullable Direction m_73549_() { return orientation; }

    /** A piece-local position turned into a world position by the piece's box and orientation. */
    protected BlockPos.MutableBlockPos m_163582_(int x, int y, int z) { return new BlockPos.MutableBlockPos(m_73392_(x, z), m_73544_(y), m_73525_(x, z)); }
    protected int m_73392_(int x, int z) {
        if (orientation == null) return x;
        switch (orientation) { case NORTH: case SOUTH: return f_73383_.m_162395_() + x; case WEST: return f_73383_.m_162399_() - z; case EAST: return f_73383_.m_162395_() + z; default: return x; }
    }
    protected int m_73544_(int y) { return orientation == null ? y : y + f_73383_.m_162396_(); }
    protected int m_73525_(int x, int z) {
        if (orientation == null) return z;
        switch (orientation) { case NORTH: return f_73383_.m_162401_() - z; case SOUTH: return f_73383_.m_162398_() + z; case WEST: case EAST: return f_73383_.m_162398_() + x; default: return z; }
    }
    /** Places a block at a piece-local position when it falls inside the given box. */
    protected void m_73434_(WorldGenLevel level, net.minecraft.world.level.block.state.BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos p = m_163582_(x, y, z);
        // Minecraft also mirrors and rotates the state to suit the piece and checks that the spot
        // can be replaced; this stub sets the state unchanged.
        if (box.m_71051_(p)) level.m_7731_(p, state, 2);
    }
}
