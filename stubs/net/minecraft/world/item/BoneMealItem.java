// Stand-in for Minecraft's BoneMealItem: used on a block it fires Forge's BonemealEvent, then grows a bone-mealable block (one item used up); no spreading in water, no particles.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.eventbus.api.Event;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) { super(properties); }

    @Override public InteractionResult useOn(UseOnContext context) {
        Level level = context.m_43725_();
        return applyBonemeal(context.m_43722_(), level, context.m_8083_(), context.m_43723_()) ? InteractionResult.m_19078_(level.f_46443_) : InteractionResult.PASS;
    }

    /** Forge's event first (canceled: nothing; ALLOW: a handler grew it, one item used up), then the block's own growth. */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, @Nullable Player player) {
        BlockState state = level.m_8055_(pos);
        BonemealEvent event = new BonemealEvent(player, level, pos, state, stack);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        if (event.getResult() == Event.Result.ALLOW) {
            if (!level.f_46443_) stack.m_41774_(1);
            return true;
        }
        if (state.m_60734_() instanceof BonemealableBlock grows && grows.m_7370_(level, pos, state, level.f_46443_)) {
            if (level instanceof ServerLevel server) {
                if (grows.m_214167_(level, level.f_46441_, pos, state)) grows.m_214148_(server, level.f_46441_, pos, state);
                stack.m_41774_(1);
            }
            return true;
        }
        return false;
    }
}
