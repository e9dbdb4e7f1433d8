/*
 * A tongue whip gated by WandCooldown. The cast is recorded on both sides before anything else. On
 * the server, lookedAt picks the nearest living entity on the 15-block look ray, and a tongue line
 * and sound are played. If the damage lands, the target is pulled toward the player and a
 * FrogTongueRegen stack is added. Every server-side use costs one durability point, whether or not
 * anything is hit, and the tooltip shows the description and the cooldown.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.FrogTongueFx;
import com.allenia.goldswands.spells.FrogTongueRegen;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Lashes a tongue along the look ray: light damage to the first living entity
 *  hit, a pull towards the player, and one tongue regeneration stack. */
public class FrogWhipItem extends Item {
	public static final int COOLDOWN_TICKS = 30;
	private static final float DAMAGE = 2.0F;
	private static final double RANGE = 15.0;
	private static final double PULL_SPEED = 1.3;

	public FrogWhipItem() {
		super(new Properties().m_41503_(250));
	}

	@Override
	@SuppressWarnings("null")
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		long now = level.m_46467_();
		if (!WandCooldown.isReady(stack, player, now, COOLDOWN_TICKS)) {
			return InteractionResultHolder.m_19100_(stack);
		}
		// The cast is recorded before any targeting, so a miss still spends the 30-tick cooldown.
		WandCooldown.recordCast(stack, player, now);

		if (level instanceof ServerLevel serverLevel) {
			LivingEntity target = lookedAt(player, serverLevel);
			Vec3 mouth = player.m_146892_().m_82520_(0.0, -0.2, 0.0);
			// The tongue ends at the target's mid-height when there is one, otherwise at the
			// full-range point on the look ray.
			Vec3 end = target != null
					? target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
					: player.m_146892_().m_82549_(player.m_20154_().m_82490_(RANGE));
			FrogTongueFx.line(serverLevel, mouth, end, FrogTongueFx.TONGUE);
			serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_215697_, SoundSource.PLAYERS, 1.0F, 1.0F);
			// The pull and the regen stack apply only when m_6469_ reports that the damage was
			// accepted.
			if (target != null && target.m_6469_(player.m_269291_().m_269075_(player), DAMAGE)) {
				Vec3 pull = player.m_20182_().m_82546_(target.m_20182_());
				// This skips a target sitting at the player's position so a zero vector is never
				// normalized. The velocity is replaced outright, with a fixed vertical speed of
				// 0.35.
				if (pull.m_82556_() > 1.0E-4) {
					Vec3 dir = pull.m_82541_();
					target.m_20334_(dir.f_82479_ * PULL_SPEED, 0.35, dir.f_82481_ * PULL_SPEED);
					target.f_19864_ = true;
				}
				FrogTongueRegen.addStack(player);
			}
			// Durability is spent on every server-side cast, including misses.
			stack.m_41622_(1, player, owner -> owner.m_21190_(hand));
		}
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}

	@Nullable
	private static LivingEntity lookedAt(Player player, ServerLevel level) {
		Vec3 eye = player.m_146892_();
		Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(RANGE));
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		// A broad box around the ray, grown by 1, limits the candidates. m_6249_ leaves out the
		// player, and the predicate removes dead entities and armor stands. Each remaining box,
		// grown by 0.3, is then clipped against the ray, and the smallest squared eye distance
		// wins. The result is null when nothing is hit.
		for (Entity entity : level.m_6249_(player,
				new AABB(eye, end).m_82400_(1.0),
				e -> e instanceof LivingEntity living && living.m_6084_()
						&& !(living instanceof ArmorStand))) {
			Optional<Vec3> hit = entity.m_20191_().m_82400_(0.3).m_82371_(eye, end);
			if (hit.isEmpty()) continue;
			double d = eye.m_82557_(hit.get());
			if (d < bestDistance) {
				bestDistance = d;
				best = (LivingEntity) entity;
			}
		}
		return best;
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		// The cooldown line is built from the same COOLDOWN_TICKS that gates use, so it stays in
		// step with the actual cooldown.
		tooltip.add(Component.m_237115_("item.goldswands.frog_whip.description")
				.m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown",
				TooltipUtil.formatCooldown(COOLDOWN_TICKS)).m_130940_(ChatFormatting.LIGHT_PURPLE));
	}
}
