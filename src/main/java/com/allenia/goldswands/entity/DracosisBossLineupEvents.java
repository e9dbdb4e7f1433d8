/*
 * Lets a player drive lineup dummies with buttons: a right-click on an unpowered button is matched
 * against the button positions of every lineup-dummy DracosisBossEntity within 32 blocks. The
 * button's index in a dummy's list picks the animation it plays, and the animation's name is shown
 * in the player's action bar.
 */
package com.allenia.goldswands.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lineup room input: pressing an unpowered button assigned to a nearby lineup
 * dummy plays that button's animation on it and names it in the action bar.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosisBossLineupEvents {

	private static final double SEARCH_RADIUS = 32.0D;

	private DracosisBossLineupEvents() {
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		// RightClickBlock fires once per hand, so keeping only the main hand stops one click from
		// playing two animations.
		if (event.getLevel().m_5776_() || event.getHand() != InteractionHand.MAIN_HAND) {
			return;
		}
		BlockPos pos = event.getPos();
		BlockState state = event.getLevel().m_8055_(pos);
		// A button that is already pressed is skipped, so clicking it again while it is still down
		// does nothing.
		if (!(state.m_60734_() instanceof ButtonBlock) || state.m_61143_(ButtonBlock.f_51045_)) {
			return;
		}
		for (DracosisBossEntity king : event.getLevel().m_6443_(DracosisBossEntity.class,
				event.getEntity().m_20191_().m_82400_(SEARCH_RADIUS), DracosisBossEntity::isLineupDummy)) {
			int index = king.getLineupButtons().indexOf(pos);
			if (index < 0) {
				continue;
			}
			List<String> names = DracosisBossEntity.animationNames();
			// An index past the end of the name list is ignored; with four names, a button at
			// index 5 does nothing.
			if (index >= names.size()) {
				continue;
			}
			king.requestAnimation(index);
			// The true flag sends the text to the action bar; a dummy in its peaceful pose gets a
			// note that the animation follows the pose.
			event.getEntity().m_5661_(Component.m_237113_(king.isPeacefulPose()
					? names.get(index) + " (after Peaceful ends)" : names.get(index)), true);
		}
	}
}
