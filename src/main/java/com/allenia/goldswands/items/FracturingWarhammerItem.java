/*
 * A warhammer that applies Frostbite for 60 ticks on server-side melee hits. The nested Events
 * subscriber doubles crit damage for this item and turns a hit after a fall into a smash. A smash
 * adds IronbarkMaceItem.smashBonus, halts the fall, knocks back nearby mobs, and plays particles
 * and sounds. The hurt handler runs at HIGHEST priority, so lower-priority listeners see the
 * raised amount.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.dragons.Frostbite;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Warhammer whose landed smashes knock back mobs within 3.5 blocks of the
 *  target, twice as hard after a fall of more than 5 blocks. Melee hits apply
 *  Frostbite for 3.0s. */
public class FracturingWarhammerItem extends HolidayWeaponItem {
	private static final int FROSTBITE_TICKS = 60;

	public FracturingWarhammerItem() {
		super(16, 0.5F, 0.0F);
	}

	@Override
	public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		if (!target.m_9236_().m_5776_()) Frostbite.apply(target, FROSTBITE_TICKS);
		return super.m_7579_(stack, target, attacker);
	}

	@Mod.EventBusSubscriber(modid = "goldswands")
	public static final class Events {
		private Events() {}

		/** Fixed 2x crit damage modifier. */
		@SubscribeEvent
		public static void onCrit(CriticalHitEvent event) {
			if (!(event.getEntity().m_21205_().m_41720_() instanceof FracturingWarhammerItem)) return;
			// ALLOW forces a crit, DEFAULT defers to the vanilla crit check, and any other result
			// leaves the modifier untouched.
			boolean crit = event.getResult() == Event.Result.ALLOW
					|| (event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical());
			if (crit) event.setDamageModifier(2.0F);
		}

		@SubscribeEvent(priority = EventPriority.HIGHEST)
		public static void onHurt(LivingHurtEvent event) {
			if (!(event.getSource().m_7640_() instanceof ServerPlayer player)) return;
			// The player must be both the direct and the causing entity of the damage.
			if (event.getSource().m_7639_() != player) return;
			if (!(player.m_21205_().m_41720_() instanceof FracturingWarhammerItem)) return;
			float fall = player.f_19789_;
			// Only smashes after falling more than a short step, and not while fall-flying.
			if (fall <= 1.5F || player.m_21255_()) return;

			LivingEntity target = event.getEntity();
			ServerLevel level = player.m_284548_();
			// The bonus is computed from the fall distance before the next lines reset it, so this
			// order matters.
			event.setAmount(event.getAmount() + IronbarkMaceItem.smashBonus(fall));

			player.m_183634_(); // landing impact zeroes fall distance
			// Vertical speed is replaced with 0.01 to stop the descent, and the marker sends the
			// new velocity to the client.
			player.m_20334_(player.m_20184_().f_82479_, 0.01, player.m_20184_().f_82481_);
			player.f_19864_ = true;

			double power = fall > 5.0F ? 2.0 : 1.0;

			// The query box is grown by 3.5, and the distance check below trims its corners. The
			// player, the target, dead entities and animals tamed by the player are excluded.
			for (LivingEntity e : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(3.5),
					other -> other != player && other != target && other.m_6084_()
							&& !(other instanceof TamableAnimal tamed && tamed.m_21830_(player)))) {
				double dist = e.m_20270_(target);
				if (dist > 3.5) continue;
				Vec3 away = e.m_20182_().m_82546_(target.m_20182_()).m_82542_(1.0, 0.0, 1.0);
				// An entity at the target's exact horizontal position is pushed along +x instead
				// of along a zero vector.
				if (away.m_82556_() < 1.0E-4) away = new Vec3(1.0, 0.0, 0.0);
				// For example, at distance 1.5 with power 1 and no knockback resistance, k is 2.0
				// * 0.7 = 1.4 horizontally and 0.49 upward. A resistance of 1 cancels the push.
				double k = (3.5 - dist) * 0.7 * power * (1.0 - e.m_21133_(Attributes.f_22278_));
				e.m_5997_(away.m_82541_().f_82479_ * k, 0.35 * k, away.m_82541_().f_82481_ * k);
				e.f_19864_ = true;
			}

			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
					target.m_20185_(), target.m_20186_(), target.m_20189_(),
					60, 1.2, 0.1, 1.2, 0.2);
			level.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS,
					1.0F, fall > 5.0F ? 0.5F : 0.8F);
			level.m_5594_(null, target.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0F, 0.6F);
		}
	}
}
