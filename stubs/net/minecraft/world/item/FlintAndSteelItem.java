// Stand-in for Minecraft's FlintAndSteelItem: used on a block, lights a fire in the empty spot beside the clicked face and wears by one; no sound, no campfires, candles or portals.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties props) { super(props); }

    @Override public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos spot = ctx.m_8083_().m_121945_(ctx.m_43719_());
        if (!level.m_8055_(spot).m_60795_()) return InteractionResult.FAIL;
        if (!level.f_46443_) {
            level.m_7731_(spot, Blocks.f_50083_.m_49966_(), 11);
            if (ctx.m_43723_() != null) ctx.m_43722_().m_41622_(1, ctx.m_43723_(), p -> p.m_21190_(ctx.m_43724_()));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
