/*
 * Flying mob whose AI tick picks between an idle drift below island undersides and a hunt of
 * whoever last hurt it. Hurting it records the attacker and restarts a 600-tick anger timer. Each
 * AI tick counts that timer down and drops the grudge on death, timeout, a level change, more than
 * 64 blocks of distance, or the attacker turning creative or spectator. Both modes only choose a
 * point and call steerTo, which blends velocity towards it. The body is then turned to face the
 * flight direction.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A large {@link ButterflyEntity}. It drifts below the underside of floating islands. When hurt by a
 * living attacker (other than a creative or spectator player) it turns hostile towards it for 30
 * seconds: it circles above the attacker, swoops in to attack, and goes back to circling.
 */
public class BiggerflyEntity extends ButterflyEntity
{
    /** Range of drift target heights used while no island underside is known. */
    private static final double BAND_LOW = -13.0;
    /**
     * These are absolute Y values, used as they are while no underside has been found.
     */
    private static final double BAND_HIGH = -6.0;
    /** How far below the island underside a drift target sits, re-rolled for each target. */
    private static final double BELOW_ISLAND_MIN = 3.0;
    /**
     * Example: an underside at 40 gives drift targets between y 30 and y 37.
     */
    private static final double BELOW_ISLAND_MAX = 10.0;
    /** Last known island underside Y; NaN until one is found. */
    private double underside = Double.NaN;

    /** Y of the lowest non-air block in the column at (x, z), or NaN if it isn't loaded or is empty. */
    public static double islandUnderside(net.minecraft.world.level.Level level, double x, double z)
    {
        // Only x and z matter; y is overwritten while scanning upwards from the level's lowest Y,
        // so the first non-air block found is the lowest one.
        net.minecraft.core.BlockPos.MutableBlockPos p = new net.minecraft.core.BlockPos.MutableBlockPos(x, 0, z);
        // An unloaded column returns NaN, so tickDrift keeps its previous underside.
        if (!level.m_46805_(p)) return Double.NaN;
        for (int y = level.m_141937_(); y < level.m_151558_(); y++)
        {
            p.m_142448_(y);
            if (!level.m_8055_(p).m_60795_()) return (double) y;
        }
        return Double.NaN;
    }

    /**
     * Setting NaN makes drifting fall back to the fixed band.
     */
    public void setUnderside(double y) { this.underside = y; }

    /**
     * Speeds cap the wanted per-tick velocity in steerTo: drifting is slowest and the swoop is
     * fastest.
     */
    private static final double DRIFT_SPEED = 0.12;
    private static final double CIRCLE_SPEED = 0.35;
    private static final double SWOOP_SPEED = 0.8;
    /** Circling the attacker: radius and height above it before the dive. */
    private static final double CIRCLE_RADIUS = 8.0;
    private static final double CIRCLE_HEIGHT = 7.0;
    /** How long it stays hostile after being hurt. */
    private static final int ANGER_TICKS = 600; // 30 seconds
    /** Circling time between dives, in ticks (randomised). */
    private static final int CIRCLE_MIN = 60;
    private static final int CIRCLE_MAX = 120;

    @Nullable
    private Vec3 driftTarget;
    /** Who we're angry at, if anyone. */
    @Nullable
    private LivingEntity angerTarget;
    /**
     * Counts down once per AI tick while a target is held.
     */
    private int angerTicks;
    /** Swoop state machine: circle for a while, then dive until impact or timeout. */
    private boolean swooping;
    /**
     * Ticks spent in the current circle or swoop phase; reset whenever the phase flips.
     */
    private int phaseTicks;
    /**
     * Grows by 0.06 radians per circling tick, about 105 ticks per orbit; it is never reset, so
     * the orbit resumes where it left off.
     */
    private float circleAngle;

    public BiggerflyEntity(EntityType<? extends BiggerflyEntity> type, Level level)
    {
        super(type, level);
    }

    public static AttributeSupplier.Builder createBiggerflyAttributes()
    {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22281_, 6.0);
    }

    @Override
    protected Component m_5677_()
    {
        return Component.m_237115_("entity.goldswands.biggerfly");
    }

    @Override
    public int m_213860_()
    {
        return 5;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        // Anger is taken only on the server, only if damage was actually applied, and only from a
        // living cause other than itself.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !this.m_9236_().f_46443_
                && source.m_7639_() instanceof LivingEntity attacker
                && attacker != this
                && !(attacker instanceof Player p && (p.m_7500_() || p.m_5833_())))
        {
            // A new attacker restarts the circle phase; further hits by the same attacker only
            // refresh the timer.
            if (this.angerTarget != attacker)
            {
                this.swooping = false;
                this.phaseTicks = 0;
            }
            this.angerTarget = attacker;
            this.angerTicks = ANGER_TICKS;
        }
        return hurt;
    }

    // --- Hostile flight -----------------------------------------------------

    @Override
    protected void m_8024_()
    {
        // Tick down / forget an expired or unreachable grudge.
        if (this.angerTarget != null
                && (!this.angerTarget.m_6084_()
                || --this.angerTicks <= 0
                || this.angerTarget.m_9236_() != this.m_9236_()
                || this.m_20280_(this.angerTarget) > 64.0 * 64.0
                || (this.angerTarget instanceof Player p && (p.m_7500_() || p.m_5833_()))))
        {
            // angerTicks is decremented only inside the condition, and short-circuiting means a
            // dead target is dropped before the timer is counted down.
            this.angerTarget = null;
            this.swooping = false;
        }

        if (this.angerTarget != null)
        {
            this.tickHunt(this.angerTarget);
        }
        else
        {
            this.tickDrift();
        }

        // Nose the body into the flight path.
        Vec3 v = this.m_20184_();
        // Facing is left unchanged when horizontal speed is almost zero.
        if (v.m_165925_() > 1.0E-4)
        {
            // Example: moving along +z gives atan2 of 90 degrees, minus 90, so a yaw of 0; body
            // and head yaw follow the same value.
            float yaw = (float) (Mth.m_14136_(v.f_82481_, v.f_82479_) * 57.2957763671875) - 90.0F;
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
    }

    private void tickDrift()
    {
        // A new target is picked when there is none, when within 2 blocks of it, or on a 1-in-300
        // chance each tick.
        if (this.driftTarget == null
                || this.m_20182_().m_82557_(this.driftTarget) < 4.0
                || this.f_19796_.m_188503_(300) == 0)
        {
            // Pick a new point 8 to 28 blocks away and place it below the island there, if there is one.
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double dist = 8.0 + this.f_19796_.m_188500_() * 20.0;
            double tx = this.m_20185_() + Math.cos(angle) * dist;
            double tz = this.m_20189_() + Math.sin(angle) * dist;
            double under = islandUnderside(this.m_9236_(), tx, tz);
            // A found underside is remembered, so later targets over open air still sit below the
            // last island seen.
            if (!Double.isNaN(under)) this.underside = under;
            double ty = Double.isNaN(this.underside)
                    ? Mth.m_14139_(this.f_19796_.m_188500_(), BAND_LOW, BAND_HIGH)
                    : this.underside - Mth.m_14139_(this.f_19796_.m_188500_(), BELOW_ISLAND_MIN, BELOW_ISLAND_MAX);
            this.driftTarget = new Vec3(tx, ty, tz);
        }
        this.steerTo(this.driftTarget, DRIFT_SPEED, 0.08);
    }

    private void tickHunt(LivingEntity target)
    {
        this.phaseTicks++;

        if (!this.swooping)
        {
            // Circle the target: high orbit, slow turn rate.
            this.circleAngle += 0.06F;
            Vec3 spot = target.m_20182_().m_82520_(
                    Math.cos(this.circleAngle) * CIRCLE_RADIUS,
                    CIRCLE_HEIGHT,
                    Math.sin(this.circleAngle) * CIRCLE_RADIUS);
            // A turn factor of 0.15 moves velocity 15 % of the way to the wanted velocity each
            // tick.
            this.steerTo(spot, CIRCLE_SPEED, 0.15);

            // The threshold is re-rolled every tick between 60 and 119, so the dive starts at a
            // slightly random moment.
            if (this.phaseTicks > CIRCLE_MIN + this.f_19796_.m_188503_(CIRCLE_MAX - CIRCLE_MIN))
            {
                this.swooping = true;
                this.phaseTicks = 0;
                this.m_5496_(SoundEvents.f_12232_, 2.0F, 1.2F);
            }
            return;
        }

        // Swoop: dive at the torso until it connects, times out or hits a wall.
        this.steerTo(target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0), SWOOP_SPEED, 0.3);

        // Contact is tested against its own box grown by 0.3; a hit attacks once and goes back to
        // circling.
        if (this.m_20191_().m_82400_(0.3).m_82381_(target.m_20191_()))
        {
            this.m_7327_(target);
            this.m_5496_(SoundEvents.f_12228_, 1.5F, 1.0F);
            this.swooping = false;
            this.phaseTicks = 0;
        }
        else if (this.phaseTicks > 60 || this.f_19862_)
        {
            // Gives up after 60 ticks of diving or on hitting a wall, then circles again.
            this.swooping = false;
            this.phaseTicks = 0;
        }
    }

    /** Steers the deltaMovement toward a point at a fixed speed (flight without gravity). */
    private void steerTo(Vec3 target, double speed, double turn)
    {
        Vec3 to = target.m_82546_(this.m_20182_());
        double dist = to.m_82553_();
        // The wanted velocity points at the target with length min(speed, dist), so it slows
        // inside the last stretch instead of overshooting.
        Vec3 wanted = dist < 1.0E-3 ? Vec3.f_82478_ : to.m_82490_(Math.min(speed, dist) / dist);
        Vec3 v = this.m_20184_();
        // Example: speed 0.8 at distance 0.5 wants a length of 0.5; with turn 0.3 and zero current
        // velocity, the new velocity is 0.15 long.
        this.m_20256_(v.m_82549_(wanted.m_82546_(v).m_82490_(turn)));
    }

}
