// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode (and the previous one), setting the abilities each mode gives. using an item (in the air or on a block) runs Forge's interact events and the item/block use as the game does; left-clicking and breaking a block (LeftClickBlock, destroy progress by server ticks, BreakEvent, removal and drops) as the game does.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;
    private BlockPos destroyPos;
    private int destroyProgressStart;

    public ServerPlayerGameMode(ServerPlayer player) { this.f_9245_ = player; }

    public GameType m_9290_() { return gameModeForPlayer; }
    public GameType m_9293_() { return previousGameModeForPlayer; }
    public boolean m_9294_() { return gameModeForPlayer == GameType.SURVIVAL || gameModeForPlayer == GameType.ADVENTURE; }
    public boolean m_9295_() { return gameModeForPlayer == GameType.CREATIVE; }
    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = mode;
        mode.m_46398_(f_9245_.m_150110_());
        f_9245_.m_6885_();
        return true;
    }

    /** Using the held item in the air: Forge's RightClickItem, then the item's use; the resulting stack goes back into the hand. */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResult cancel = ForgeHooks.onItemRightClick(player, hand);
        if (cancel != null) return cancel;
        int count = stack.m_41613_(), damage = stack.m_41773_();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, player, hand);
        ItemStack out = result.m_19095_();
        if (out == stack && out.m_41613_() == count && out.m_41779_() <= 0 && out.m_41773_() == damage) return result.m_19089_();
        if (result.m_19089_() == InteractionResult.FAIL && out.m_41779_() > 0 && !player.m_6117_()) return result.m_19089_();
        if (stack != out) player.m_21008_(hand, out);
        if (m_9295_() && !out.m_41619_()) {
            out.m_41764_(count);
            if (out.m_41763_() && out.m_41773_() != damage) out.m_41721_(damage);
        }
        if (out.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
        return result.m_19089_();
    }

    /** Using the held item on a block: Forge's RightClickBlock, the block's use (unless sneaking with items in hand), then the item's useOn. */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickBlock event = ForgeHooks.onRightClickBlock(player, hand, pos, hit);
        if (event.isCanceled()) return event.getCancellationResult();
        boolean hands = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        boolean skipBlock = player.m_36341_() && hands;
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !skipBlock) {
            InteractionResult r = state.m_60664_(level, player, hand, hit);
            if (r.m_19077_()) return r;
        }
        if (stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_()) || event.getUseItem() == Event.Result.DENY) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResult r = stack.m_41661_(new UseOnContext(player, hand, hit));
        if (m_9295_()) stack.m_41764_(count);
        return r;
    }

    /** A left-click action on a block, as the player's action packet brings it: Forge's LeftClickBlock, then START hits the block and breaks it at once in creative or when one tick's progress finishes it; STOP breaks it once the ticks since START have done 70% of the work. */
    public void handleBlockBreakAction(BlockPos pos, PlayerInteractEvent.LeftClickBlock.Action action, Direction face) {
        Level level = f_9245_.m_9236_();
        PlayerInteractEvent.LeftClickBlock event = ForgeHooks.onLeftClickBlock(f_9245_, pos, face, action);
        if (event.isCanceled()) return;
        BlockState state = level.m_8055_(pos);
        if (action == PlayerInteractEvent.LeftClickBlock.Action.START) {
            if (m_9295_()) { destroyBlock(pos); return; }
            destroyProgressStart = f_9245_.f_8924_.m_129921_();
            if (!state.m_60795_() && event.getUseBlock() != Event.Result.DENY) state.m_60686_(level, pos, f_9245_);
            if (!state.m_60795_() && state.m_60625_(f_9245_, level, pos) >= 1.0F) destroyBlock(pos);
            else destroyPos = pos;
        } else if (action == PlayerInteractEvent.LeftClickBlock.Action.STOP && pos.equals(destroyPos)) {
            destroyPos = null;
            int ticks = f_9245_.f_8924_.m_129921_() - destroyProgressStart;
            if (!state.m_60795_() && state.m_60625_(f_9245_, level, pos) * (ticks + 1) >= 0.7F) destroyBlock(pos);
        } else if (action == PlayerInteractEvent.LeftClickBlock.Action.ABORT) destroyPos = null;
    }

    /** Breaks a block as the player: Forge's BreakEvent (canceled, nothing happens), the tool's mineBlock, the block's playerWillDestroy and removal, its drops when the tool can harvest it (none in creative), and the event's experience. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = f_9245_.m_9236_();
        BlockState state = level.m_8055_(pos);
        int exp = ForgeHooks.onBlockBreakEvent(level, f_9245_, pos);
        if (exp == -1) return false;
        BlockEntity be = level.m_7702_(pos);
        if (m_9295_()) return state.m_60734_().onDestroyedByPlayer(state, level, pos, f_9245_, false, level.m_6425_(pos));
        ItemStack tool = f_9245_.m_21205_();
        ItemStack copy = tool.m_41777_();
        boolean canHarvest = !state.m_60834_() || f_9245_.m_36298_(state);
        tool.m_41686_(level, state, pos, f_9245_);
        boolean removed = state.m_60734_().onDestroyedByPlayer(state, level, pos, f_9245_, canHarvest, level.m_6425_(pos));
        if (removed && canHarvest) state.m_60734_().m_6240_(level, f_9245_, pos, state, be, copy);
        if (removed && exp > 0 && level instanceof ServerLevel sl) state.m_60734_().m_49805_(sl, pos, exp);
        return true;
    }
}
