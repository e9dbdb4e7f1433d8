// Stand-in for Minecraft's PistonBaseBlock: a piston base (facing, extended); pushing is not simulated.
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
}
