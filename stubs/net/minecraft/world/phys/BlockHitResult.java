// Stand-in for Minecraft's BlockHitResult: a hit on a block face (position, face, inside flag, or a miss).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss, inside;

    public BlockHitResult(Vec3 loc, Direction dir, BlockPos pos, boolean inside) { this(false, loc, dir, pos, inside); }
    private BlockHitResult(boolean miss, Vec3 loc, Direction dir, BlockPos pos, boolean inside) {
        super(loc); this.miss = miss; this.direction = dir; this.blockPos = pos; this.inside = inside;
    }
    public static BlockHitResult m_82426_(Vec3 loc, Direction dir, BlockPos pos) { return new BlockHitResult(true, loc, dir, pos, false); }
    public BlockHitResult m_82432_(Direction dir) { return new BlockHitResult(miss, f_82445_, dir, blockPos, inside); }
    public BlockHitResult m_82430_(BlockPos pos) { return new BlockHitResult(miss, f_82445_, direction, pos, inside); }
    public BlockPos m_82425_() { return blockPos; }
    public Direction m_82434_() { return direction; }
    public boolean m_82436_() { return inside; }
    public BlockPos getBlockPos() { return blockPos; }
    public Direction getDirection() { return direction; }
    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
