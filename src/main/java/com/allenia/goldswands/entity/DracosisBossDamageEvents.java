/*
 * Server-side Forge event hooks keyed on a DracosisBossEntity being the source entity of a hit. At
 * HIGHEST priority onHurt triples his damage before anything else reports it. At LOWEST priority
 * his attacks are reported to his brain, including cancelled ones with a reason and shield blocks,
 * along with the amounts he deals before and after reductions. Damage his allies deal to the other
 * side goes to DracosisLearning. Every death, of any entity, is passed to
 * DracosisBossEntity.forgetLevelledTarget.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.spells.MagmaKingEvents;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Damage hooks for Dracosis: triples the damage he deals and reports his
 * attacks, their outcome and his allies' hits to his brain, server side only.
 * Lineup dummies are ignored.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosisBossDamageEvents {

	private DracosisBossDamageEvents() {
	}

	// ======================================================================
	// Damage modifier
	// ======================================================================

	/** Triples every hit Dracosis lands, except while he is detonating. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onHurt(LivingHurtEvent event) {
		// Applies to any hit whose source entity is a DracosisBossEntity; this handler does not
		// check isLineupDummy.
		if (!(event.getSource().m_7639_() instanceof DracosisBossEntity dracosis)) {
			return;
		}
		if (dracosis.isDetonatingNow()) {
			return;
		}
		// HIGHEST priority runs before the LOWEST listeners below, so onDamage sees the tripled
		// amount: a 4-damage hit is reported as 12.
		event.setAmount(event.getAmount() * 3.0F);
	}

	// ======================================================================
	// Brain reporting
	// ======================================================================

	/**
	 * Reports every attack Dracosis makes; when it was cancelled, the reason is
	 * the Magma King ward, invulnerability frames or other immunity.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	public static void onAttack(LivingAttackEvent event) {
		// receiveCanceled combined with LOWEST lets this see whether the attack ended up cancelled
		// after every other listener had run.
		if (event.getEntity().m_9236_().m_5776_()) {
			return;
		}
		if (!(event.getSource().m_7639_() instanceof DracosisBossEntity dracosis)
				|| dracosis.isLineupDummy()) {
			return;
		}
		String reason = null;
		if (event.isCanceled()) {
			LivingEntity v = event.getEntity();
			// Order matters: a warded player is reported as WARD even during invulnerability
			// frames; otherwise f_19802_ above 10 gives IFRAMES, and anything else gives IMMUNE.
			reason = v instanceof Player p && MagmaKingEvents.isActive(p) ? "WARD"
					: v.f_19802_ > 10 ? "IFRAMES" : "IMMUNE";
		}
		// An uncancelled attack reaches the brain with a null reason.
		dracosis.brain().onAttackReached(event.getEntity(), event.getSource(), reason);
	}

	/** Reports Dracosis's attacks that were blocked by a shield. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onShieldBlock(ShieldBlockEvent event) {
		// A cancelled block is skipped, since the shield did not stop that hit.
		if (event.getEntity().m_9236_().m_5776_() || event.isCanceled()) {
			return;
		}
		if (event.getDamageSource().m_7639_() instanceof DracosisBossEntity dracosis
				&& !dracosis.isLineupDummy()) {
			dracosis.brain().onAttackReached(event.getEntity(), event.getDamageSource(), "SHIELD");
		}
	}

	/** Reports damage an ally deals to an entity not on its side. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onAllyHit(LivingHurtEvent event) {
		if (event.getEntity().m_9236_().m_5776_()) {
			return;
		}
		Entity src = event.getSource().m_7639_();
		if (src != null && DracosisAllies.isAlly(src) && !DracosisAllies.sameSide(src, event.getEntity())) {
			// The amount is read at LOWEST, after other hurt listeners have changed it.
			DracosisLearning.onAllyDamage(src, event.getEntity(), event.getAmount());
		}
	}

	/** Reports the positive damage Dracosis deals. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDamage(LivingHurtEvent event) {
		if (event.getEntity().m_9236_().m_5776_()) {
			return;
		}
		if (event.getSource().m_7639_() instanceof DracosisBossEntity dracosis
				&& !dracosis.isLineupDummy() && event.getAmount() > 0) {
			dracosis.brain().onDealt(event.getEntity(), event.getAmount(), event.getSource());
		}
	}

	/** Reports the final damage Dracosis's hits do to their victim. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDamaged(LivingDamageEvent event) {
		if (event.getEntity().m_9236_().m_5776_()) {
			return;
		}
		if (event.getSource().m_7639_() instanceof DracosisBossEntity dracosis
				&& !dracosis.isLineupDummy()) {
			// LivingDamageEvent carries the amount after armour and absorption, so it can be lower
			// than what onDamage reported for the same hit.
			dracosis.brain().onDamaged(event.getEntity(), event.getAmount());
		}
	}

	/** Forgets a dead entity as a levelled target. */
	@SubscribeEvent
	public static void onTargetDeath(LivingDeathEvent event) {
		if (!event.isCanceled() && !event.getEntity().m_9236_().m_5776_()) {
			// This runs on every non-cancelled server-side death, not only for entities Dracosis
			// has targeted.
			DracosisBossEntity.forgetLevelledTarget(event.getEntity().m_20148_());
		}
	}
}
