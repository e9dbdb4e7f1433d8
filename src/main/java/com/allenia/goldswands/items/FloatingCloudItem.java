/*
 * Places a FloatingCloudEntity where the player is looking. It uses the hit point of a block ray
 * that includes fluids, or else a point 2.5 blocks ahead of the eyes and lowered by 0.5. Nothing
 * is consumed if the entity cannot be created or its box collides. On the server the cloud is
 * added, a game event fires, and one item is used up unless the player is in creative mode.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.FloatingCloudEntity;
import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FloatingCloudItem extends Item {
	public FloatingCloudItem() {
		super(new Properties().m_41487_(1));
	}

	@Override
	@SuppressWarnings("null")
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.ANY);
		Vec3 at = hit.m_6662_() == HitResult.Type.BLOCK
				? hit.m_82450_()
				: player.m_146892_().m_82549_(player.m_20154_().m_82490_(2.5)).m_82492_(0.0, 0.5, 0.0);

		FloatingCloudEntity cloud = (FloatingCloudEntity) ((EntityType<?>) ModEntities.FLOATING_CLOUD.get()).m_20615_(level);
		if (cloud == null) return InteractionResultHolder.m_19100_(stack);
		cloud.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0.0F);
		// The collision test reads the box after m_7678_ has moved the cloud, so the position has
		// to be set first.
		if (!level.m_45756_(cloud, cloud.m_20191_())) return InteractionResultHolder.m_19100_(stack);

		if (!level.f_46443_) {
			level.m_7967_(cloud);
			level.m_220400_(player, GameEvent.f_157810_, at);
			if (!player.m_150110_().f_35937_) stack.m_41774_(1);
		}
		// Both sides return success, and the second argument is the client-side check.
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}
}
