// Stand-in for Minecraft's PistonBaseBlock: a piston base (facing, extended) and the rule of which blocks a piston can push; pushing itself is not simulated.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class PistonBaseBlock extends DirectionalBlock {
    public static final BooleanProperty f_60153_ = BlockStateProperties.f_61432_;
    private final boolean isSticky;

    public PistonBaseBlock(boolean sticky, BlockBehaviour.Properties p) {
        super(p);
        this.isSticky = sticky;
        m_49959_(m_49966_().m_61124_(f_52588_, Direction.NORTH).m_61124_(f_60153_, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_52588_, f_60153_); }

    /** Whether a piston can move this block: not obsidian-like, unbreakable or block-entity blocks, nor those whose push reaction forbids it. */
    public static boolean m_60204_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, Direction movement, boolean allowDestroy, Direction pistonFacing) {
        if (state.m_60795_()) return true;
        if (state.m_60713_(net.minecraft.world.level.block.Blocks.f_50080_) || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50723_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_220864_)) return false;
        if (state.m_60800_(level, pos) == -1.0F || state.m_155947_()) return false;
        return switch (state.m_60811_()) {
            case BLOCK -> false;
            case DESTROY -> allowDestroy;
            case PUSH_ONLY -> movement == pistonFacing;
            default -> true;
        };
    }
}
