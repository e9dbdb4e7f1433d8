// Stand-in for Minecraft's BrewingStandBlock: the brewing stand, whose block entity brews on the server's ticks; using it opens its menu; no bottle properties drawn.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * This lacks Minecraft's three bottle properties, its comparator signal and naming from the
 * placing item.
 */
public class BrewingStandBlock extends BaseEntityBlock {
    public BrewingStandBlock(BlockBehaviour.Properties p) { super(p); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BrewingStandBlockEntity(pos, state); }
    @Override public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ ? null : m_152132_(type, BlockEntityType.BREWING_STAND, BrewingStandBlockEntity::m_155285_);
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // This awards no brewing-stand interaction statistic, which Minecraft does on opening the
        // menu.
        if (level.m_7702_(pos) instanceof BrewingStandBlockEntity be) player.m_5893_(be);
        return InteractionResult.CONSUME;
    }
    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {
        if (!state.m_60713_(now.m_60734_()) && level.m_7702_(pos) instanceof BrewingStandBlockEntity be) net.minecraft.world.Containers.m_19002_(level, pos, be);
        super.m_6810_(state, level, pos, now, moving);
    }
}
