// Stand-in for Minecraft's StairBlock: stairs (facing, half, waterlogged).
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
 * Has no stair shape property and no shape updates from neighbours, unlike Minecraft's stairs.
 */
public class StairBlock extends Block implements SimpleWaterloggedBlock {
    public static final DirectionProperty f_56841_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<Half> f_56842_ = BlockStateProperties.f_61402_;
    public static final BooleanProperty f_56844_ = BlockStateProperties.f_61362_;
    private final Supplier<BlockState> baseState;
    public StairBlock(Supplier<BlockState> base, BlockBehaviour.Properties p) { super(p); this.baseState = base; m_49959_(m_49966_().m_61124_(f_56841_, Direction.NORTH).m_61124_(f_56842_, Half.BOTTOM).m_61124_(f_56844_, false)); }
    /**
     * Half is TOP only when the clicked face is DOWN, and waterlogged stays false; Minecraft also
     * gives TOP for side hits above mid-height.
     */
    @Override public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) { return m_49966_().m_61124_(f_56841_, ctx.m_8125_()).m_61124_(f_56842_, ctx.m_43719_() == Direction.DOWN ? Half.TOP : Half.BOTTOM); }
    public StairBlock(BlockState base, BlockBehaviour.Properties p) { this(() -> base, p); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_56841_, f_56842_, f_56844_); }
}
