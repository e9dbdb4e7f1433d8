// Stand-in for Minecraft's AbstractFurnaceBlock: a furnace-like block (facing, lit); using it opens its menu on the server.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike the game's furnace block, nothing here drops the contents when the block is broken, takes
 * a named item's name, gives comparator output, or rotates and mirrors the facing.
 */
public abstract class AbstractFurnaceBlock extends BaseEntityBlock {
    public static final DirectionProperty f_48683_ = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty f_48684_ = BlockStateProperties.f_61443_;
    public AbstractFurnaceBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_48683_, Direction.NORTH).m_61124_(f_48684_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_48683_, f_48684_); }
    @Override public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) { return m_49966_().m_61124_(f_48683_, ctx.m_8125_().m_122424_()); }
    protected abstract void m_7137_(Level level, BlockPos pos, Player player);
    @Override public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        if (level.f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;
        m_7137_(level, pos, player);
        return net.minecraft.world.InteractionResult.CONSUME;
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
}
