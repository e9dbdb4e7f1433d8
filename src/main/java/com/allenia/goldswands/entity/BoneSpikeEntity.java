/*
 * Defines a gravity-free spike fired by a living owner, which ignores SpiritGuardEntity and
 * AmalgamationEntity as targets. On every even tick it emits one trail particle, and it removes
 * itself once its tick count passes MAX_LIFE. A living target takes DAMAGE with the owner as the
 * attacker, and a struck ServerPlayer is handed to SpiritGuardPinEvents.startPush with the spike's
 * flattened direction. Any hit ends the spike through m_6532_.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A gravity-free spike. It deals 2 damage to a living target and pushes a
 * struck player along its horizontal motion via {@link SpiritGuardPinEvents}.
 *
 * <p>Despawns on any hit, or after {@link #MAX_LIFE} ticks.
 */
public class BoneSpikeEntity extends ThrowableItemProjectile {

    private static final float DAMAGE = 2.0f;
    /**
     * The check is f_19797_ > MAX_LIFE, so the spike lasts through the tick where the count equals
     * 100 and is removed at 101.
     */
    private static final int   MAX_LIFE = 100; // 5 s

    public BoneSpikeEntity(EntityType<? extends BoneSpikeEntity> type, Level level) {
        super(type, level);
    }

    public BoneSpikeEntity(Level level, LivingEntity owner) {
        // Always uses ModEntities.BONE_SPIKE and records the owner, which m_5790_ later reads back
        // through m_19749_() as the attacker.
        super(ModEntities.BONE_SPIKE.get(), owner, level);
    }

    @Override
    protected Item m_7881_() { return Items.f_42500_; }

    /** No gravity — flies straight until it hits something or times out. */
    @Override
    protected float m_7139_() { return 0f; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Removal runs only when m_5776_() is false, and the trail runs only on a ServerLevel;
        // both happen after the parent's m_8119_ has run.
        if (!this.m_9236_().m_5776_() && this.f_19797_ > MAX_LIFE) this.m_146870_();
        // Sparse trail
        if (this.m_9236_() instanceof ServerLevel sl && this.f_19797_ % 2 == 0) {
            // f_19797_ % 2 == 0 holds on even counts, so this places a single particle every other
            // tick with zero spread and speed.
            sl.m_8767_(ParticleTypes.f_123746_,
                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Keeps every exclusion from super and also rejects the two boss types, so no hit result is
     * produced for them.
     */
    @Override
    protected boolean m_5603_(Entity target) {
        // The spike passes through the bosses.
        return super.m_5603_(target)
            && !(target instanceof SpiritGuardEntity)
            && !(target instanceof AmalgamationEntity);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        if (this.m_9236_().m_5776_()) return;
        Entity target = hit.m_82443_();
        // Only living targets get damage, push and sound; any other entity hit falls through with
        // nothing done here.
        if (target instanceof LivingEntity living) {
            // The damage source gets this spike as the direct entity and the owner as the
            // attacker, but only when the owner is a LivingEntity; otherwise the attacker is null.
            living.m_6469_(this.m_269291_().m_269299_(this,
                this.m_19749_() instanceof LivingEntity lo ? lo : null), DAMAGE);
            // Push direction = the spike's horizontal momentum.
            Vec3 motion = this.m_20184_();
            // Y is zeroed so a slanted spike still pushes level; for example, motion (0.3, -0.2,
            // 0.4) becomes (0.3, 0, 0.4).
            Vec3 horiz = new Vec3(
                motion.f_82479_, 0, motion.f_82481_);
            // A spike moving straight up or down flattens to (0, 0, 0), and m_82556_() at or below
            // 1e-4 skips the push so startPush is never given a near-zero vector.
            if (living instanceof ServerPlayer sp && horiz.m_82556_() > 1e-4) {
                SpiritGuardPinEvents.startPush(sp, horiz.m_82541_());
            }
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11708_, SoundSource.HOSTILE, 1f, 1.4f);
            return;
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Runs for every hit result, entity or block, so the spike never outlives its first
        // impact.
        if (!this.m_9236_().m_5776_()) this.m_146870_();
    }
}
