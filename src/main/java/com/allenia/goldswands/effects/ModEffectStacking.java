/*
 * Lets several sources hold the same mob effect on one entity and merges them into one applied
 * instance. ACTIVE maps entity to effect to source key to a Contribution with an absolute expiry.
 * grant records or replaces a key and revoke removes one, and both then re-merge through
 * recomputeAndApply. A tick pass purges expired contributions and removed entities. Spell casts
 * nest: while the outermost cast is open, each grant key gets a per-cast suffix, so separate casts
 * stack.
 */
package com.allenia.goldswands.effects;

import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.SpellKillCredit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class ModEffectStacking {

	/**
	 * A duration of -1 is stored as this value and mapped back to -1 when merging, and the tick
	 * purge never reaches it.
	 */
	private static final long INFINITE_EXPIRY = Long.MAX_VALUE;

	/**
	 * Caps the merged amplifier, so summing many sources never exceeds 254.
	 */
	private static final int MAX_AMPLIFIER = 254;

	private record Contribution(
			int amplifier,
			long expiryGameTime,
			boolean ambient,
			boolean particles,
			boolean icon
	) {}

	private static final Map<LivingEntity, Map<MobEffect, Map<String, Contribution>>> ACTIVE =
			new WeakHashMap<>();

	/**
	 * Non-null only inside an outermost cast. castCounter makes each suffix distinct, such as
	 * cast0 and cast1.
	 */
	private static String sourceDiscriminator = null;
	private static long castCounter = 0L;
	private static int castDepth = 0;

	private ModEffectStacking() {}

	/**
	 * Only the outermost call picks a new suffix, and nested calls reuse it.
	 */
	public static void beginSpellCast() {
		if (castDepth == 0) {
			sourceDiscriminator = "cast" + (castCounter++);
		}
		castDepth++;
	}

	public static void endSpellCast() {
		castDepth--;
		// Depth is clamped at zero so an extra end call cannot go negative. The outermost end also
		// calls endCast on CursedSteelState and SpellKillCredit.
		if (castDepth <= 0) {
			castDepth = 0;
			sourceDiscriminator = null;
			CursedSteelState.endCast();
			SpellKillCredit.endCast();
		}
	}

	public static boolean inSpellCast() {
		return castDepth > 0;
	}

	/**
	 * Suspends the cast suffix so the key is used as given and later grants replace it. The
	 * finally block restores the suffix even if grant throws.
	 */
	public static void grantPersistent(LivingEntity entity, String sourceKey, MobEffectInstance desired) {
		String saved = sourceDiscriminator;
		sourceDiscriminator = null;
		try {
			grant(entity, sourceKey, desired);
		} finally {
			sourceDiscriminator = saved;
		}
	}

	public static void grant(LivingEntity entity, String sourceKey, MobEffectInstance desired) {
		if (entity.m_9236_().m_5776_()) return;

		// Inside a spell cast each cast contributes under its own key
		if (sourceDiscriminator != null) {
			sourceKey = sourceKey + "#" + sourceDiscriminator;
		}

		// Only positive durations are rescaled, so -1 and 0 pass through unchanged.
		if (CursedSteelState.isActive() && desired.m_19557_() > 0) {
			desired = new MobEffectInstance(
					desired.m_19544_(),
					CursedSteelState.scaleDuration(desired.m_19557_()),
					desired.m_19564_(),
					desired.m_19571_(),
					desired.m_19572_(),
					desired.m_19575_());
		}
		long now = entity.m_9236_().m_46467_();
		Map<MobEffect, Map<String, Contribution>> perEntity =
				ACTIVE.computeIfAbsent(entity, e -> new HashMap<>());
		Map<String, Contribution> perEffect =
				perEntity.computeIfAbsent(desired.m_19544_(), e -> new HashMap<>());

		long expiry;
		if (desired.m_19557_() == -1) {
			expiry = INFINITE_EXPIRY;
		} else {
			// For example, 100 ticks granted at game time 5000 expire at 5100.
			expiry = now + desired.m_19557_();
		}
		// put replaces any earlier contribution under the same key, so re-granting refreshes it
		// rather than adding levels.
		perEffect.put(sourceKey, new Contribution(
				desired.m_19564_(),
				expiry,
				desired.m_19571_(),
				desired.m_19572_(),
				desired.m_19575_()
		));

		recomputeAndApply(entity, desired.m_19544_(), perEffect, now);
	}

	public static void revoke(LivingEntity entity, String sourceKey, MobEffect effect) {
		Map<MobEffect, Map<String, Contribution>> perEntity = ACTIVE.get(entity);
		if (perEntity == null) return;
		Map<String, Contribution> perEffect = perEntity.get(effect);
		if (perEffect == null) return;
		if (perEffect.remove(sourceKey) == null) return;
		// When the last source is gone, the effect is removed outright instead of being
		// recomputed.
		if (perEffect.isEmpty()) {
			perEntity.remove(effect);
			if (!entity.m_9236_().m_5776_()) {
				entity.m_21195_(effect);
			}
		} else {
			recomputeAndApply(entity, effect, perEffect, entity.m_9236_().m_46467_());
		}
	}

	/**
	 * Drops every source for the effect at once, unlike revoke, which drops one key.
	 */
	public static void clearEffect(LivingEntity entity, MobEffect effect) {
		Map<MobEffect, Map<String, Contribution>> perEntity = ACTIVE.get(entity);
		if (perEntity != null) {
			perEntity.remove(effect);
		}
		if (!entity.m_9236_().m_5776_()) {
			entity.m_21195_(effect);
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		// Iterates over a copy because entries are removed during the loop.
		for (LivingEntity entity : new ArrayList<>(ACTIVE.keySet())) {
			if (entity.m_213877_()) {
				ACTIVE.remove(entity);
				continue;
			}
			long now = entity.m_9236_().m_46467_();
			Map<MobEffect, Map<String, Contribution>> perEntity = ACTIVE.get(entity);
			if (perEntity == null) continue;
			Iterator<Map.Entry<MobEffect, Map<String, Contribution>>> it = perEntity.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<MobEffect, Map<String, Contribution>> entry = it.next();
				Map<String, Contribution> sources = entry.getValue();
				// Contributions expiring at or before now are purged. An emptied effect only
				// leaves the map, without a call to m_21195_.
				boolean anyExpired = sources.values().removeIf(c -> c.expiryGameTime() <= now);
				if (sources.isEmpty()) {
					it.remove();
					continue;
				}
				if (anyExpired) {
					recomputeAndApply(entity, entry.getKey(), sources, now);
				}
			}
		}
	}

	private static void recomputeAndApply(LivingEntity entity,
	                                      MobEffect effect,
	                                      Map<String, Contribution> sources,
	                                      long now) {
		if (sources.isEmpty()) return;
		if (entity.m_9236_().m_5776_()) return;

		// Levels of all sources add up; the longest remaining duration wins
		int totalLevels = 0;
		long maxExpiry = Long.MIN_VALUE;
		// ambient holds only if every source is ambient, while particles and icon turn on if any
		// source wants them.
		boolean ambient = true;
		boolean particles = false;
		boolean icon = false;
		for (Contribution c : sources.values()) {
			totalLevels += (c.amplifier() + 1);
			maxExpiry = Math.max(maxExpiry, c.expiryGameTime());
			if (!c.ambient()) ambient = false;
			if (c.particles()) particles = true;
			if (c.icon()) icon = true;
		}
		// For example, amplifiers 0 and 2 are levels 1 and 3, which sum to 4 and give
		// combinedAmplifier 3.
		int combinedAmplifier = Math.min(totalLevels - 1, MAX_AMPLIFIER);
		boolean infinite = (maxExpiry == INFINITE_EXPIRY);
		// Remaining ticks are clamped to [1, Integer.MAX_VALUE]; for example, expiry 5100 at now
		// 5040 gives 60.
		int durationTicks = infinite
				? -1
				: (int) Math.max(1L, Math.min((long) Integer.MAX_VALUE, maxExpiry - now));

		MobEffectInstance current = entity.m_21124_(effect);
		// A live instance with the same amplifier and infinity, and at most one tick shorter, is
		// left untouched.
		boolean needsReapply = current == null
				|| current.m_19564_() != combinedAmplifier
				|| current.m_267577_() != infinite
				|| (!infinite && durationTicks > (current.m_19557_() + 1));

		if (!needsReapply) return;
		// A weaker or shorter effect cannot replace a stronger one, so remove it first
		boolean downgrade = current != null && (
				combinedAmplifier < current.m_19564_()
						|| (current.m_267577_() && !infinite)
		);
		// Covers a lower amplifier, or a change from infinite to finite. The same amplifier with a
		// longer duration is applied directly.
		if (downgrade) {
			entity.m_21195_(effect);
		}

		entity.m_7292_(new MobEffectInstance(
				effect, durationTicks, combinedAmplifier, ambient, particles, icon));
	}
}
