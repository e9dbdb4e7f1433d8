/*
 * A rideable cloud that floats without gravity and carries up to two riders. Each run of m_8119_
 * lets the synced damage value decay and interpolates the position through tickLerp. When this
 * side controls the cloud, it either leaves steering to the controlling player's client or slows a
 * riderless cloud, then moves by the current velocity. applyInput sets that velocity and
 * deltaRotation. m_19956_ then uses the yaw and deltaRotation to seat riders and turn them with
 * the cloud. Hits build up damage at ten per point and break the cloud above 40, or at once when
 * creative is set.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A rideable, gravity-free cloud for up to two riders. The controlling player's
 * client steers it through {@link com.allenia.goldswands.client.FloatingCloudInput};
 * the entity integrates the resulting velocity.
 */
public class FloatingCloudEntity extends Entity {
    /**
     * Hit damage shared with clients. m_6469_ raises it and m_8119_ lowers it by one per tick,
     * never below zero.
     */
    private static final EntityDataAccessor<Float> DATA_DAMAGE =
            SynchedEntityData.m_135353_(FloatingCloudEntity.class, EntityDataSerializers.f_135029_);

    /** Forward thrust per tick and horizontal speed cap. */
    private static final double ACCEL = 0.06;
    private static final double MAX_SPEED = 0.9;

    /** Vertical acceleration per unit of climb input and vertical speed cap. */
    private static final double CLIMB = 0.05;
    private static final double MAX_CLIMB = 0.4;

    /** Degrees turned per tick per unit of turn input. */
    private static final float TURN = 4.0F;

    /**
     * Interpolation state: m_6453_ stores the target and sets ten steps, and tickLerp uses them
     * up.
     */
    private int lerpSteps;
    private double lerpX, lerpY, lerpZ, lerpYRot;
    /**
     * This tick's yaw change from applyInput. m_19956_ adds it to the riders, and m_8119_ zeroes
     * it when the cloud has no rider.
     */
    private float deltaRotation;

    public FloatingCloudEntity(EntityType<? extends FloatingCloudEntity> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_DAMAGE, 0.0f);
    }

    /**
     * Nothing is read or written here, so damage starts from the zero default whenever the entity
     * is created.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override public boolean m_6087_() { return !this.m_213877_(); }
    @Override public boolean m_5829_() { return true; }
    @Override public boolean m_6094_() { return false; }
    @Override public double m_6048_() { return 0.35D; }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // The check runs before a rider is added, so a third rider is always refused.
        return this.m_20197_().size() < 2;
    }

    @Override public net.minecraft.world.item.ItemStack m_142340_() {
        return new net.minecraft.world.item.ItemStack(com.allenia.goldswands.items.ModItems.FLOATING_CLOUD.get());
    }

    @Override @Nullable
    public LivingEntity m_6688_() {
        // A non-player first passenger yields null, so m_8119_ treats the cloud as riderless and
        // slows it even while that passenger sits on it.
        return this.m_146895_() instanceof Player player ? player : null;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (player.m_36341_()) return InteractionResult.PASS;
        // Only the server mounts the player. The client answers SUCCESS without mounting and
        // leaves the outcome to the server.
        if (!this.m_9236_().f_46443_) {
            return player.m_20329_(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
        } else {
            return InteractionResult.SUCCESS;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source)) return false;
        if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
            // Damage scales by ten. One 5-point hit gives 50 and breaks the cloud. 2-point hits
            // give 20 each, and with the decay of one per tick, two of them never pass 40, so
            // three are needed.
            float damage = this.f_19804_.m_135370_(DATA_DAMAGE) + amount * 10.0F;
            this.f_19804_.m_135381_(DATA_DAMAGE, damage);
            this.m_5496_(SoundEvents.f_12641_, 1.0F, 1.2F);
            boolean creative = source.m_7639_() instanceof Player player && player.m_150110_().f_35937_;
            // The limit is strictly above 40. When creative is set, any hit breaks the cloud and
            // no item drops.
            if (creative || damage > 40.0F) {
                if (!creative && this.m_9236_().m_46469_().m_46207_(GameRules.f_46137_)) {
                    this.m_19998_(com.allenia.goldswands.items.ModItems.FLOATING_CLOUD.get());
                }
                if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3,
                            m_20189_(), 30, 0.6, 0.2, 0.6, 0.05);
                }
                this.m_146870_();
            }
            // On the server a hit that does not break the cloud still counts as handled.
            return true;
        }
        // The client also reports the hit as handled but changes no damage.
        return true;
    }

    /**
     * Always returns false, so landing never hurts the cloud.
     */
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    /** Clears the new passenger's fall distance. */
    @Override
    protected void m_20351_(Entity entity) {
        super.m_20351_(entity);
        entity.m_183634_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Neither the cloud nor its riders build up fall distance.
        this.m_183634_();
        for (Entity passenger : this.m_20197_()) {
            passenger.m_183634_();
        }
        float damage = this.f_19804_.m_135370_(DATA_DAMAGE);
        // The write is skipped at zero, so an undamaged cloud leaves the synced value untouched.
        if (damage > 0.0F) this.f_19804_.m_135381_(DATA_DAMAGE, Math.max(0.0F, damage - 1.0F));

        // Interpolation runs first, so any movement this tick starts from the interpolated
        // position.
        this.tickLerp();
        if (this.m_6109_()) {
            // Only the controlling player's own client steers the cloud.
            if (this.m_9236_().f_46443_
                    && this.m_6688_() instanceof Player rider
                    && rider.m_7578_()) {
                com.allenia.goldswands.client.FloatingCloudInput.steer(this);
            } else if (this.m_6688_() == null) {
                // Riderless cloud: bleed off its velocity and drop the live turn so
                // the next rider doesn't inherit a spin.
                this.m_20256_(this.m_20184_().m_82490_(0.8));
                this.deltaRotation = 0.0F;
            }
            // Moves by whatever velocity remains after steering or slowing. If the rider is a
            // player whose m_7578_ check fails, the velocity passes through unchanged.
            this.m_6478_(MoverType.SELF, this.m_20184_());
        } else {
            // A side that does not control the cloud keeps zero velocity and takes its position
            // only from tickLerp.
            this.m_20256_(Vec3.f_82478_);
        }

        // Particle trail every third tick on the client.
        if (this.m_9236_().f_46443_ && this.f_19797_ % 3 == 0) {
            // Each puff appears within 0.8 blocks of the centre on both horizontal axes and drifts
            // down at 0.02 per tick.
            this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.6,
                    m_20186_() + 0.10,
                    m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.6,
                    0.0, -0.02, 0.0);
        }
    }

    /**
     * Applies one tick of rider input: turns the cloud by {@code turn}, pushes it
     * along its heading by {@code forward} and changes its vertical speed by
     * {@code climb}, with horizontal and vertical speed capped.
     */
    public void applyInput(float forward, float turn, float climb) {
        // A turn input of 1 gives 4 degrees per tick, so a full circle takes 90 ticks.
        this.deltaRotation = turn * TURN;
        this.m_146922_(this.m_146908_() + this.deltaRotation);
        Vec3 delta = this.m_20184_();
        // Uses the yaw after this tick's turn, so thrust already follows the new heading.
        float radian = this.m_146908_() * ((float) Math.PI / 180F);
        double sin = -Mth.m_14031_(radian), cos = Mth.m_14089_(radian);
        // Decaying inertia, thrust only along the cloud's own heading.
        double x = delta.f_82479_ * 0.92 + sin * ACCEL * forward;
        double z = delta.f_82481_ * 0.92 + cos * ACCEL * forward;
        // Scaling both parts by MAX_SPEED / speed keeps the direction. For example, (0.9, 0.9),
        // about 1.27, becomes about (0.64, 0.64).
        double speed = Math.sqrt(x * x + z * z);
        if (speed > MAX_SPEED) {
            x *= MAX_SPEED / speed;
            z *= MAX_SPEED / speed;
        }
        // Vertical speed decays and is clamped to the climb limit either way.
        double y = Mth.m_14008_(delta.f_82480_ * 0.80 + climb * CLIMB, -MAX_CLIMB, MAX_CLIMB);
        this.m_20334_(x, y, z);
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        if (!this.m_20363_(passenger)) return;
        // With two riders the first sits forward and the second behind.
        int seat = this.m_20197_().indexOf(passenger);
        // A single rider sits at the centre. With two, index 0 sits 0.3 forward and index 1 sits
        // 0.5 back along the cloud's local z axis.
        double fore = this.m_20197_().size() > 1 ? (seat == 0 ? 0.3D : -0.5D) : 0.0D;
        // Rotating by minus the yaw in radians turns the local offset into world axes, so the
        // seats stay fore and aft as the cloud turns.
        Vec3 offset = new Vec3(0.0D, 0.0D, fore)
                .m_82524_(-this.m_146908_() * ((float) Math.PI / 180F));
        // The rider's height is the cloud's Y, plus 0.35 from m_6048_, plus the passenger's own
        // m_6049_ offset.
        move.m_20372_(passenger,
                this.m_20185_() + offset.f_82479_,
                this.m_20186_() + this.m_6048_() + passenger.m_6049_(),
                this.m_20189_() + offset.f_82481_);
        // Adds the same tick turn to both of the rider's yaw values, so riders turn with the
        // cloud.
        passenger.m_146922_(passenger.m_146908_() + this.deltaRotation);
        passenger.m_5616_(passenger.m_6080_() + this.deltaRotation);
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // The given step count, pitch and teleport flag are ignored, and interpolation always runs
        // over 10 ticks.
        this.lerpX = x; this.lerpY = y; this.lerpZ = z; this.lerpYRot = yRot; this.lerpSteps = 10;
    }

    private void tickLerp() {
        // On a controlling side any pending interpolation is dropped, so network targets never
        // override its own movement.
        if (this.m_6109_()) {
            this.lerpSteps = 0;
            this.m_217006_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        }
        if (this.lerpSteps > 0) {
            // Each step closes 1/lerpSteps of the remaining gap. The first step covers a tenth and
            // the last covers the rest, so the cloud ends exactly on the target.
            double x = this.m_20185_() + (this.lerpX - this.m_20185_()) / this.lerpSteps;
            double y = this.m_20186_() + (this.lerpY - this.m_20186_()) / this.lerpSteps;
            double z = this.m_20189_() + (this.lerpZ - this.m_20189_()) / this.lerpSteps;
            this.m_146922_(this.m_146908_() + (float) Mth.m_14175_(this.lerpYRot - this.m_146908_()) / this.lerpSteps);
            --this.lerpSteps;
            this.m_6034_(x, y, z);
        }
    }
}
