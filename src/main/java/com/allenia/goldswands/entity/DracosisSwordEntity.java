/*
 * A homing projectile that flies at a fixed 1.1 blocks per tick and turns at most 9 degrees per
 * tick toward a tracked living target. It breaks apart on its first entity or block hit, or when
 * its lifetime runs out. launch builds and aims it, but adding it to the level is left to the
 * caller. Each tick the server ages it, steers it and resolves collisions, then both sides move it
 * by its velocity. The client never steers; it gets the server's new velocity. The sword index
 * travels in synced entity data and, together with age and target, in saved NBT.
 */
package com.allenia.goldswands.entity;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A ghost sword spawned by Dracosis. Visually encodes which copy fired it via
 * {@code SynchedEntityData}. Tracks its target and steers mid-flight to redirect toward
 * it if it moves. Shatters on impact (no landed item) and on a short lifetime.
 */
public class DracosisSwordEntity extends Projectile {

    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("goldswands", "dracosis_sword"));

    /** Hit damage. */
    public static final float DAMAGE = 5.0f;

    /** Speed in blocks per tick. */
    private static final double SPEED = 1.1;

    /** Maximum turn toward the target per tick, in degrees. */
    private static final float TURN_DEGREES_PER_TICK = 9.0f;

    /** Lifetime in ticks before the sword shatters even if it never hits. */
    private static final int LIFETIME = 60;

    /**
     * Synced to clients so each sword can be drawn differently; registered with default 0 in
     * m_8097_.
     */
    private static final EntityDataAccessor<Integer> SWORD_INDEX =
            SynchedEntityData.m_135353_(DracosisSwordEntity.class, EntityDataSerializers.f_135028_);

    /** UUID of the homing target, if any. */
    private UUID targetId;
    /**
     * Ticks lived, counted on the server only. It is saved, so a reload doesn't restart the
     * lifetime.
     */
    private int age;

    /**
     * When {@code true} this sword never collides with entities and so deals no damage; it
     * still flies, ages and shatters on blocks normally.
     */
    private boolean harmless;

    public DracosisSwordEntity(EntityType<? extends DracosisSwordEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns a sword from {@code from} aimed at {@code target}, or along the owner's look vector
     * without one. The initial velocity is {@code aimAt - from} normalized at {@link #SPEED}.
     * Steering then nudges the trajectory each tick toward the live target position.
     */
    public static DracosisSwordEntity launch(net.minecraft.world.level.Level level, LivingEntity owner,
                                              int swordIndex, Vec3 from, LivingEntity target) {
        DracosisSwordEntity sword = new DracosisSwordEntity(ModEntities.DRACOSIS_SWORD.get(), level);
        sword.m_5602_(owner);
        sword.f_19804_.m_135381_(SWORD_INDEX, swordIndex);
        sword.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        // The aim point is 60% up the target's height: a target at y 64 with height 1.8 gives y
        // 65.08.
        Vec3 dir = (target != null ? DracosisSwordEntity.aimPoint(target).m_82546_(from) : owner.m_20154_());
        // If the aim point coincides with the spawn point, the owner's look direction is used
        // instead, so the vector being normalised is never zero.
        if (dir.m_82556_() < 1.0E-6) dir = owner.m_20154_();
        sword.m_20256_(dir.m_82541_().m_82490_(SPEED));
        sword.targetId = target != null ? target.m_20148_() : null;
        sword.faceVelocity();
        // Previous rotation is set equal to the current one so the first rendered frame doesn't
        // swing in from zero.
        sword.f_19860_ = sword.m_146909_();
        sword.f_19859_ = sword.m_146908_();
        return sword;
    }

    private static Vec3 aimPoint(net.minecraft.world.entity.LivingEntity target) {
        return target.m_20182_().m_82520_(
                0.0,
                target.m_20206_() * 0.6,
                0.0);
    }

    public int getSwordIndex() {
        return this.f_19804_.m_135370_(SWORD_INDEX);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(SWORD_INDEX, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Lifetime and steering run only on the server. On tick 61 the sword shatters without
        // moving.
        if (!this.m_9236_().m_5776_()) {
            if (++this.age > LIFETIME) { shatter(); return; }
            steer();
        }
        // Motion is read after steering, so this tick's move already uses the turned velocity.
        Vec3 motion = this.m_20184_();
        // Casts along the motion vector and filters entities through m_5603_, so harmless swords
        // and the owner's side are skipped.
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS && !this.m_9236_().m_5776_()) {
            this.m_6532_(hit);
            // A hit that shattered the sword ends the tick before it moves.
            if (this.m_213877_()) return;
        }
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_,
                this.m_20189_() + motion.f_82481_);
        this.faceVelocity();
        if (this.m_9236_().m_5776_()) {
            // Client-side trail particles.
            this.m_9236_().m_7106_(ParticleTypes.f_123789_, this.m_20185_(),
                    this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
        }
    }

    /** Adjust {@link #m_20184_()} toward the target by up to {@link #TURN_DEGREES_PER_TICK}. */
    private void steer() {
        if (targetId == null) return;
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;
        net.minecraft.world.entity.Entity e = serverLevel.m_8791_(targetId);
        if (!(e instanceof net.minecraft.world.entity.LivingEntity living) || !living.m_6084_()) return;

        Vec3 cur = this.m_20184_();
        Vec3 desired = aimPoint(living).m_82546_(this.m_20182_());
        // If the sword is already on the aim point, there is no direction to steer toward.
        if (desired.m_82556_() < 1.0E-6) return;
        Vec3 curUnit = cur.m_82541_();
        Vec3 wantUnit = desired.m_82541_();
        // Clamping stops rounding from pushing the dot product outside [-1,1], where acos returns
        // NaN.
        double dot = Mth.m_14008_(curUnit.m_82526_(wantUnit), -1.0, 1.0);
        double angle = Math.acos(dot);
        double maxAngle = Math.toRadians(TURN_DEGREES_PER_TICK);
        Vec3 newUnit;
        // Within 9 degrees the sword locks straight onto the target. Otherwise it turns exactly 9
        // degrees: a 30-degree gap gives t = 0.3.
        if (angle <= maxAngle) {
            newUnit = wantUnit;
        } else {
            newUnit = slerp(curUnit, wantUnit, maxAngle / angle);
        }
        // Velocity is rebuilt at SPEED, so steering changes only direction, and the flag forces
        // the new velocity out to clients.
        this.m_20256_(newUnit.m_82490_(SPEED));
        this.f_19812_ = true;
    }

    private static Vec3 slerp(Vec3 a, Vec3 b, double t) {
        double dot = Mth.m_14008_(a.m_82526_(b), -1.0, 1.0);
        double theta = Math.acos(dot) * t;
        // rel is the part of b perpendicular to a, so a·cosθ + rel·sinθ rotates a by θ in the
        // plane of a and b. When b is parallel or opposite to a there is no such plane, and a is
        // returned unchanged.
        Vec3 rel = b.m_82546_(a.m_82490_(dot));
        if (rel.m_82556_() < 1.0E-9) return a;
        rel = rel.m_82541_();
        return a.m_82490_(Math.cos(theta)).m_82549_(rel.m_82490_(Math.sin(theta))).m_82541_();
    }

    private void faceVelocity() {
        Vec3 v = this.m_20184_();
        double h = v.m_165924_();
        // Yaw comes from atan2(x, z) and pitch from atan2(y, horizontal speed), both converted to
        // degrees.
        this.m_146922_((float) (Mth.m_14136_(v.f_82479_, v.f_82481_) * 57.2957763671875));
        this.m_146926_((float) (Mth.m_14136_(v.f_82480_, h) * 57.2957763671875));
    }

    /** Mark this sword harmless: it no longer hits entities. */
    public void setHarmless() {
        this.harmless = true;
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Never hits when harmless, or any entity that DracosisAllies.sameSide reports as on the
        // owner's side.
        return !this.harmless && super.m_5603_(entity)
                && !com.allenia.goldswands.entity.DracosisAllies.sameSide(this.m_19749_(), entity);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity entity = hit.m_82443_();
        // The damage source uses the registered dracosis_sword type, with the sword as the direct
        // entity and the owner as the causing one.
        DamageSource src = new DamageSource(this.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(DAMAGE_TYPE), this, this.m_19749_());
        entity.m_6469_(src, DAMAGE);
        // Shatters whether or not the damage was accepted.
        shatter();
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        super.m_8060_(hit);
        shatter();
    }

    /** Spawn a small burst and despawn — no landed item. */
    private void shatter() {
        // Effects play only on the server; removal happens on either side.
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123771_, this.m_20185_(), this.m_20186_(),
                    this.m_20189_(), 10, 0.15, 0.15, 0.15, 0.05);
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_144242_, SoundSource.HOSTILE, 0.8f, 1.4f);
        }
        this.m_146870_();
    }

    @Override
    public boolean m_6087_() {
        // Sword is the projectile, not pickable.
        return false;
    }

    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("SwordIndex", getSwordIndex());
        tag.m_128405_("Age", age);
        tag.m_128379_("Harmless", harmless);
        // The target is written only when set, and loading treats a missing key as no target.
        if (targetId != null) tag.m_128362_("Target", targetId);
    }

    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(SWORD_INDEX, tag.m_128451_("SwordIndex"));
        this.age = tag.m_128451_("Age");
        this.harmless = tag.m_128471_("Harmless");
        this.targetId = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
    }
}
