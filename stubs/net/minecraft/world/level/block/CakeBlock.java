// Stand-in for Minecraft's CakeBlock: a cake with its bites (0-6); its use eats a slice (a hungry player gets 2 food and 0.1 saturation, the cake loses a bite, the last bite removes it); no candles, stats or game events.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class CakeBlock extends Block {
    public static final IntegerProperty f_51180_ = IntegerProperty.m_61631_("bites", 0, 6);
    public static final IntegerProperty BITES = f_51180_;

    public CakeBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_51180_, 0)); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(f_51180_); }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return m_51185_(level, pos, state, player);
    }

    /** Eats one slice, as the game's cake does. */
    public static InteractionResult m_51185_(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
        if (!player.m_36391_(false)) return InteractionResult.PASS;
        player.m_36324_().m_38707_(2, 0.1F);
        int bites = state.m_61143_(f_51180_);
        if (bites < 6) level.m_7731_(pos, state.m_61124_(f_51180_, bites + 1), 3);
        else level.m_7471_(pos, false);
        return InteractionResult.SUCCESS;
    }
}
