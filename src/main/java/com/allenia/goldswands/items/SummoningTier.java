/*
 * Sorts living entities into four tiers and turns each tier into the numbers the scroll code uses:
 * contract chance, break chance, re-summon cooldown and whether a summon gets defence goals. Every
 * public check classifies afresh, so a mob that becomes tamed, or whose attack attribute changes,
 * changes tier at once. The boss test comes first, then tamed, then fighting ability, and the
 * first match wins.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.IGoldsWandsBoss;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;

/**
 * How dangerous a mob is to the scroll contract. Adding a new mob category means
 * editing {@link #classify} / {@link Tier}.
 *
 * <p>Tiers, least → most hostile:
 * <ul>
 *   <li>TAMED — tamed by a player. Always binds (100% contraction, never breaks).</li>
 *   <li>PASSIVE — wild mobs without combat ability. High contraction; never breaks,
 *       and is not given goals to defend its owner.</li>
 *   <li>HOSTILE — mobs that can fight. Harder to bind; the contract can break.</li>
 *   <li>BOSS — bosses (Wither, Ender Dragon, Elder Guardian, Warden, the mod's own).
 *       Weak contraction and a high break chance that climbs with the owner's prior deaths.</li>
 * </ul>
 */
public final class SummoningTier {

	/**
	 * Each tier pairs a base contract chance with a resistance that sets how quickly max health
	 * drags the chance down. When max health equals the resistance, the chance is half the base.
	 * TAMED's resistance is never used, because contractChance returns before reading it.
	 */
	public enum Tier {
		TAMED(1.0D, 0.0D),
		PASSIVE(0.95D, 200.0D),
		HOSTILE(0.6D, 60.0D),
		BOSS(0.3D, 50.0D);

		private final double baseChance;
		private final double resistance;

		Tier(double baseChance, double resistance) {
			this.baseChance = baseChance;
			this.resistance = resistance;
		}

		public double baseChance() { return baseChance; }

		public double resistance() { return resistance; }

		public boolean canBreakContract() { return this == HOSTILE || this == BOSS; }
	}

	/**
	 * Break chance starts at the tier's base and adds one per-death step for each of the owner's
	 * prior deaths.
	 */
	private static final double HOSTILE_BREAK_BASE     = 0.10D;
	private static final double HOSTILE_BREAK_PER_DEATH = 0.10D;
	private static final double BOSS_BREAK_BASE        = 0.20D;
	private static final double BOSS_BREAK_PER_DEATH   = 0.15D;

	/** Re-summon cooldown ticks per point of max health. */
	private static final double COOLDOWN_TICKS_PER_MAX_HEALTH = 12.0D;

	/** Combat grace period for regeneration, in ticks (10s). */
	public static final int REGEN_COMBAT_GRACE_TICKS = 200;

	private SummoningTier() {}

	/**
	 * Classifies the mob. Bosses are checked first so a tamed boss still counts as
	 * {@link Tier#BOSS}.
	 */
	public static Tier classify(LivingEntity entity) {
		if (isBoss(entity)) return Tier.BOSS;
		if (isTamedOrBefriended(entity)) return Tier.TAMED;
		return canFight(entity) ? Tier.HOSTILE : Tier.PASSIVE;
	}

	/**
	 * Whether the creature has any combat ability: it is an {@link Enemy} or a
	 * {@link NeutralMob}, or it carries a nonzero attack-damage attribute. Decides
	 * between HOSTILE and PASSIVE and whether a summon is given defence goals.
	 */
	private static boolean canFight(LivingEntity entity) {
		if (entity instanceof Enemy || entity instanceof NeutralMob) return true;
		// A mob with no attack-damage attribute at all is treated as unable to fight, rather than
		// read as zero.
		if (entity.m_21051_(Attributes.f_22281_) == null) return false;
		return entity.m_21133_(Attributes.f_22281_) > 0.0D;
	}

	public static boolean isBoss(Entity entity) {
		return entity instanceof WitherBoss
				|| entity instanceof EnderDragon
				|| entity instanceof ElderGuardian
				|| entity instanceof Warden
				|| entity instanceof IGoldsWandsBoss;
	}

	public static boolean isTamedOrBefriended(LivingEntity entity) {
		// Only tamable animals and horses can pass, each by its own flag; every other type returns
		// false.
		if (entity instanceof TamableAnimal tame) return tame.m_21824_();
		if (entity instanceof AbstractHorse horse) return horse.m_30614_();
		return false;
	}

	/**
	 * Chance the contract succeeds on this mob. Tamed creatures always bind;
	 * everything else rolls against its tier chance, damped by its max health so
	 * that sturdier mobs are harder to bind.
	 */
	public static double contractChance(LivingEntity entity) {
		Tier tier = classify(entity);
		if (tier == Tier.TAMED) return 1.0D;
		// Max health is floored at 1, so the denominator always exceeds the resistance. Examples:
		// PASSIVE with 10 health gives 0.95 × 200 / 210 ≈ 0.90, and BOSS with 300 health gives 0.3
		// × 50 / 350 ≈ 0.043.
		double maxHealth = Math.max(1.0D, entity.m_21233_());
		return tier.baseChance() * tier.resistance() / (tier.resistance() + maxHealth);
	}

	/**
	 * Chance that a HOSTILE or BOSS contract breaks. Climbs with the owner's prior
	 * deaths, capped at 1. Zero for the other tiers.
	 */
	public static double breakChance(LivingEntity entity, int priorOwnerDeaths) {
		Tier tier = classify(entity);
		if (!tier.canBreakContract()) return 0.0D;
		double base = tier == Tier.BOSS ? BOSS_BREAK_BASE : HOSTILE_BREAK_BASE;
		double perDeath = tier == Tier.BOSS ? BOSS_BREAK_PER_DEATH : HOSTILE_BREAK_PER_DEATH;
		// Examples: HOSTILE with 2 deaths gives 0.10 + 0.20 = 0.30. BOSS with 6 deaths gives 0.20
		// + 0.90 = 1.10, which is capped to 1, so the contract always breaks.
		return Math.min(1.0D, base + perDeath * priorOwnerDeaths);
	}

	/** Re-summon cooldown, in ticks, for a mob with this max health (at least 20). */
	public static long resummonCooldownTicks(double maxHealth) {
		// A 20-health mob waits 240 ticks (12 s). Anything under about 1.67 max health hits the
		// 20-tick floor, and the cast drops any fraction.
		return (long) Math.max(20.0D, maxHealth * COOLDOWN_TICKS_PER_MAX_HEALTH);
	}

	/** Whether a summoned creature of this type is granted the defence goals to retaliate. */
	public static boolean willDefendOwner(LivingEntity entity) {
		return canFight(entity);
	}

	/** A living, non-player, not-already-contracted entity that a blank scroll may bind. */
	public static boolean isContractable(Entity entity) {
		if (!(entity instanceof LivingEntity living) || entity instanceof Player) return false;
		// Dead entities and mobs already marked as contracted summons are refused, so a live
		// summon cannot be sealed into a second scroll.
		return living.m_6084_() && !SummonedMobUtil.isContractedSummon(entity);
	}
}
