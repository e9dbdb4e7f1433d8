/*
 * An Animal that never breeds and hunts pigs, hoglins, zoglins and other boars using one charge
 * goal. The goal runs while the current target is alive and chargeCooldown is zero. It chases at
 * chargeSpeed, and when an attack lands within reach it knocks the target back and sets the
 * cooldown. m_8119_ counts chargeCooldown back down, so the goal and the tick together allow at
 * most one landed charge per CHARGE_COOLDOWN_TICKS. mindControlled only controls whether other
 * boars are chosen as targets.
 */
package com.allenia.goldswands.entity;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Dracosian Boar — an Animal mob.
 *
 *  - Charges at its target, attacking with extra knockback, then waits out a cooldown
 *  - Hunts pigs, hoglins, zoglins and, unless mind-controlled, other Dracosian Boars
 *  - Does not breed
 */
public class DracosianBoarEntity extends Animal {

    /** Size multiplier applied to the base dimensions. */
    public static final float SCALE = 1.5f;
    private static final float BASE_WIDTH = 0.9f;
    private static final float BASE_HEIGHT = 0.9f;
    /**
     * WIDTH and HEIGHT both come to 0.9 × 1.5 = 1.35.
     */
    public static final float WIDTH = BASE_WIDTH * SCALE;
    public static final float HEIGHT = BASE_HEIGHT * SCALE;

    static final int CHARGE_COOLDOWN_TICKS = 40; // 2 seconds

    /**
     * This is package-private so the nested goal can read and set it. A value of 0 means a charge
     * may start.
     */
    int chargeCooldown;

    /**
     * The targeting lambda reads this field on every check, so changing it takes effect at the
     * next target search without rebuilding goals.
     */
    private boolean mindControlled = false;

    public void setMindControlled(boolean mindControlled) {
        this.mindControlled = mindControlled;
    }

    public boolean isMindControlled() {
        return mindControlled;
    }

    public DracosianBoarEntity(EntityType<? extends DracosianBoarEntity> type, Level level) {
        super(type, level);
    }

    /** Dracosian boars do not reproduce. */
    @Override
    @Nullable
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        // Returning null means no offspring is ever produced.
        return null;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 5.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Charge attack — highest priority after float
        this.f_21345_.m_25352_(1, new DracosianBoarChargeGoal(this, 1.8));
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        // Retaliate when hurt
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, DracosianBoarEntity.class, DracosisEntity.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Pig.class, 5, true, false, null));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Hoglin.class, 5, true, false, null));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Zoglin.class, 5, true, false, null));
        // The lambda ignores its argument n and tests this boar's own flag. A mind-controlled boar
        // skips every other boar, whatever state that boar is in.
        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<>(this, DracosianBoarEntity.class, 5, true, false, n -> !mindControlled));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This decrement is the only thing that lowers the cooldown set in m_8037_ back to zero.
        if (this.chargeCooldown > 0) this.chargeCooldown--;
    }

    // -------------------------------------------------------------------------
    // Charge goal
    // -------------------------------------------------------------------------

    /**
     * Instant charge attack. When a target is within striking distance the boar
     * charges directly at it and deals knockback. Only cares about the target
     * it is currently attacking — it NEVER changes its own target.
     */
    private static class DracosianBoarChargeGoal extends Goal {
        private final DracosianBoarEntity boar;
        private final double chargeSpeed;

        DracosianBoarChargeGoal(DracosianBoarEntity boar, double chargeSpeed) {
            this.boar = boar;
            this.chargeSpeed = chargeSpeed;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = this.boar.m_5448_();
            return target != null && target.m_6084_() && this.boar.chargeCooldown <= 0;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = this.boar.m_5448_();
            // m_8045_ repeats the start test, so the goal stops as soon as a hit sets
            // chargeCooldown. m_8041_ then resets the m_21561_ flag and stops navigation.
            return target != null && target.m_6084_() && this.boar.chargeCooldown <= 0;
        }

        @Override
        public void m_8056_() {
            this.boar.m_21561_(true);
        }

        @Override
        public void m_8041_() {
            this.boar.m_21561_(false);
            this.boar.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = this.boar.m_5448_();
            if (target == null) return;

            this.boar.m_21563_().m_24960_(target, 30.0f, 30.0f);
            this.boar.m_21573_().m_5624_(target, this.chargeSpeed);

            double dist = this.boar.m_20280_(target);
            // Reach is twice the boar's m_20205_ plus the target's, squared to compare with the
            // squared distance. For example, 1.35 and 0.9 give (2.7 + 0.9)² = 12.96, which is 3.6
            // blocks.
            double reachSq = (this.boar.m_20205_() * 2.0f + target.m_20205_())
                    * (this.boar.m_20205_() * 2.0f + target.m_20205_());

            if (dist <= reachSq && this.boar.m_142582_(target)) {
                this.boar.m_6674_(InteractionHand.MAIN_HAND);
                // Knockback and the cooldown apply only when m_7327_ returns true. A failed attack
                // leaves the cooldown at zero, so the boar keeps charging.
                if (this.boar.m_7327_(target)) {
                    double dx = target.m_20185_() - this.boar.m_20185_();
                    double dz = target.m_20189_() - this.boar.m_20189_();
                    // The boar-to-target offset is passed negated, with strength 1.2.
                    target.m_147240_(1.2, -dx, -dz);
                    this.boar.chargeCooldown = CHARGE_COOLDOWN_TICKS;
                    this.boar.m_21573_().m_26573_();
                }
            }
        }
    }
}
