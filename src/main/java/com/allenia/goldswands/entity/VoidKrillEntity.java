/*
 * A flying monster that serves a VoidScavengerEntity, which it remembers only by UUID and looks up
 * each AI tick through EntityIndex.find. The AI tick (m_8024_) copies the scavenger's fightTarget
 * into the krill's own target field, drops targets that stop qualifying, and steers toward the
 * target with a small wobble, biting on contact. With no target it trails above the scavenger.
 * After 100 ticks without both a living scavenger and a target, it removes itself. Velocity is
 * written by steer() and applied and damped in m_7023_, and setOwner must be called for the krill
 * to get any orders.
 */
package com.allenia.goldswands.entity;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Krill - a small flying biter that swarms its void scavenger's current fight
 * target. With no orders for a while it vanishes. Damage coming from its own
 * scavenger is ignored.
 */
public class VoidKrillEntity extends Monster {

    /**
     * Longest velocity steer() will ask for while chasing; idle trailing asks for 60% of it.
     */
    private static final double SPEED = 0.35;
    private static final double SCAN = 24.0;
    private static final int BITE_COOLDOWN = 20;
    /**
     * Consecutive AI ticks without orders that are tolerated; the counter is not saved, so it
     * restarts from zero after a reload.
     */
    private static final int ORPHAN_TICKS = 100;

    @Nullable private UUID owner;
    @Nullable private LivingEntity target;      // held here instead of by Mob
    private int biteCooldown;
    private int orphanTicks;

    public VoidKrillEntity(EntityType<? extends VoidKrillEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 15.0D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22277_, 24.0D)
                .m_22268_(Attributes.f_22279_, 0.30D);
    }

    public void setOwner(VoidScavengerEntity scav) { this.owner = scav.m_20148_(); }

    /**
     * An unset owner never matches, so an unowned krill takes damage from every source.
     */
    public boolean ownerIs(Entity e) { return owner != null && owner.equals(e.m_20148_()); }

    @Override public void m_6710_(@Nullable LivingEntity t) { this.target = t; }
    @Nullable @Override public LivingEntity m_5448_() { return this.target; }

    @Nullable private VoidScavengerEntity ownerEntity() {
        if (owner == null) return null;
        // Yields null both when the UUID is not found and when the found scavenger fails m_6084_;
        // either case counts toward orphanTicks.
        return (EntityIndex.find(owner) instanceof VoidScavengerEntity s && s.m_6084_()) ? s : null;
    }

    // ---- behaviour ----

    @Override protected boolean m_6125_() { return false; }

    @Override public boolean m_142535_(float f, float m, DamageSource s) { return false; }

    @Override public boolean m_6785_(double distance) { return true; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage from its own scav is ignored.
        if (source.m_7639_() != null && ownerIs(source.m_7639_())) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_7023_(Vec3 in) {
        // Each tick the krill moves by its current velocity, then keeps 88% of it, so speed fades
        // without steering: 0.35 becomes about 0.31, then 0.27. The input vector is not used.
        if (this.m_6109_()) {
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.88D));
        }
        this.m_267651_(false);
    }

    @Override
    protected void m_8024_() {
        VoidScavengerEntity mother = ownerEntity();
        LivingEntity scavGoal = mother != null ? mother.fightTarget() : null;

        // Follow the scav's fight target; with no orders for too long, vanish in a puff.
        if (mother != null && scavGoal != null) {
            // Any tick with orders resets the countdown, so only an unbroken run of orphan ticks
            // removes the krill.
            orphanTicks = 0;
            this.target = scavGoal;
        } else if (++orphanTicks > ORPHAN_TICKS) {
            if (this.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 12, 0.2, 0.2, 0.2, 0.3);
            this.m_146870_();
            // Return so a removed krill does not steer or bite this tick.
            return;
        }

        // Our own target only counts while it's still worth chasing.
        if (this.target != null && (!this.target.m_6084_() || this.target.m_9236_() != this.m_9236_()
                || (this.target instanceof Player p && (p.m_7500_() || p.m_5833_())))) {
            this.target = null;
        }

        // The cooldown runs down even with no target, so a krill that finds a new target may bite
        // at once.
        if (biteCooldown > 0) biteCooldown--;

        if (this.target != null) {
            // Swarm: dart toward the target with a little jitter.
            Vec3 to = this.target.m_20182_().m_82520_(0, this.target.m_20206_() * 0.5, 0);
            // Adding m_19879_ to the phase spreads krill with different values over different
            // points of the wobble. The wobble moves up to 0.4 in x and y.
            double phase = this.f_19797_ * 0.3 + this.m_19879_();
            Vec3 jitter = new Vec3(Math.sin(phase), Math.cos(f_19797_ * 0.25), 0)
                    .m_82490_(0.4);
            steer(to.m_82549_(jitter), SPEED);

            // Growing the krill's box by 0.6 on every side lets it bite just short of touching.
            // After a bite it waits 20 ticks.
            if (biteCooldown == 0 && this.m_20191_().m_82400_(0.6).m_82381_(this.target.m_20191_())) {
                this.m_7327_(this.target);
                this.m_5496_(SoundEvents.f_12421_, 1.0F, 0.6F);
                biteCooldown = BITE_COOLDOWN;
            }
        } else if (mother != null) {
            // Idle: trail above the scav.
            steer(mother.m_20182_().m_82520_(0, 3.0, 0), SPEED * 0.6);
        } else {
            // This decay runs on top of the 0.88 in m_7023_, so an orphan slows by about 21% per
            // tick.
            this.m_20256_(this.m_20184_().m_82490_(0.9));
        }

        // Face where we fly (radians to degrees at float precision).
        Vec3 v = this.m_20184_();
        // Heading is left alone when the krill is nearly still, since atan2 of tiny components is
        // unstable. Yaw is atan2(z, x) in degrees minus 90, so moving along +z gives 0. Pitch is
        // clamped to ±45 degrees.
        if (v.m_165925_() > 1.0E-4) {
            float yaw = (float) (Mth.m_14136_(v.f_82481_, v.f_82479_) * 57.295776F) - 90.0F;
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
            this.m_146926_((float) Mth.m_14008_(-Mth.m_14136_(v.f_82480_, v.m_165924_()) * 57.295776F, -45.0, 45.0));
        }
    }

    /**
     * The wanted velocity points at the destination with length min(speed, distance), so the krill
     * slows on arrival: at 0.2 away with speed 0.35 it asks for 0.2. The current velocity then
     * moves a quarter of the way toward that wish per call. Within 0.001 the wish is zero.
     */
    private void steer(Vec3 to, double speed) {
        Vec3 off = to.m_82546_(this.m_20182_());
        double len = off.m_82553_();
        Vec3 want = len < 1.0E-3
                ? Vec3.f_82478_
                : off.m_82490_(Math.min(speed, len) / len);
        Vec3 cur = this.m_20184_();
        this.m_20256_(cur.m_82549_(want.m_82546_(cur).m_82490_(0.25)));
    }

    // ---- persistence ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The owner is written only when set and read only when present, so an unowned krill stays
        // unowned after reload.
        if (owner != null) tag.m_128362_("KrillOwner", owner);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("KrillOwner")) owner = tag.m_128342_("KrillOwner");
    }
}
