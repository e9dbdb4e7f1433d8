/*
 * Handles the summoning scroll on the server, from binding a mob to each later use.
 * attemptContract rolls the SummoningTier chance and, on success, seals the mob into a new bound
 * scroll. After that, toggleSummon switches between summon and recall on each use. Summon rebuilds
 * the creature from the scroll's stored type and data, credits the rest it earned since storedAt,
 * places and marks it, and points SummonRegistry at it. Recall writes the live state back,
 * restarts the rest clock and clears that registry record. The scroll's contract fields and the
 * registry entry keyed by contract id are the shared state, and each path resets what the other
 * set.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.AllyOwnerHurtByTargetGoal;
import com.allenia.goldswands.entity.AllyOwnerHurtTargetGoal;
import com.allenia.goldswands.entity.SpawnSpots;

import java.util.ArrayList;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Summoning-scroll behaviour: the right-click contract roll, the summon /
 * recall toggle, and rebuilding + placing a contracted mob. Player contracts are
 * handed to {@link PlayerContracts}.
 */
public final class SummoningScrollLogic {

	/**
	 * While a contracted creature rests in the scroll it recovers one point of
	 * health per this many ticks.
	 */
	private static final int STORED_HEAL_TICKS_PER_HP = 25;

	private SummoningScrollLogic() {}

	/**
	 * The scroll contract routine: attempts to bind a living mob to the scroll.
	 * The roll is {@link SummoningTier#contractChance} (tamed / befriended always
	 * binds); the scroll is consumed either way — a refused contract crumbles.
	 * On success the mob vanishes (it is sealed into a new contracted scroll).
	 */
	public static void attemptContract(ServerLevel level, Player player, ItemStack scroll,
									   LivingEntity target, InteractionHand hand) {
		// The tier chance already accounts for max health. For example, a 20-health HOSTILE mob
		// gets 0.6 × 60 / 80 = 0.45, while a tamed one gets exactly 1.0.
		double chance = SummoningTier.contractChance(target);
		boolean contracted = player.m_217043_().m_188500_() < chance;

		if (!contracted) {
			// The scroll crumbles.
			scroll.m_41774_(1);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 0.8F);
			player.m_5661_(Component.m_237113_("The contract was refused — the scroll crumbles.")
					.m_130940_(ChatFormatting.RED), true);
			return;
		}

		// Hand the player a fresh contracted scroll bound to this mob, consume the
		// unused blank, and seal the mob into the scroll.
		ItemStack contracted_scroll = new ItemStack(scroll.m_41720_(), 1);
		// The new scroll records the player's UUID as owner and is stamped with the current game
		// time, so the first summon credits all the rest since sealing.
		SummoningContract.bind(contracted_scroll, target, player.m_20148_());
		SummoningContract.setStoredAt(contracted_scroll, level.m_46467_());
		scroll.m_41774_(1);
		// If the inventory has no room, the bound scroll is dropped at the player rather than
		// lost.
		if (!player.m_150109_().m_36054_(contracted_scroll)) player.m_36176_(contracted_scroll, false);
		// Release any villager points of interest before the creature is sealed.
		releaseVillagerPois(target);
		// The mob is removed only after bind has been handed the live entity, so the scroll
		// captured it first.
		target.m_146870_();
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 1.2F);
		ModAdvancements.award(player, "signed_in_blood", "done");
		player.m_5661_(Component.m_237113_("Contract sealed with ").m_130940_(ChatFormatting.GREEN)
				.m_7220_(SummoningContract.getContractedName(contracted_scroll).m_6881_()
						.m_130940_(ChatFormatting.AQUA)), true);
	}

	/**
	 * The scroll's right-click routine: summon the contracted creature if it is away,
	 * or recall it if it is present. Player contracts are handled by
	 * {@link PlayerContracts}. Summoning is refused while the contract's cooldown runs.
	 */
	public static void toggleSummon(ServerLevel level, Player player, ItemStack scroll) {
		// Player contracts take their own path and never reach the mob summon and recall logic
		// below.
		if (PlayerContracts.isPlayerContract(scroll)) {
			PlayerContracts.toggle(level, player, scroll);
			return;
		}
		// A pending death is settled first. If that handled this use, or left the stack empty,
		// nothing else happens on this click.
		if (SummoningScrollEvents.settlePendingDeath(player, scroll) || scroll.m_41619_()) return;

		// A non-null result means the contracted creature is live in the world, so this use
		// recalls it; otherwise it is summoned.
		LivingEntity existing = SummonedMobUtil.resolveSummon(level, scroll);
		if (existing != null) {
			recall(level, player, scroll, existing);
		} else {
			summon(level, player, scroll);
		}
	}

	/**
	 * The snapshot must be taken before the mob is removed, so the health and effects stored are
	 * those at the moment of recall.
	 */
	private static void recall(ServerLevel level, Player player, ItemStack scroll, LivingEntity summon) {
		// Capture the live mob's state before it folds back into the scroll.
		SummoningContract.updateSnapshot(scroll, summon);
		SummoningContract.setSummonedUuid(scroll, null);
		// Start the resting recovery clock when the mob enters the scroll.
		SummoningContract.setStoredAt(scroll, level.m_46467_());
		// It is no longer active in the world — clear this contract's registry record.
		UUID recalledContract = SummoningContract.getContractId(scroll);
		if (recalledContract != null) SummonRegistry.get(level.m_7654_()).clearActive(recalledContract);
		// Back in the scroll the mob holds no points of interest.
		releaseVillagerPois(summon);
		summon.m_146870_();
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 0.8F, 1.4F);
		player.m_5661_(SummoningContract.getContractedName(scroll).m_6881_()
				.m_7220_(Component.m_237113_(" returns to the scroll.").m_130940_(ChatFormatting.GRAY)), true);
	}

	/**
	 * Order matters here. The cooldown check, rebuild, rest credit, placement, marking and goals
	 * all happen before the entity is added to the level, and the scroll records the new UUID only
	 * after the spawn succeeds.
	 */
	private static void summon(ServerLevel level, Player player, ItemStack scroll) {
		long now = level.m_46467_();
		long cooldownEnd = SummoningContract.getCooldownEnd(scroll);
		// For example, 45 ticks left shows as 2s, because the integer division by 20 ticks per
		// second rounds down. Anything under 20 ticks shows as 0s.
		if (now < cooldownEnd) {
			long remaining = (cooldownEnd - now) / 20L;
			player.m_5661_(Component.m_237113_("Still recovering — " + remaining + "s")
					.m_130940_(ChatFormatting.YELLOW), true);
			return;
		}

		LivingEntity mob = buildFromSnapshot(level, scroll);
		if (mob == null) {
			player.m_5661_(Component.m_237113_("The contract is unreadable.")
					.m_130940_(ChatFormatting.RED), true);
			return;
		}
		// Apply recovery earned while the creature rested in the scroll.
		long storedAt = SummoningContract.getStoredAt(scroll);
		// A storedAt of 0 or less counts as unset, and a clock that has not moved forward gives no
		// credit.
		if (storedAt > 0 && now > storedAt) applyStoredRecovery(mob, now - storedAt);
		// The value is cleared even when no credit was applied, so the same rest cannot be
		// credited on a later summon.
		SummoningContract.clearStoredAt(scroll);

		// Reuse this scroll's contract id, or make a fresh one.
		UUID contractId = SummoningContract.getContractId(scroll);
		// A scroll without a contract id gets a throwaway id used only to mark the mob; the
		// registry steps below skip it because tracked is false.
		if (contractId == null) contractId = UUID.randomUUID();

		// The preferred spot is two blocks ahead of the player at foot level. SpawnSpots adjusts
		// it for this mob and is also given the player's own position.
		Vec3 spot = SpawnSpots.clearSpot(level, mob, findSummonSpot(player), player.m_20182_());
		mob.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0.0F);
		// The mob is marked with owner, contract id and summon time before spawning, so it is
		// already tagged as a contracted summon when it enters the level.
		SummonedMobUtil.mark(mob, player.m_20148_(), contractId, now);
		// A saved entity can carry 0 health; a summon always arrives with full health
		// in that case. A wounded summon keeps its health.
		if (mob.m_21223_() <= 0.0F) mob.m_21153_(mob.m_21233_());
		// Combat-capable summons get goals to defend their owner.
		if (mob instanceof Mob realMob) {
			// applyContractGoals skips mobs that cannot fight or that already carry the goals, so
			// calling it here every time is harmless.
			applyContractGoals(realMob);
			// Keep the summon from despawning.
			realMob.m_21530_();
		}

		// If the world refuses the spawn, re-point the registry back to the previous
		// instance so a blocked spawn can't orphan the record.
		boolean tracked = SummoningContract.getContractId(scroll) != null;
		SummonRegistry registry = SummonRegistry.get(level.m_7654_());
		UUID previousRecord = tracked ? registry.activeFor(contractId) : null;
		// The registry is pointed at the new mob before the spawn attempt, and only for scrolls
		// that already had a contract id.
		if (tracked) registry.setActive(contractId, mob.m_20148_());
		// On refusal the scroll's summoned UUID is never set, so the next use tries to summon
		// again rather than recall.
		if (!level.m_7967_(mob)) {
			if (previousRecord != null) registry.setActive(contractId, previousRecord);
			else if (tracked) registry.clearActive(contractId);
			player.m_5661_(Component.m_237113_("The summon was blocked from appearing.")
					.m_130940_(ChatFormatting.RED), true);
			return;
		}
		// The summoned UUID is recorded only once the spawn succeeded, which ties the scroll to
		// this exact entity.
		SummoningContract.setSummonedUuid(scroll, mob.m_20148_());
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_12049_, SoundSource.PLAYERS, 0.9F, 1.1F);
	}

	/**
	 * Rebuilds the live summon from the scroll's stored creature: the stored entity type
	 * is re-created and its saved state re-applied. Returns null when the scroll holds
	 * no usable snapshot.
	 */
	@Nullable
	private static LivingEntity buildFromSnapshot(ServerLevel level, ItemStack scroll) {
		EntityType<?> type = SummoningContract.getEntityType(scroll);
		CompoundTag data = SummoningContract.getEntityData(scroll);
		// Both the type and the saved data are needed; if either is missing, the caller reports
		// the contract as unreadable.
		if (type == null || data == null) return null;
		Entity created = type.m_20615_(level);
		if (created instanceof LivingEntity living) {
			living.m_20258_(data.m_6426_());
			return living;
		}
		// A type that creates a non-living entity is discarded at once so it never lingers, and
		// null is returned.
		if (created != null) created.m_146870_();
		return null;
	}

	/**
	 * Credits a contracted creature with the recovery it earned while resting in its
	 * scroll: one point per {@link #STORED_HEAL_TICKS_PER_HP} ticks, clamped to max.
	 * Harmful timed effects run down by the elapsed time; harmful infinite effects are
	 * cleared only once the creature is fully healed. Other effects are untouched.
	 */
	private static void applyStoredRecovery(LivingEntity mob, long elapsedTicks) {
		// For example, 500 ticks of rest at 25 ticks per point heals 20 points. A mob at 5 of 30
		// health ends at 25, and one at 15 is capped at 30.
		float healed = mob.m_21223_() + (float) elapsedTicks / STORED_HEAL_TICKS_PER_HP;
		mob.m_21153_(Math.min(mob.m_21233_(), healed));
		// This is checked after the clamp, so a creature that reaches max health exactly counts as
		// fully healed and loses its infinite harmful effects.
		boolean fullyHealed = mob.m_21223_() >= mob.m_21233_();

		// Iterate over a copy, since effects are removed and re-added.
		for (MobEffectInstance effect : new ArrayList<>(mob.m_21220_())) {
			if (effect.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) continue;
			if (effect.m_267577_()) {
				// Infinite effects only fall once the creature is fully healed.
				if (fullyHealed) mob.m_21195_(effect.m_19544_());
			} else {
				// For example, a harmful effect with 600 ticks left after 250 ticks of rest is
				// re-added with 350 ticks and the same amplifier and flags; with 250 or fewer left
				// it is simply removed. The int cast is safe because the result is below the
				// original duration.
				long remaining = effect.m_19557_() - elapsedTicks;
				mob.m_21195_(effect.m_19544_());
				if (remaining > 0) mob.m_7292_(new MobEffectInstance(effect.m_19544_(), (int) remaining,
						effect.m_19564_(), effect.m_19571_(), effect.m_19572_(), effect.m_19575_()));
			}
		}
	}

	/**
	 * Releases the point-of-interest memories a villager holds, on the server side
	 * only. Other entities are left alone.
	 */
	static void releaseVillagerPois(LivingEntity entity) {
		// Only villagers on a server level hold memories to release here; any other entity, or a
		// client-side villager, returns at once.
		if (!(entity instanceof Villager villager)) return;
		if (!(villager.m_9236_() instanceof ServerLevel)) return;
		// Four memory modules are erased in turn, so a sealed or recalled villager no longer holds
		// the points it had claimed.
		villager.m_35428_(MemoryModuleType.f_26360_);
		villager.m_35428_(MemoryModuleType.f_26361_);
		villager.m_35428_(MemoryModuleType.f_26359_);
		villager.m_35428_(MemoryModuleType.f_26362_);
	}

	private static Vec3 findSummonSpot(Player player) {
		// The vertical part is zeroed, which keeps the spot level with the player. For example, a
		// facing of (1, 0, 1) normalises to about 1.41 blocks along each of X and Z.
		Vec3 facing = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
		// Looking straight up or down leaves almost no horizontal facing; normalising that would
		// be unstable, so +X is used instead.
		if (facing.m_82556_() < 1.0E-4D) facing = new Vec3(1.0D, 0.0D, 0.0D);
		Vec3 spot = player.m_20182_().m_82549_(facing.m_82541_().m_82490_(2.0D));
		return new Vec3(spot.f_82479_, player.m_20186_(), spot.f_82481_);
	}

	/**
	 * Adds the goals a summon needs to defend its owner, to a mob that does not
	 * already carry them. Only applied to creatures that
	 * {@link SummoningTier#willDefendOwner} allows.
	 */
	public static void applyContractGoals(Mob mob) {
		if (!SummoningTier.willDefendOwner(mob)) return;
		// Skip mobs that already carry either goal.
		if (hasGoal(mob, AllyOwnerHurtByTargetGoal.class) || hasGoal(mob, AllyOwnerHurtTargetGoal.class)) return;
		// Both goals are added to the same selector, at priorities 1 and 2; lower numbers are
		// preferred when goals compete.
		mob.f_21346_.m_25352_(1, new AllyOwnerHurtByTargetGoal(mob));
		mob.f_21346_.m_25352_(2, new AllyOwnerHurtTargetGoal(mob));
	}

	private static boolean hasGoal(Mob mob, Class<? extends Goal> type) {
		// The scan checks goals by class, so subclasses of the requested goal type also count as
		// present.
		for (WrappedGoal wrapped : mob.f_21346_.m_148105_()) {
			if (type.isInstance(wrapped.m_26015_())) return true;
		}
		return false;
	}
}
