// Stand-in for Minecraft's AxeItem: a digger on the mineable/axe block tag; using it on a block strips, scrapes or waxes off as Forge's tool-modified state says (its event included), and wears the axe; the stand-in keeps no vanilla log table; no sound or particles.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class AxeItem extends DiggerItem {
    /** Log -> stripped log (empty here: the vanilla logs' stripped forms are not kept). */
    protected static final Map<Block, Block> f_150683_ = new HashMap<>();

    public AxeItem(Tier tier, float damage, float speed, Properties props) {
        super((float) damage, speed, tier, TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "mineable/axe")), props);
    }

    /** Strips the clicked block, else scrapes it, else waxes it off; the first that gives a state is set and the axe takes one damage. */
    @Override public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        Player player = ctx.m_43723_();
        if (ctx.m_43724_() == InteractionHand.MAIN_HAND && player != null && player.m_21206_().m_150930_(Items.f_42740_) && !player.m_6144_()) return InteractionResult.PASS;
        BlockState state = level.m_8055_(pos);
        Optional<BlockState> result = Optional.ofNullable(state.getToolModifiedState(ctx, ToolActions.AXE_STRIP, false));
        if (result.isEmpty()) result = Optional.ofNullable(state.getToolModifiedState(ctx, ToolActions.AXE_SCRAPE, false));
        if (result.isEmpty()) result = Optional.ofNullable(state.getToolModifiedState(ctx, ToolActions.AXE_WAX_OFF, false));
        if (result.isEmpty()) return InteractionResult.PASS;
        level.m_7731_(pos, result.get(), 11);
        if (player != null) ctx.m_43722_().m_41622_(1, player, p -> p.m_21190_(ctx.m_43724_()));
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** The stripped form of a log, keeping its axis. */
    @Nullable public static BlockState getAxeStrippingState(BlockState state) {
        Block stripped = f_150683_.get(state.m_60734_());
        return stripped == null ? null : stripped.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, state.m_61143_(RotatedPillarBlock.f_55923_));
    }

    @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return ToolActions.DEFAULT_AXE_ACTIONS.contains(action); }
}
