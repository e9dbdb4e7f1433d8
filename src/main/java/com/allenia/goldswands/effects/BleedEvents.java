/*
 * Handles weapon bleeding and a critical-hit bonus against bleeding targets. onCriticalHit stores
 * one record per player UUID in PENDING_CRITS when a critical hit lands on a target that already
 * has BLEED. onHurt consumes that record and boosts damage when the target id and tick both match.
 * onHurt also rolls a chance, chosen by the held item, to grant a 100-tick BLEED through
 * ModEffectStacking under one shared source key. Logging out discards the player's record.
 */
package com.allenia.goldswands.effects;

import com.allenia.goldswands.items.HolidayWeaponItem;
import com.allenia.goldswands.items.SoulSlicerItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class BleedEvents {

	/**
	 * Applied only when a pending crit matches the target and tick; for example, 8.0 damage
	 * becomes 12.0.
	 */
	public static final float CRIT_MULTIPLIER = 1.5F;
	/**
	 * The sword and axe chances are 1% and 3%. A HolidayWeaponItem with a positive bleedChance
	 * overrides both.
	 */
	public static final float SWORD_CHANCE = 0.01F;
	public static final float AXE_CHANCE = 0.03F;
	/**
	 * Goes through ModEffectStacking.grant, which may rescale it while CursedSteelState is active.
	 */
	public static final int WEAPON_BLEED_TICKS = 100;
	/**
	 * Holds at most one record per player. A new crit overwrites it, and it is removed on a
	 * non-crit, when onHurt reaches its crit check, or on logout.
	 */
	private static final Map<UUID, PendingCrit> PENDING_CRITS =
			new HashMap<>();

	/**
	 * Outside a spell cast every weapon proc uses this one key, so a repeat proc replaces the
	 * earlier contribution instead of adding levels.
	 */
	private static final String WEAPON_BLEED_SOURCE = "weapon_bleed";

	private BleedEvents() {}

	private record PendingCrit(int targetId, long tick) {
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onCriticalHit(CriticalHitEvent event) {
		Player player = event.getEntity();
		if (player.m_9236_().f_46443_) return;
		// A hit counts as critical if a listener forced ALLOW, or left DEFAULT on a vanilla
		// critical. LOWEST priority lets the other listeners settle the result first.
		boolean isCrit = event.getResult() == Event.Result.ALLOW
				|| (event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical());
		if (!isCrit) {
			PENDING_CRITS.remove(player.m_20148_());
			return;
		}
		Entity target = event.getTarget();
		if (target instanceof LivingEntity le && isBleeding(le)) {
			// Remembered so the matching hurt event on this tick gets the crit bonus
			PENDING_CRITS.put(player.m_20148_(),
					new PendingCrit(le.m_19879_(), player.m_9236_().m_46467_()));
		} else {
			// Clearing the record here stops an earlier crit from boosting a later hit on a
			// different target.
			PENDING_CRITS.remove(player.m_20148_());
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onHurt(LivingHurtEvent event) {
		LivingEntity target = event.getEntity();
		if (target.m_9236_().m_5776_()) return;
		DamageSource src = event.getSource();

		Entity actual = src.m_7640_();
		if (!(actual instanceof LivingEntity attacker)) return;
		// The direct entity and the m_7639_ entity must be the same living attacker, and the
		// damage must be one of the two listed types.
		if (src.m_7639_() != attacker) return;
		if (!src.m_276093_(DamageTypes.f_268464_) && !src.m_276093_(DamageTypes.f_268566_)) return;

		// Sources in tag f_268524_ get neither the bonus nor the roll.
		if (src.m_269533_(DamageTypeTags.f_268524_)) return;

		if (attacker instanceof Player p) {
			// remove consumes the record even when it does not match, so one crit can boost at
			// most one hurt event.
			PendingCrit pending = PENDING_CRITS.remove(p.m_20148_());
			if (pending != null
					&& pending.targetId() == target.m_19879_()
					&& pending.tick() == p.m_9236_().m_46467_()) {
				event.setAmount(event.getAmount() * CRIT_MULTIPLIER);
			}
		}

		MobEffectInstance existing = target.m_21124_(ModEffects.BLEED.get());
		// If the current bleed reports m_267577_, the weapon key is revoked and no roll happens.
		// revoke does nothing if that key was never granted.
		if (existing != null && existing.m_267577_()) {
			ModEffectStacking.revoke(target, WEAPON_BLEED_SOURCE, ModEffects.BLEED.get());
			return;
		}

		Item heldItem = attacker.m_21205_().m_41720_();
		if (heldItem instanceof SoulSlicerItem) return;

		float chance;
		if (heldItem instanceof HolidayWeaponItem hw && hw.bleedChance() > 0.0F) {
			chance = hw.bleedChance();
		} else if (heldItem instanceof AxeItem) {
			chance = AXE_CHANCE;
		} else if (heldItem instanceof SwordItem) {
			chance = SWORD_CHANCE;
		} else {
			return;
		}
		if (chance <= 0.0F) return;
		// The attack proceeds only when m_188501_ returns a value below chance. For an axe, only
		// draws under 0.03 bleed.
		if (attacker.m_217043_().m_188501_() >= chance) return;

		// Re-granting under the same key restarts the 100-tick contribution at amplifier 0.
		ModEffectStacking.grant(target, WEAPON_BLEED_SOURCE,
				new MobEffectInstance(ModEffects.BLEED.get(), WEAPON_BLEED_TICKS, 0));
	}

	private static boolean isBleeding(LivingEntity e) {
		return e.m_21023_(ModEffects.BLEED.get());
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		PENDING_CRITS.remove(event.getEntity().m_20148_());
	}
}
