/*
 * Drives a skeleton's bow attack while it has a target and holds a bow. Each update it tracks how
 * long the target has been continuously visible and walks toward the target until it is in range
 * and has been seen long enough. It then stands still and shoots when the target lies within its
 * forward arc. attackTime is the shared countdown: start sets it to 0 so the first eligible update
 * fires, a shot resets it from reloadTicksFor, and stop returns it to -1 and clears seeTime.
 */
package com.allenia.goldswands.entity;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.phys.Vec3;

/**
 * Bow attack goal for skeletons: the mob shoots only after the target has been in sight for a
 * while, is within range and is in front of it, and the reload time scales with the distance to
 * the target.
 */
public class BedrockRangedAttackGoal extends Goal {

    /** Attack interval bounds; reload ticks are a function of the distance to the
     *  target, clamped into [MIN, MAX].
     */
    public static final int ATTACK_INTERVAL_MIN_TICKS = 20;
    public static final int ATTACK_INTERVAL_MAX_TICKS = 60;
    /** Distance at which the reload reaches ATTACK_INTERVAL_MAX_TICKS. */
    public static final float RELOAD_SCALE_RADIUS = 15.0F;
    /** Target must be at most this far to be attacked. */
    public static final float ATTACK_RADIUS = 15.0F;
    /** Ticks of line of sight required before shooting. */
    private static final int TARGET_IN_SIGHT_TICKS = 20;
    /** Full width of the shooter's forward arc, measured on the horizontal plane. */
    private static final float RANGED_FOV_DEGREES = 90.0F;
    /** Movement speed while chasing the target. */
    private static final double SPEED_MULTIPLIER = 1.0;
    /**
     * Turn limits handed to the look control on every update.
     */
    private static final float Y_MAX_HEAD_ROTATION = 30.0F;
    private static final float X_MAX_ROTATION = 30.0F;

    private final AbstractSkeleton mob;
    /**
     * Squared once in the constructor so range checks avoid a square root: a radius of 15 becomes
     * 225.
     */
    private final float attackRadiusSqr;

    /**
     * -1 while the goal is idle, and 0 or less means ready to fire.
     */
    private int attackTime = -1;
    /**
     * A positive value counts consecutive visible updates, and a negative value counts consecutive
     * hidden ones.
     */
    private int seeTime;

    public BedrockRangedAttackGoal(AbstractSkeleton pMob) {
        this.mob = pMob;
        this.attackRadiusSqr = ATTACK_RADIUS * ATTACK_RADIUS;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return this.mob.m_5448_() != null && isHoldingBow();
    }

    private boolean isHoldingBow() {
        return this.mob.m_21093_(stack -> stack.m_41720_() instanceof BowItem);
    }

    @Override
    public boolean m_8045_() {
        // Keeps running while a target remains or navigation is still in progress, but always
        // stops once no bow is held.
        return (this.m_8036_() || !this.mob.m_21573_().m_26571_()) && isHoldingBow();
    }

    @Override
    public void m_8056_() {
        super.m_8056_();
        this.mob.m_21561_(true);
        // Ready to shoot as soon as the target is engaged.
        this.attackTime = 0;
    }

    @Override
    public void m_8041_() {
        super.m_8041_();
        this.mob.m_21561_(false);
        this.seeTime = 0;
        this.attackTime = -1;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = this.mob.m_5448_();
        if (target == null) return;

        double distSqr = this.mob.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        boolean canSee = this.mob.m_21574_().m_148306_(target);
        // Counts up while the target is visible and down while it isn't, resetting on each change.
        if (canSee != this.seeTime > 0) {
            this.seeTime = 0;
        }
        if (canSee) {
            this.seeTime++;
        } else {
            this.seeTime--;
        }
        // Needs both range and a sight streak of at least 20. If either fails, the mob keeps
        // pathing toward the target instead of standing.
        boolean canTargetFromHere = distSqr <= this.attackRadiusSqr && this.seeTime >= TARGET_IN_SIGHT_TICKS;

        if (canTargetFromHere) {
            // Stand still while in range.
            this.mob.m_21573_().m_26573_();
        } else {
            this.mob.m_21573_().m_5624_(target, SPEED_MULTIPLIER);
        }
        this.mob.m_21391_(target, Y_MAX_HEAD_ROTATION, X_MAX_ROTATION);

        // attackTime drops every update. If it reaches zero without a valid shot it is held at 0,
        // so the check repeats on each update instead of waiting a full reload.
        if (--this.attackTime <= 0) {
            // Shoot only when in range and facing the target; otherwise check again next tick.
            if (canTargetFromHere && withinRangedFov(target)) {
                this.mob.m_6504_(target, 1.0F);
                // The reload is based on this shot's distance. For example, distSqr 100 (10
                // blocks) gives 47 ticks.
                this.attackTime = reloadTicksFor(Math.sqrt(distSqr));
            } else {
                this.attackTime = 0;
            }
        }
    }

    /**
     * Distance-scaled reload: at point-blank range the mob is at its fastest
     * possible, at {@link #RELOAD_SCALE_RADIUS} and beyond it takes its full
     * time.
     */
    public static int reloadTicksFor(double distanceToTarget) {
        // Example: distance 7.5 gives t = 0.5 and 20 + round(0.5 × 40) = 40. Distance 0 gives 20,
        // and any distance of 15 or more gives 60.
        double t = Mth.m_14008_(distanceToTarget / RELOAD_SCALE_RADIUS, 0.0, 1.0);
        return ATTACK_INTERVAL_MIN_TICKS + (int) Math.round(t
                * (ATTACK_INTERVAL_MAX_TICKS - ATTACK_INTERVAL_MIN_TICKS));
    }

    private boolean withinRangedFov(LivingEntity target) {
        Vec3 look = this.mob.m_20252_(1.0F);
        Vec3 lookFlat = new Vec3(look.f_82479_, 0, look.f_82481_);
        Vec3 toTarget = new Vec3(target.m_20185_() - this.mob.m_20185_(), 0, target.m_20189_() - this.mob.m_20189_());
        // If either flattened vector is nearly zero, because the mob looks straight up or down or
        // the target is directly above or below, no direction can be judged and the check passes.
        if (lookFlat.m_82556_() < 1.0E-7 || toTarget.m_82556_() < 1.0E-7) return true;
        double cos = lookFlat.m_82541_().m_82526_(toTarget.m_82541_());
        // Half of the 90-degree arc gives cos 45° ≈ 0.707. A target 60 degrees off the look
        // direction gives 0.5 and is rejected.
        return cos >= Math.cos(Math.toRadians(RANGED_FOV_DEGREES / 2.0));
    }
}
