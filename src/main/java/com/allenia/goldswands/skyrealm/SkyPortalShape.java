/*
 * Measures a rectangular frame of Blocks.f_50141_ around a given position in one plane and can
 * fill its interior with Sky-Portal blocks. The constructor fixes the layout in order:
 * calculateBottomLeft finds the lowest interior corner, calculateWidth measures along rightDir
 * from it, and only a positive width leads on to calculateHeight, which also counts the portal
 * blocks already inside. tryLight accepts only a valid frame with no portal blocks, trying X and
 * then Z, while SkyPortalBlock uses isComplete to decide whether its portal still stands.
 */
package com.allenia.goldswands.skyrealm;

import com.allenia.goldswands.block.ModBlocks;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Frame detection for the Sky-Portal, modelled on the vanilla {@code PortalShape}. */
public class SkyPortalShape {
    private static final int MIN_WIDTH = 2;
    private static final int MAX_WIDTH = 21;
    private static final int MIN_HEIGHT = 3;
    private static final int MAX_HEIGHT = 21;
    private final LevelAccessor level;
    private final Direction.Axis axis;
    /**
     * Width is measured from bottomLeft toward rightDir: WEST for X portals and SOUTH for Z
     * portals.
     */
    private final Direction rightDir;
    private int numPortalBlocks;
    @Nullable
    private BlockPos bottomLeft;
    private int height;
    private final int width;

    /** Lights the portal at {@code pos} if a valid, empty frame encloses it. */
    public static boolean tryLight(LevelAccessor levelAccessor, BlockPos pos) {
        Optional<SkyPortalShape> portalShape = findPortalShape(levelAccessor, pos,
                (s) -> s.isValid() && s.numPortalBlocks == 0, Direction.Axis.X);
        portalShape.ifPresent(SkyPortalShape::createPortalBlocks);
        return portalShape.isPresent();
    }

    public static Optional<SkyPortalShape> findPortalShape(LevelAccessor levelAccessor, BlockPos pos,
                                                             Predicate<SkyPortalShape> test, Direction.Axis axis) {
        Optional<SkyPortalShape> optional = Optional.of(new SkyPortalShape(levelAccessor, pos, axis))
                .filter(test);
        if (optional.isPresent()) return optional;
        Direction.Axis axis2 = (axis == Direction.Axis.X) ? Direction.Axis.Z : Direction.Axis.X;
        return Optional.of(new SkyPortalShape(levelAccessor, pos, axis2)).filter(test);
    }

    public SkyPortalShape(LevelAccessor levelAccessor, BlockPos pos, Direction.Axis axis) {
        this.level = levelAccessor;
        this.axis = axis;
        this.rightDir = (axis == Direction.Axis.X) ? Direction.WEST : Direction.SOUTH;
        this.bottomLeft = this.calculateBottomLeft(pos);
        // When no corner is found, this is a 1-by-1 placeholder, which isValid rejects because its
        // width is below 2. When the width is 0, height keeps its default of 0.
        if (this.bottomLeft == null) {
            this.bottomLeft = pos;
            this.width = 1;
            this.height = 1;
        } else {
            this.width = this.calculateWidth();
            if (this.width > 0) this.height = this.calculateHeight();
        }
    }

    private static boolean isFrame(BlockState blockState) {
        return blockState.m_60713_(Blocks.f_50141_);
    }

    private static boolean isEmpty(BlockState blockState) {
        // Interior cells pass if m_60795_ holds or they are already portal blocks, so a lit frame
        // measures the same as an empty one and isComplete can count it.
        return blockState.m_60795_() || blockState.m_60713_(ModBlocks.SKY_PORTAL.get());
    }

    @Nullable
    private BlockPos calculateBottomLeft(BlockPos pos) {
        // The descent stops at the first non-empty block below, goes at most MAX_HEIGHT blocks
        // down, and never goes below the limit from m_141937_.
        int i = Math.max(this.level.m_141937_(), pos.m_123342_() - MAX_HEIGHT);
        while (pos.m_123342_() > i
                && isEmpty(this.level.m_8055_(pos.m_7495_()))) {
            pos = pos.m_7495_();
        }
        Direction direction = this.rightDir.m_122424_();
        // j is the last interior column before the frame. For example, a frame found 3 steps away
        // gives j = 2, so bottomLeft is 2 steps from the lowered position; a result of 0 gives -1
        // and therefore null.
        int j = distanceUntilEdgeAboveFrame(pos, direction) - 1;
        return (j < 0) ? null : pos.m_5484_(direction, j);
    }

    private int calculateWidth() {
        int width = distanceUntilEdgeAboveFrame(this.bottomLeft, this.rightDir);
        return (width >= 2 && width <= MAX_WIDTH) ? width : 0;
    }

    private int distanceUntilEdgeAboveFrame(BlockPos origin, Direction dir) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= MAX_WIDTH; i++) {
            cursor.m_122190_(origin).m_122175_(dir, i);
            BlockState state = this.level.m_8055_(cursor);
            // Each step must be empty with a frame block under it. The first frame block in line
            // returns its distance, while any other block, a missing floor, or no frame within
            // MAX_WIDTH + 1 steps yields 0.
            if (!isEmpty(state)) {
                if (isFrame(state)) return i;
                break;
            }
            if (!isFrame(this.level.m_8055_(cursor.m_122173_(Direction.DOWN)))) break;
        }
        return 0;
    }

    private int calculateHeight() {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int height = distanceUntilTop(cursor);
        // For example, an interior 2 wide needs both side columns and every interior cell to be
        // correct for at least 3 rows, then a frame row across the width at that height.
        return (height >= 3 && height <= MAX_HEIGHT && hasTopFrame(cursor, height)) ? height : 0;
    }

    private boolean hasTopFrame(BlockPos.MutableBlockPos cursor, int height) {
        for (int i = 0; i < this.width; i++) {
            cursor.m_122190_(this.bottomLeft).m_122175_(Direction.UP, height).m_122175_(this.rightDir, i);
            if (!isFrame(this.level.m_8055_(cursor))) return false;
        }
        return true;
    }

    private int distanceUntilTop(BlockPos.MutableBlockPos cursor) {
        for (int i = 0; i < MAX_HEIGHT; i++) {
            // For each row, the left column at -1 is checked, then the right column at width, then
            // each interior cell. The first failure ends the scan and returns the number of rows
            // completed.
            cursor.m_122190_(this.bottomLeft).m_122175_(Direction.UP, i).m_122175_(this.rightDir, -1);
            if (!isFrame(this.level.m_8055_(cursor))) return i;
            cursor.m_122190_(this.bottomLeft).m_122175_(Direction.UP, i).m_122175_(this.rightDir, this.width);
            if (!isFrame(this.level.m_8055_(cursor))) return i;
            for (int j = 0; j < this.width; j++) {
                cursor.m_122190_(this.bottomLeft).m_122175_(Direction.UP, i).m_122175_(this.rightDir, j);
                BlockState blockState = this.level.m_8055_(cursor);
                if (!isEmpty(blockState)) return i;
                if (blockState.m_60713_(ModBlocks.SKY_PORTAL.get())) this.numPortalBlocks++;
            }
        }
        return MAX_HEIGHT;
    }

    public boolean isValid() {
        return this.bottomLeft != null && this.width >= 2 && this.width <= MAX_WIDTH
                && this.height >= 3 && this.height <= MAX_HEIGHT;
    }

    public boolean isComplete() {
        // For example, a 2-wide, 3-high interior is complete only when all 6 cells are already
        // portal blocks.
        return isValid() && this.numPortalBlocks == this.width * this.height;
    }

    public void createPortalBlocks() {
        BlockState portal = ModBlocks.SKY_PORTAL.get().m_49966_()
                .m_61124_(SkyPortalBlock.AXIS, this.axis);
        // Fills the box from bottomLeft up height - 1 and along rightDir width - 1 with the
        // shape's axis. tryLight calls this only after isValid passes.
        BlockPos.m_121940_(this.bottomLeft, this.bottomLeft
                .m_5484_(Direction.UP, this.height - 1)
                .m_5484_(this.rightDir, this.width - 1))
                .forEach((p) -> this.level.m_7731_(p, portal, 18));
    }
}
