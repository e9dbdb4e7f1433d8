/*
 * Responds to axe tool actions on blocks. Scraping swaps the block for the one
 * ModCopperBlocks.previousStage returns, and waxing off swaps it for the one unwaxed returns, each
 * built through m_152465_ from the current state. When a lookup finds nothing, the final state is
 * left as it was.
 */
package com.allenia.goldswands.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class CopperToolEvents {
    private CopperToolEvents() {
    }

    @SubscribeEvent
    public static void onToolModifyBlock(BlockEvent.BlockToolModificationEvent event) {
        BlockState state = event.getState();
        Block block = state.m_60734_();
        // Only AXE_SCRAPE and AXE_WAX_OFF are handled, and any other tool action passes through
        // without a change.
        if (event.getToolAction() == ToolActions.AXE_SCRAPE) {
            ModCopperBlocks.previousStage(block).ifPresent(previous ->
                    event.setFinalState(previous.m_152465_(state)));
        } else if (event.getToolAction() == ToolActions.AXE_WAX_OFF) {
            ModCopperBlocks.unwaxed(block).ifPresent(unwaxed ->
                    event.setFinalState(unwaxed.m_152465_(state)));
        }
    }
}
