// Stand-in for Minecraft's WallTorchBlock: a wall torch (facing).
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

public class WallTorchBlock extends TorchBlock {
    public static final DirectionProperty f_58119_ = HorizontalDirectionalBlock.f_54117_;
    /**
     * This stub looks only at the clicked face and does not check for support. Minecraft tries the
     * player's nearest looking directions and places the torch only where it can survive.
     */
    @Override public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) { return ctx.m_43719_().m_122434_().m_122479_() ? m_49966_().m_61124_(f_58119_, ctx.m_43719_()) : null; }
    public WallTorchBlock(BlockBehaviour.Properties p, net.minecraft.core.particles.ParticleOptions flame) { super(p, flame); m_49959_(m_49966_().m_61124_(f_58119_, Direction.NORTH)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_58119_); }
}
