// Stand-in for Minecraft's BlockGetter: reads block states, block entities and fluids by position; clip steps along the ray through whole blocks and hits where it enters the first one that stops it.
package net.minecraft.world.level;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable BlockEntity m_7702_(BlockPos pos);
    BlockState m_8055_(BlockPos pos);
    FluidState m_6425_(BlockPos pos);

    default BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    default FluidState getFluidState(BlockPos pos) { return m_6425_(pos); }
    default @Nullable BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }
    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> m_141902_(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = m_7702_(pos);
        return be != null && be.m_58903_() == type ? Optional.of((T) be) : Optional.empty();
    }
    default int m_7146_(BlockPos pos) { return m_8055_(pos).m_60791_(); }
    default int m_7469_() { return 15; }

    /** Walks the segment in small steps; the first block whose state blocks the ray (any non-air but liquid blocks for COLLIDER/OUTLINE, fluids when asked) is hit, at the ray's crossing with the face it enters by. */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        if (len < 1.0E-7) return BlockHitResult.m_82426_(to, Direction.m_122366_(d.x, d.y, d.z), BlockPos.m_274446_(to));
        int steps = (int) Math.ceil(len / 0.05);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_82549_(d.m_82490_((double) i / steps));
            BlockPos bp = BlockPos.m_274446_(p);
            if (bp.equals(last)) continue;
            last = bp;
            if (ctx.blocks(m_8055_(bp), m_6425_(bp))) {
                Vec3 prev = from.m_82549_(d.m_82490_(Math.max(0, i - 1) / (double) steps));
                Direction face = Direction.DOWN;
                if (prev.x < bp.m_123341_()) face = Direction.WEST; else if (prev.x >= bp.m_123341_() + 1) face = Direction.EAST;
                else if (prev.y < bp.m_123342_()) face = Direction.DOWN; else if (prev.y >= bp.m_123342_() + 1) face = Direction.UP;
                else if (prev.z < bp.m_123343_()) face = Direction.NORTH; else if (prev.z >= bp.m_123343_() + 1) face = Direction.SOUTH;
                else face = Direction.m_122366_(-d.x, -d.y, -d.z);
                // Where the ray enters the block: its crossing with the reported face (a ray that starts inside keeps its start).
                if (i > 0) {
                    Direction.Axis axis = face.m_122434_();
                    double plane = axis.m_7863_(bp.m_123341_(), bp.m_123342_(), bp.m_123343_()) + Math.max(0, face.m_122421_().m_122540_());
                    p = from.m_82549_(d.m_82490_((plane - axis.m_6150_(from.x, from.y, from.z)) / axis.m_6150_(d.x, d.y, d.z)));
                }
                return new BlockHitResult(p, face, bp, false);
            }
        }
        return BlockHitResult.m_82426_(to, Direction.m_122366_(d.x, d.y, d.z), BlockPos.m_274446_(to));
    }
    default BlockHitResult clip(ClipContext ctx) { return m_45547_(ctx); }
}
