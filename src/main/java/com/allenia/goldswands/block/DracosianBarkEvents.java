/*
 * Listens for block tool modifications and, when an axe strips a Dracosian log or wood block in a
 * server level, drops one Dracosian Bark at that position and awards the player an advancement
 * criterion. Each guard returns early, so bark drops only for a non-simulated strip with a
 * non-null final state.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Stripping Dracosian logs/wood with an axe yields Dracosian Bark and
// awards "Plain Outside, Evil Inside".
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosianBarkEvents {
	private DracosianBarkEvents() {
	}

	@SubscribeEvent
	public static void onToolModifyBlock(BlockEvent.BlockToolModificationEvent event) {
		// Simulated events only query the outcome; dropping bark here would create items without
		// any block changing.
		if (event.isSimulated()) {
			return;
		}
		if (event.getToolAction() != ToolActions.AXE_STRIP) {
			return;
		}
		BlockState state = event.getState();
		if (!state.m_60713_(ModBlocks.DRACOSIAN_LOG.get()) && !state.m_60713_(ModBlocks.DRACOSIAN_WOOD.get())) {
			return;
		}
		// A null final state means no modification takes place, so nothing is dropped.
		if (event.getFinalState() == null) {
			return;
		}
		// Item drops and awards need the server level; client-side events stop here.
		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		BlockPos pos = event.getPos();
		Block.m_49840_(level, pos, new ItemStack(ModItems.DRACOSIAN_BARK.get()));
		// Bark drops even without a player; only the award needs one.
		if (event.getPlayer() != null) {
			ModAdvancements.award(event.getPlayer(), "plain_outside_evil_inside",
					"stripped_dracosian_log");
		}
	}
}
