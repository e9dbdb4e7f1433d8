/*
 * Implements a short-lived bolt fired by a living owner. When m_5776_() is true, each tick only
 * draws the trail and returns; otherwise the tick count is checked against LIFETIME_TICKS. A
 * living hit other than the owner resolves DAMAGE_TYPE from the registry, applies DAMAGE, and
 * lifts the target only if the damage succeeds. Every hit result and every timeout ends in pop,
 * which plays the effects and calls m_146870_().
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Bubble Wand's bolt — a gravity-free orb with a pale blue tail.
 *  - A struck living entity (other than the shooter) takes a flat damage and,
 *    if hurt, gets its upward motion set to its current non-negative Y
 *    velocity plus {@link #FLOAT_LIFT}.
 *  - On any hit, or after {@link #LIFETIME_TICKS}, it pops with particles and
 *    a sound.
 */
public class BubbleProjectile extends ThrowableProjectile {

    /**
     * Looked up by this key on every hit, so a damage type registered under goldswands:bubble_wand
     * is what the hit handler resolves.
     */
    public static final ResourceKey<DamageType> DAMAGE_TYPE =
        ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("goldswands", "bubble_wand"));

    private static final float  DAMAGE = 4.0f;
    /** Upward velocity added to a struck entity on top of its current Y
     *  motion (downward motion is dropped first). */
    private static final double FLOAT_LIFT = 0.5d;
    /**
     * Checked with >, so the bolt pops on tick 21, about one second after it is created.
     */
    private static final int    LIFETIME_TICKS = 20;

    /** Pale-blue dust used for the per-tick tail. */
    private static final DustParticleOptions BUBBLE_DUST = new DustParticleOptions(
        new Vector3f(0.65f, 0.85f, 1.00f), 1.0f);

    public BubbleProjectile(EntityType<? extends BubbleProjectile> type, Level level) {
        super(type, level);
    }

    public BubbleProjectile(Level level, LivingEntity owner) {
        // Always uses ModEntities.BUBBLE_PROJECTILE and records the owner that m_5790_ compares
        // against and names as the damage cause.
        super(ModEntities.BUBBLE_PROJECTILE.get(), owner, level);
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected float m_7139_() { return 0.0f; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This branch returns before the age check, so pop is only ever reached from the other
        // side.
        if (m_9236_().m_5776_()) {
            // Dust tail every tick.
            m_9236_().m_7106_(BUBBLE_DUST, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            // Occasional extra particle during flight.
            if (f_19796_.m_188503_(3) == 0) {
                // m_188503_(3) == 0 matches one outcome of three, so this extra particle appears
                // on roughly a third of the ticks.
                m_9236_().m_7106_(ParticleTypes.f_123772_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            }
            return;
        }
        if (f_19797_ > LIFETIME_TICKS) {
            pop();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (m_9236_().m_5776_()) return;
        if (!(result.m_82443_() instanceof LivingEntity target)) return;
        if (target == m_19749_()) return;   // never hurts its own shooter

        // The holder is resolved from the level's registry access on each hit rather than cached
        // in a field.
        Holder<DamageType> dt = m_9236_().m_9598_()
            .m_175515_(Registries.f_268580_).m_246971_(DAMAGE_TYPE);
        // The lift is applied only when m_6469_ returns true, so a hit that deals no damage leaves
        // the target's motion unchanged.
        if (target.m_6469_(new DamageSource(dt, this, m_19749_()), DAMAGE)) {
            // Lift: current upward motion (never negative) plus FLOAT_LIFT.
            Vec3 vel = target.m_20184_();
            // For example, a target falling at Y -0.8 gets 0 + 0.5 = 0.5, and one rising at 0.2
            // gets 0.7; X and Z are kept.
            double boostedY = Math.max(vel.f_82480_, 0.0) + FLOAT_LIFT;
            target.m_20334_(vel.f_82479_, boostedY, vel.f_82481_);
            target.f_19864_ = true; // ensure the new velocity syncs to clients
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // pop runs for every result that reaches this method, whatever m_5790_ decided, so an
        // ignored or undamaged target still ends the bolt.
        if (!m_9236_().m_5776_()) pop();
    }

    private void pop() {
        // The particles and sound need a ServerLevel, but m_146870_() below runs either way.
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123772_, m_20185_(), m_20186_(), m_20189_(), 8, 0.15, 0.15, 0.15, 0.02);
            sl.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_(), m_20189_(), 6, 0.15, 0.15, 0.15, 0.05);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11773_, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        m_146870_();
    }
}
