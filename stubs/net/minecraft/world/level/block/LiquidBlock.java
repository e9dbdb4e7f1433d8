// Stand-in for Minecraft's LiquidBlock: a fluid's block (level 0-15); the fluid state follows the level; placed or beside a changed neighbour it runs Forge's fluid interactions, else schedules its fluid's tick.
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
 * Unlike Minecraft's LiquidBlock, this class does not implement BucketPickup, so a bucket cannot
 * take the fluid from it here.
 */
public class LiquidBlock extends Block {
    public static final IntegerProperty f_54688_ = BlockStateProperties.f_61422_;
    private final Supplier<? extends net.minecraft.world.level.material.FlowingFluid> fluid;
    public LiquidBlock(Supplier<? extends net.minecraft.world.level.material.FlowingFluid> fluid, BlockBehaviour.Properties p) { super(p); this.fluid = fluid; m_49959_(m_49966_().m_61124_(f_54688_, 0)); }
    public LiquidBlock(net.minecraft.world.level.material.FlowingFluid fluid, BlockBehaviour.Properties p) { this(() -> fluid, p); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_54688_); }
    public net.minecraft.world.level.material.FlowingFluid getFluid() { return fluid.get(); }
    @Override public FluidState m_5888_(BlockState s) {
        int level = s.m_61143_(f_54688_);
        if (level == 0) return fluid.get().m_76068_(false);
        return level >= 8 ? fluid.get().m_75953_(8, true) : fluid.get().m_75953_(8 - level, false);
    }
    @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        if (shouldSpreadLiquid(level, pos)) level.m_186469_(pos, state.m_60819_().m_76152_(), fluid.get().m_6718_(level));
    }
    @Override public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        if (shouldSpreadLiquid(level, pos)) level.m_186469_(pos, state.m_60819_().m_76152_(), fluid.get().m_6718_(level));
    }
    /** Forge: the fluid's interactions with its neighbours come first; a fluid that reacted does not spread. */
    private boolean shouldSpreadLiquid(Level level, BlockPos pos) { return !net.minecraftforge.fluids.FluidInteractionRegistry.canInteract(level, pos); }
    /**
     * The collision shape is always empty here. Minecraft gives a solid top to a source block for
     * an entity that can stand on the fluid.
     */
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext ctx) { return net.minecraft.world.phys.shapes.Shapes.m_83040_(); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
}
