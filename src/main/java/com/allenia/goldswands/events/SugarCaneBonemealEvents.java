/*
 * Makes bone meal on a column of block f_50130_ add one block on top while the column is shorter
 * than MAX_HEIGHT and the space above passes level.m_46859_. Otherwise it cancels the event.
 */
package com.allenia.goldswands.events;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets bone meal grow sugar cane stacks up to MAX_HEIGHT blocks.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SugarCaneBonemealEvents {
    private static final int MAX_HEIGHT = 3;

    private SugarCaneBonemealEvents() {
    }

    @SubscribeEvent
    public static void onBonemeal(BonemealEvent event) {
        if (!event.getBlock().m_60713_(Blocks.f_50130_)) {
            return;
        }

        Level level = event.getLevel();
        BlockPos bottom = event.getPos();
        // Walking down and then up from the clicked block gives the same column extent whichever
        // block of the column was used.
        while (level.m_8055_(bottom.m_7495_()).m_60713_(Blocks.f_50130_)) {
            bottom = bottom.m_7495_();
        }

        BlockPos top = event.getPos();
        while (level.m_8055_(top.m_7494_()).m_60713_(Blocks.f_50130_)) {
            top = top.m_7494_();
        }

        int height = top.m_123342_() - bottom.m_123342_() + 1;
        BlockPos grow = top.m_7494_();
        // Example: a column from y 64 to 65 has height 2, so a block is placed at y 66, while at
        // height 3 the event is cancelled. The block is placed only when m_5776_ is false, but
        // ALLOW is set on both sides.
        if (height < MAX_HEIGHT && level.m_46859_(grow)) {
            if (!level.m_5776_()) {
                level.m_7731_(grow, Blocks.f_50130_.m_49966_(), 3);
            }
            event.setResult(Event.Result.ALLOW);
            return;
        }

        // Stack is full or blocked above: consume no bone meal.
        event.setCanceled(true);
    }
}
