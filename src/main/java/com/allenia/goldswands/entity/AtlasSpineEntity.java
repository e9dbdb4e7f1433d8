/*
 * Defines a thorn projectile fired with a living owner that flies almost straight under 0.005
 * gravity and ignores the Atlas mobs, the Heartbloom and other spines as targets. On striking a
 * living entity it deals 3 damage and 60 ticks of an effect credited to its owner. Any impact ends
 * in a small dust burst and removal on the server, and a flight that hits nothing is removed once
 * its age passes 60 ticks.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.items.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Heartbloom thorn projectile, rendered as the thorn item, with very low gravity.
 * Passes through Atlas mobs, the Heartbloom and other spines.
 *
 * On entity hit: 3 dmg + 3s Poison I.
 * Despawns after 60 ticks.
 */
public class AtlasSpineEntity extends ThrowableItemProjectile {

	private static final float DAMAGE = 3.0f;
	private static final int POISON_TICKS = 60;
	/** despawn timer -- 3 seconds at 20 tps */
	private static final int MAX_LIFE = 60;

	public AtlasSpineEntity(EntityType<? extends AtlasSpineEntity> type, Level level) {
		super(type, level);
	}

	public AtlasSpineEntity(Level level, LivingEntity owner) {
		super(ModEntities.ATLAS_SPINE.get(), owner, level);
	}

	@Override
	protected Item m_7881_() {
		return ModItems.HEARTBLOOM_THORN.get();
	}

	/** very low gravity -- nearly straight flight */
	@Override
	protected float m_7139_() {
		return 0.005f;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Server only; removal happens at age 61, after the inherited tick has already moved the
		// spine that tick.
		if (!this.m_9236_().m_5776_() && f_19797_ > MAX_LIFE) {
			this.m_146870_();
		}
	}

	@Override
	protected boolean m_5603_(Entity target) {
		// Adds exclusions to the inherited hit test, so a spine passes through the boss and its
		// brood.
		return super.m_5603_(target)
				&& !(target instanceof AtlasSprite)
				&& !(target instanceof AtlasCrawler)
				&& !(target instanceof AtlasHeartbloom)
				&& !(target instanceof AtlasSpineEntity);
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		super.m_5790_(result);
		if (this.m_9236_().m_5776_()) return;
		if (!(result.m_82443_() instanceof LivingEntity target)) return;

		// The damage source is built from this spine and its owner, and the effect credits the
		// owner too.
		target.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), DAMAGE);
		target.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, 0), this.m_19749_());
	}

	@Override
	protected void m_6532_(HitResult result) {
		// The inherited handler routes entity hits to m_5790_, so damage lands before the spine is
		// removed here.
		super.m_6532_(result);
		if (!(this.m_9236_() instanceof ServerLevel level)) return;
		// Pollen-dust burst on impact
		level.m_8767_(ParticleTypes.f_175833_,
				this.m_20185_(), this.m_20186_(), this.m_20189_(),
				4, 0.1, 0.1, 0.1, 0.01);
		this.m_146870_();
	}
}
