/*
 * A skeleton that picks a bow or melee goal from what it holds, and aims long bow shots by solving
 * for a launch velocity instead of using a fixed lift. m_32164_ swaps the goals, and m_6504_
 * builds and fires the arrow. Past 20 blocks of horizontal distance, m_6504_ asks solveLaunch
 * about each stepped power. solveLaunch scans whole flight ticks with launchResidual and then
 * bisects; both rely on velocityForFlightTime, which inverts a per-tick model of drag and gravity.
 */
package com.allenia.goldswands.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class DecayedSkeletonEntity extends Skeleton {

    // Beyond VANILLA_LIFT_RANGE, shots try launch powers from ARROW_POWER up
    // to MAX_ARROW_POWER for one that can reach the target, modelling arrow
    // drag and gravity per tick.
    private static final float ARROW_POWER = 1.6F;
    private static final float MAX_ARROW_POWER = 2.6F;
    private static final float ARROW_POWER_STEP = 0.05F;
    private static final double VANILLA_LIFT_RANGE = 20.0D;
    private static final double ARROW_DRAG = 0.99D;
    private static final double ARROW_GRAVITY = 0.05D;
    private static final int MAX_FLIGHT_TICKS = 200;
    /**
     * Built lazily on the first call and then kept, so later calls remove the very instances they
     * added earlier.
     */
    private BedrockRangedAttackGoal bedrockBowGoal;
    private MeleeAttackGoal bedrockMeleeGoal;
    private static final double FOLLOW_RANGE = 64.0D;

    public DecayedSkeletonEntity(EntityType<? extends DecayedSkeletonEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_32166_() {
        return AbstractSkeleton.m_32166_().m_22268_(Attributes.f_22277_, FOLLOW_RANGE);
    }

    @Override
    public void m_32164_() {
        // Goals are only built and swapped on the server, and not at all before a level exists.
        if ((this.m_9236_() == null) || (this.m_9236_().f_46443_)) {
            return;
        }
        if (this.bedrockBowGoal == null) {
            this.bedrockBowGoal = new BedrockRangedAttackGoal(this);
        }
        if (this.bedrockMeleeGoal == null) {
            // Its two overridden hooks switch a flag on the skeleton on and then off again around
            // the goal's run.
            this.bedrockMeleeGoal = new MeleeAttackGoal(this, 1.25D, true) {
                @Override
                public void m_8056_() {
                    super.m_8056_();
                    DecayedSkeletonEntity.this.m_21561_(true);
                }

                @Override
                public void m_8041_() {
                    super.m_8041_();
                    DecayedSkeletonEntity.this.m_21561_(false);
                }
            };
        }
        // Both goals are removed first, so repeated calls never leave two attack goals queued at
        // once.
        this.f_21345_.m_25363_(this.bedrockBowGoal);
        this.f_21345_.m_25363_(this.bedrockMeleeGoal);
        ItemStack itemstack = this.m_21120_(ProjectileUtil.getWeaponHoldingHand(this, (item) -> {
            return item instanceof BowItem;
        }));

        // The bow goal is used only when the bow-hand stack is this exact item; anything else,
        // including an empty hand, gets melee.
        if (itemstack.m_150930_(Items.f_42411_)) {
            this.f_21345_.m_25352_(4, this.bedrockBowGoal);
        } else {
            this.f_21345_.m_25352_(4, this.bedrockMeleeGoal);
        }
    }

    /** Arrow inaccuracy based on difficulty (lower = more accurate). */
    private float getArrowInaccuracy() {
        float inaccuracy;
        switch (this.m_9236_().m_46791_()) {
            case HARD -> inaccuracy = 1.0F;
            case NORMAL -> inaccuracy = 2.0F;
            default -> inaccuracy = 4.0F;
        }
        return inaccuracy;
    }

    @Override
    public void m_6504_(LivingEntity target, float velocity) {
        ItemStack arrowStack = this.m_6298_(
            this.m_21120_(ProjectileUtil.getWeaponHoldingHand(this, (item) -> item instanceof BowItem)));
        AbstractArrow arrow = this.m_7932_(arrowStack, velocity);
        if (this.m_21205_().m_41720_() instanceof BowItem bow) {
            arrow = bow.customArrow(arrow);
        }
        // Up to VANILLA_LIFT_RANGE, use the vanilla shot. Past it, choose the
        // smallest stepped power for which a launch velocity reaches the
        // target; fall back to the vanilla shot if none does.
        double dx = target.m_20185_() - this.m_20185_();
        // Measured from the arrow's own spawn height to a third of the way up the target.
        double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float power = ARROW_POWER;
        double[] drift = null;
        if (horizontal > VANILLA_LIFT_RANGE) {
            // The small epsilon keeps the last step despite float drift, giving 21 powers from 1.6
            // to 2.6. The first power that solves wins, so the weakest sufficient shot is used.
            for (float p = ARROW_POWER; p <= MAX_ARROW_POWER + 0.0001F; p += ARROW_POWER_STEP) {
                double[] solution = solveLaunch(horizontal, dy, p);
                if (solution != null) {
                    power = p;
                    drift = solution;
                    break;
                }
            }
        }
        if (drift != null) {
            arrow.m_6686_(dx / horizontal * drift[0], drift[1],
                    dz / horizontal * drift[0], power, this.getArrowInaccuracy());
        } else {
            // Vanilla-style aim lifts the target offset by 0.2 per block of horizontal distance;
            // for example, 15 blocks adds 3.
            arrow.m_6686_(dx, dy + horizontal * vanillaVerticalTuning(),
                    dz, ARROW_POWER, this.getArrowInaccuracy());
        }
        // Pitch is 1/(r*0.4+0.8) for r in [0,1), so it falls between about 0.83 and 1.25.
        this.m_5496_(SoundEvents.f_12382_, 1.0F,
                1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.8F));
        this.m_9236_().m_7967_(arrow);
    }

    private static float vanillaVerticalTuning() {
        return 0.2F;
    }

    @Override
    protected ResourceLocation m_7582_() {
        return EntityType.f_20524_.m_20677_();
    }

    // Finds the earliest flight time (in ticks, up to MAX_FLIGHT_TICKS) at which
    // an arrow launched at the given speed reaches the offset, refined by
    // bisection; returns the launch velocity {horizontal, vertical} or null.
    private static double[] solveLaunch(double horizontal, double vertical, double speed) {
        // A target straight above or below leaves no horizontal distance to divide by, so the
        // caller falls back to the vanilla shot.
        if (horizontal < 0.0001D) {
            return null;
        }
        int fastest = 0;
        // Shorter flights need more speed, so the first tick with a residual at or below zero is
        // the earliest reachable flight time. If none is found within 200 ticks, there is no
        // solution.
        for (int ticks = 1; ticks <= MAX_FLIGHT_TICKS; ticks++) {
            double residual = launchResidual(horizontal, vertical, speed, ticks);
            if (residual <= 0.0D) {
                fastest = ticks;
                break;
            }
        }
        if (fastest <= 0) {
            return null;
        }
        // Bisects between the last tick that is too fast and the first reachable one. lo stays
        // above zero because zero ticks would make the drag allowance zero, and hi always keeps
        // the residual at or below zero.
        double lo = fastest - 1 < 0.0001D ? 0.0001D : fastest - 1;
        double hi = fastest;
        for (int i = 0; i < 40; i++) {
            double mid = (lo + hi) * 0.5D;
            if (launchResidual(horizontal, vertical, speed, mid) > 0.0D) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return velocityForFlightTime(horizontal, vertical, hi);
    }

    private static double launchResidual(double horizontal, double vertical, double speed, double flightTicks) {
        double[] velocity = velocityForFlightTime(horizontal, vertical, flightTicks);
        // Squared speed needed for this flight time minus the squared speed available; a result of
        // zero or less means the given speed is enough.
        return velocity[0] * velocity[0] + velocity[1] * velocity[1] - speed * speed;
    }

    private static double[] velocityForFlightTime(double horizontal, double vertical, double flightTicks) {
        // Sum of 0.99^k for k below t. For example, 30 blocks level in 20 ticks gives about 18.21,
        // so horizontal is 1.647 and vertical is 100/18.21-5 = 0.491. That is a speed of about
        // 1.72, which is above 1.6, so 20 ticks is too fast at that power.
        double dragAllowance = (1.0D - Math.pow(ARROW_DRAG, flightTicks))
                / (1.0D - ARROW_DRAG);
        // Gravity over one minus drag, 0.05/0.01 = 5, is the speed at which drag would cancel
        // gravity.
        double gravityAllowance = ARROW_GRAVITY / (1.0D - ARROW_DRAG);
        return new double[] {
                horizontal / dragAllowance,
                (vertical + gravityAllowance * flightTicks) / dragAllowance
                        - gravityAllowance
        };
    }
}
