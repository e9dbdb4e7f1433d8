// Stand-in for Minecraft's SaplingBlock: a sapling (stage) that bone meal (45% a use) and random ticks (1 in 7; no light here) take through its stage, then its grower grows its tree.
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

public class SaplingBlock extends BushBlock implements BonemealableBlock {
    public static final IntegerProperty f_55973_ = BlockStateProperties.f_61387_;
    protected final net.minecraft.world.level.block.grower.AbstractTreeGrower f_55975_;
    public SaplingBlock(net.minecraft.world.level.block.grower.AbstractTreeGrower grower, BlockBehaviour.Properties p) { super(p); this.f_55975_ = grower; m_49959_(m_49966_().m_61124_(f_55973_, 0)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_55973_); }
    /**
     * Minecraft also needs a brightness of at least 9 above the sapling before this 1 in 7 roll
     * can advance it.
     */
    @Override public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { if (random.m_188503_(7) == 0) m_222000_(level, pos, state, random); }
    /** Stage 0 goes to stage 1; stage 1 grows the grower's tree. */
    public void m_222000_(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.m_61143_(f_55973_) == 0) level.m_7731_(pos, state.m_61124_(f_55973_, 1), 4);
        else f_55975_.m_213817_(level, level.m_7726_().m_8481_(), pos, state, random);
    }
    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return true; }
    @Override public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return level.f_46441_.m_188501_() < 0.45F; }
    @Override public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) { m_222000_(level, pos, state, random); }
}
