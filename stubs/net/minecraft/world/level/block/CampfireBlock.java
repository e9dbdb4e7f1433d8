// Stand-in for Minecraft's CampfireBlock: a campfire (lit, signal fire, waterlogged, facing).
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
 * Keeps the four properties but cooks nothing, hurts no one and shows no particles, unlike the
 * game's campfire.
 */
public class CampfireBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_, f_51228_ = BlockStateProperties.f_61450_, f_51229_ = BlockStateProperties.f_61362_;
    public static final DirectionProperty f_51230_ = BlockStateProperties.f_61374_;
    /**
     * The particle flag and fire damage are ignored here.
     */
    public CampfireBlock(boolean spawnParticles, int fireDamage, BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_51227_, true).m_61124_(f_51228_, false).m_61124_(f_51229_, false).m_61124_(f_51230_, Direction.NORTH)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_51227_, f_51228_, f_51229_, f_51230_); }
    public static boolean m_51321_(BlockState s) { return s.m_61138_(f_51227_) && s.m_60734_() instanceof CampfireBlock && s.m_61143_(f_51227_); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /**
     * Gives no block entity, where the game gives a campfire block entity that holds the food
     * being cooked.
     */
    @Override public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; }
}
