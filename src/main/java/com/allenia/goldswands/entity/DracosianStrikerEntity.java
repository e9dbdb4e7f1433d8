/*
 * Defines a skeleton-type mob that never burns in daylight, spawns with nothing equipped or worn,
 * and fights only from range by spawning a DestructionEnergyProjectile aimed at its target. One
 * RangedAttackGoal is built with an interval that depends on difficulty, and m_32164_ is left
 * empty so that goal is never swapped for another. Targeting skips stonebirds, boars, other
 * strikers and DracosisEntity, and HurtByTargetGoal is given DracosisEntity so hits from him do
 * not provoke retaliation.
 */
package com.allenia.goldswands.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * Dracosian Striker: a skeleton of Dracosis's side that fires destruction-energy
 * projectiles instead of arrows and never targets its own kind, stonebirds,
 * boars or Dracosis.
 */
public class DracosianStrikerEntity extends AbstractSkeleton {

	public DracosianStrikerEntity(EntityType<? extends DracosianStrikerEntity> type, Level level) {
		super(type, level);
	}

	/** Ranged attack, wandering and looking; targets anything not on Dracosis's side. */
	protected void m_8099_() {
		// The interval is read once, here, so a later change of difficulty does not affect a goal
		// already built; 15.0F is the attack radius.
		this.f_21345_.m_25352_(1, new RangedAttackGoal(this, 1.0D, this.attackIntervalTicks(), 15.0F));
		this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
		this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, DracosisEntity.class));
		// The predicate runs on each living candidate, so anything not on this list is a valid
		// target, players and other mobs included; true requires line of sight.
		this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (e) -> !(e instanceof StonebirdEntity) && !(e instanceof DracosianBoarEntity) && !(e instanceof DracosianStrikerEntity) && !(e instanceof DracosisEntity)));
	}

	/** Ranged attack interval in ticks, shorter on Hard. */
	private int attackIntervalTicks() {
		// Hard gives 20 * 2 = 40 ticks between shots, and any other difficulty gives 40 * 2 = 80
		// ticks.
		return (this.m_9236_().m_46791_() == Difficulty.HARD ? 20 : 40) * 2;
	}

	/** Keeps the fixed ranged goal; no weapon-based goal switching. */
	@Override
	public void m_32164_() {
	}

	/** Fires a destruction-energy projectile toward the target. */
	@Override
	public void m_6504_(LivingEntity target, float distanceFactor) {
		// The aim vector runs from this mob to the target, and vertically to a point about a third
		// of the way up the target.
		double d0 = target.m_20185_() - this.m_20185_();
		double d1 = target.m_20227_(0.3333333333333333D) - this.m_20188_();
		double d2 = target.m_20189_() - this.m_20189_();
		DestructionEnergyProjectile projectile = new DestructionEnergyProjectile(this.m_9236_(), this, d0, d1, d2);
		// The projectile starts at this mob's position, 0.1 below the height that d1 was measured
		// from.
		projectile.m_6034_(this.m_20185_(), this.m_20188_() - 0.1D, this.m_20189_());
		this.m_9236_().m_7967_(projectile);
		// Pitch is 1 / (r * 0.4 + 0.8), where r comes from the mob's random source; r in [0, 1)
		// gives pitches from about 0.83 up to 1.25.
		this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.8F));
	}

	/** Never burns in sunlight. */
	protected boolean m_21527_() {
		return false;
	}

	/** No default equipment. */
	protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
	}

	@Override
	@Nullable
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag dataTag) {
		// The parent spawn setup runs first so the head-slot check below sees whatever that call
		// placed.
		SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, spawnGroupData, dataTag);

		// Nothing is ever worn on the head.
		if (!this.m_6844_(EquipmentSlot.HEAD).m_41619_()) {
			this.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
		}
		return result;
	}

	/** Footstep sound. */
	protected SoundEvent m_7878_() {
		return SoundEvents.f_12383_;
	}

}
