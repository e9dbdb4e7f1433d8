// Stand-in for Minecraft's RotatedPillarBlock: a pillar along an axis.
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
 * Rotate is not overridden here, so a quarter turn keeps the axis. Minecraft swaps X and Z for
 * 90-degree turns.
 */
public class RotatedPillarBlock extends Block {
    public static final EnumProperty<Direction.Axis> f_55923_ = BlockStateProperties.f_61365_;
    public static final EnumProperty<Direction.Axis> AXIS = f_55923_;
    @Override public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) { return m_49966_().m_61124_(f_55923_, ctx.m_43719_().m_122434_()); }
    public RotatedPillarBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_55923_, Direction.Axis.Y)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_55923_); }
}
