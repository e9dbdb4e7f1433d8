// Stand-in for Minecraft's ChestBlock: a chest (facing, type, waterlogged) with a chest block entity.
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
 * Holds the chest's state and block entity, but places and opens more simply than the game's
 * chest.
 */
public class ChestBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    public static final DirectionProperty f_51478_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.f_61392_;
    public static final BooleanProperty f_51480_ = BlockStateProperties.f_61362_;
    protected final Supplier<BlockEntityType<? extends net.minecraft.world.level.block.entity.ChestBlockEntity>> f_51490_;
    public ChestBlock(BlockBehaviour.Properties p, Supplier<BlockEntityType<? extends net.minecraft.world.level.block.entity.ChestBlockEntity>> type) { super(p); this.f_51490_ = type; m_49959_(m_49966_().m_61124_(f_51478_, Direction.NORTH).m_61124_(f_51479_, ChestType.SINGLE).m_61124_(f_51480_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_51478_, f_51479_, f_51480_); }
    /**
     * Sets only facing, while the game's chest also joins a neighbouring chest and takes
     * waterlogged from the water there.
     */
    @Override public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) { return m_49966_().m_61124_(f_51478_, ctx.m_8125_().m_122424_()); }
    public static Direction m_51584_(BlockState s) { Direction d = s.m_61143_(f_51478_); return s.m_61143_(f_51479_) == ChestType.LEFT ? d.m_122427_() : d.m_122428_(); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
    /** Opens the chest's menu (double chests are not joined). */
    @Override public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        // Nothing checks for a solid block or a cat above, which keeps the game's chest shut.
        if (level.m_5776_()) return net.minecraft.world.InteractionResult.SUCCESS;
        net.minecraft.world.MenuProvider mp = m_7246_(state, level, pos);
        if (mp != null) player.m_5893_(mp);
        return net.minecraft.world.InteractionResult.CONSUME;
    }
    @Override public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) { return new net.minecraft.world.level.block.entity.ChestBlockEntity(pos, state); }
    @Override public FluidState m_5888_(BlockState s) { return s.m_61143_(f_51480_) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(s); }
}
