// Stand-in for Minecraft's LecternBlock: a lectern (facing, powered, has book).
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
 * No use handler exists, so clicking this lectern neither puts in nor opens a book, unlike
 * Minecraft's. The has-book flag changes only when other code sets it.
 */
public class LecternBlock extends BaseEntityBlock {
    public static final DirectionProperty f_54465_ = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty f_54466_ = BlockStateProperties.f_61448_;
    public static final BooleanProperty f_54467_ = BlockStateProperties.f_61440_;
    public static final VoxelShape f_54472_ = net.minecraft.world.phys.shapes.Shapes.m_83110_(Block.m_49796_(0, 0, 0, 16, 2, 16), Block.m_49796_(4, 2, 4, 12, 14, 12));
    public LecternBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_54465_, Direction.NORTH).m_61124_(f_54466_, false).m_61124_(f_54467_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_54465_, f_54466_, f_54467_); }
    @Override public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) { return m_49966_().m_61124_(f_54465_, ctx.m_8125_().m_122424_()); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) { return new net.minecraft.world.level.block.entity.LecternBlockEntity(pos, state); }
}
