// Stand-in for Minecraft's CakeBlock: a cake with its bites (0-6); eating it is the block's use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CakeBlock extends Block {
    public static final IntegerProperty f_51180_ = IntegerProperty.m_61631_("bites", 0, 6);
    public static final IntegerProperty BITES = f_51180_;

    public CakeBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_51180_, 0)); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_51180_); }
}
