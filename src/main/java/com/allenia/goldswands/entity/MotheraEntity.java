/*
 * Runs a flying boss on each server AI tick. Each tick she keeps or drops a target, then either
 * fights it or drifts about a home point, and then turns to face the target or her flight path.
 * Fighting is a small state machine held in swoopTicks. While hovering she counts swoopIn down,
 * cycles through random stations around the target and fires every SHOT_TICKS. While swooping she
 * dives straight in until a bite or SWOOP_TIMEOUT, and then endSwoop puts her back to hovering.
 * All movement goes through steer, which blends her current velocity toward a capped desired
 * velocity.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Mothera, a boss form of the Biggerfly. In combat she hovers at random vantage points
 * around her target and fires at it: mostly small fireballs, sometimes an explosive large
 * fireball. Every so often she swoops straight at the target instead. Without a target she
 * drifts around her home position. On death she breaks apart into a swarm of butterflies.
 */
public class MotheraEntity extends BiggerflyEntity implements IGoldsWandsBoss, Enemy {

    // ---- Hunting / movement tuning ----
    private static final double HUNT_RANGE = 48.0;
    /**
     * Twice HUNT_RANGE, which leaves a gap: a player picked up within 48 blocks stays hunted until
     * they are farther than 96. Both ranges are compared as squared distances.
     */
    private static final double LOSE_RANGE = 96.0;
    /** Cruise speed toward her hover station. */
    private static final double STATION_SPEED = 0.55;
    /** The swoop dive speed. */
    private static final double SWOOP_SPEED = 1.1;
    /** Drift speed while she has no target. */
    private static final double DRIFT_SPEED = 0.18;
    // Hover station picked at a random bearing, distance and height around the target.
    private static final double STATION_RADIUS_MIN = 14.0;
    /**
     * tickFight adds half her width to this, so a station lies 14 to 22 blocks plus half her width
     * out from the target horizontally.
     */
    private static final double STATION_RADIUS_MAX = 22.0;
    /**
     * Height above the target's feet: a target at y 64 with a roll of 10 gives a station at y 74.
     */
    private static final double STATION_HEIGHT_MIN = 8.0;
    private static final double STATION_HEIGHT_MAX = 14.0;
    /** She holds each vantage point for this many ticks (random) before picking the next. */
    private static final int STATION_MIN_TICKS = 40;
    private static final int STATION_MAX_TICKS = 80;
    /** Random interval between swoops. */
    private static final int SWOOP_MIN_TICKS = 200;
    private static final int SWOOP_MAX_TICKS = 300;
    /** Swoop timeout; a swoop ends early as soon as she bites. */
    private static final int SWOOP_TIMEOUT = 80;

    // ---- Ranged attack tuning ----
    /** Ticks between shots while hovering. */
    private static final int SHOT_TICKS = 40;
    /** Roughly one shot in this many is EXPLOSIVE (a large fireball); the rest are small. */
    private static final int EXPLOSIVE_ONE_IN = 3;
    /** Fixed blast power of the explosive round. */
    private static final int EXPLOSION_POWER = 2;
    /** Damage of her small fireballs. */
    private static final float SMALL_FIREBALL_DAMAGE = 8.0F;

    /** Ticks between melee bites. */
    private static final int MELEE_COOLDOWN = 20;
    /** Drift radius around home while passive. */
    private static final double DRIFT_RADIUS = 24.0;
    /** Butterflies spawned when she dies. */
    private static final int SWARM_SIZE = 24;
    /** Lowest Y she steers toward. */
    private static final double MIN_Y = -8.0;

    /**
     * Built with her display name at construction. m_6593_ and m_7378_ push the name again
     * whenever it can change, and m_8024_ sets its progress on every AI tick.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.m_5446_(), BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);

    /** The entity she is hunting. */
    @Nullable private LivingEntity target;
    /** Home position used for the passive drift. */
    @Nullable private BlockPos homePos;
    /** The current hovering vantage point while in combat. */
    @Nullable private Vec3 station;
    /** The current wander point while passive. */
    @Nullable private Vec3 driftPoint;
    /** Ticks left before she picks a fresh hover vantage point. */
    private int stationTicks;
    /** Ticks until the next swoop. */
    private int swoopIn = SWOOP_MIN_TICKS;
    /** -1 = hovering; >= 0 = swooping at the target, ticking toward the timeout. */
    private int swoopTicks = -1;
    /** Ticks until her next shot while hovering. */
    private int shotCooldown = SHOT_TICKS;
    /** Ticks until her next melee swing. */
    private int meleeCooldown;

    public MotheraEntity(EntityType<? extends MotheraEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_21364_ = 1000; // boss XP
    }

    public static AttributeSupplier.Builder createMotheraAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 800.0)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22282_, 1.5)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 96.0);
    }

    @Override
    protected Component m_5677_() {
        return Component.m_237115_("entity.goldswands.mothera");
    }

    @Override
    public int m_213860_() { // fixed XP
        return 1000;
    }

    // ----- Boss rules -----

    /** Never despawns when far away. */
    public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    /** Always persistent. */
    public boolean m_8023_() { return true; }

    /** Cannot be leashed. */
    public boolean m_6573_(Player player) { return false; }

    /** Never counts as stuck in a wall. */
    public boolean m_5830_() { return false; }

    /** Cannot change dimensions. */
    @Override
    public boolean m_6072_() { return false; }

    // ----- Boss bar bookkeeping -----

    @Override
    public void m_6457_(ServerPlayer player) { // startSeenByPlayer
        // Adds the player to the boss bar after the usual handling, and stopSeenByPlayer removes
        // them, so the bar's audience follows who sees her.
        super.m_6457_(player);
        this.bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) { // stopSeenByPlayer
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    @Override
    public void m_6593_(@Nullable Component name) { // setCustomName
        super.m_6593_(name);
        // The bar text is read again from her current display name, so a rename shows on the bar.
        this.bossEvent.m_6456_(this.m_5446_());
    }

    // ----- Persistence (home position and boss bar name) -----

    @Override
    public void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        super.m_7380_(tag);
        // Written only once a home exists. m_8024_ fills it on the first AI tick, so a save made
        // before that stores no key.
        if (this.homePos != null) {
            tag.m_128365_("MotheraHome", NbtUtils.m_129224_(this.homePos));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        super.m_7378_(tag);
        if (tag.m_128441_("MotheraHome")) {
            this.homePos = NbtUtils.m_129239_(tag.m_128469_("MotheraHome"));
        }
        // The bar took the name known at construction, before saved data was loaded, so a saved
        // custom name has to be pushed to it here.
        if (this.m_8077_()) {
            this.bossEvent.m_6456_(this.m_5446_());
        }
    }

    // ----- Aggression -----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A successful hit from any valid living attacker replaces the current target, even a
        // valid one. Self-inflicted damage and hits that fail change nothing.
        boolean hurt = super.m_6469_(source, amount);
        // Damage from a valid living attacker (not creative/spectator players) makes her hunt it.
        if (hurt && !this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker) {
            if (attacker != this && isValidTarget(attacker)) {
                this.target = attacker;
            }
        }
        return hurt;
    }

    @Override
    public void m_8119_() {
        // Keep no-physics on every tick before the regular tick runs.
        this.f_19794_ = true;
        super.m_8119_();
    }

    /** On death she breaks apart into a swarm of her baby form. */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // The swarm is spawned only on a server level; on any other level only the superclass
        // death handling runs.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (int i = 0; i < SWARM_SIZE; i++) {
            ButterflyEntity fly = ModEntities.BUTTERFLY.get().m_20615_(level);
            if (fly == null) {
                continue;
            }
            // Each butterfly starts inside her box: x and z within half her width either side of
            // her centre, y anywhere from her feet to her top, and a random yaw.
            fly.m_7678_(this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_(),
                    this.m_20186_() + this.f_19796_.m_188500_() * this.m_20206_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_(), this.f_19796_.m_188501_() * 360.0F, 0f);
            // The swarm keeps her colour.
            fly.setVariant(this.getVariant());
            fly.m_21530_();
            // A small random launch of up to 0.3 each way horizontally and 0 to 0.3 upward, so the
            // swarm scatters instead of stacking.
            fly.m_20334_((this.f_19796_.m_188500_() - 0.5) * 0.6, this.f_19796_.m_188500_() * 0.3, (this.f_19796_.m_188500_() - 0.5) * 0.6);
            level.m_7967_(fly);
        }
    }

    /** Drops a loot roll from her colour's matching table. */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // Every stack rolled from the table keyed by her variant is dropped at her position, on
        // top of the superclass drops.
        for (ItemStack stack :
                MotheraDrops.roll(ButterflyVariants.keyOf(this.getVariant()), this.f_19796_)) {
            this.m_19983_(stack);
        }
    }

    // ----- AI -----

    @Override
    protected void m_8024_() {
        // Boss bar progress is current health over maximum health; for example, 200 of 800 shows a
        // quarter-full bar.
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());

        // The first AI tick without a loaded home fixes it at her current block, which keeps
        // homePos non-null for tickDrift below.
        if (this.homePos == null) {
            this.homePos = this.m_20183_();
        }
        // The bite cooldown counts down here on every tick, whether she fights or drifts.
        if (this.meleeCooldown > 0) {
            this.meleeCooldown--;
        }

        // Target validation / reacquisition.
        if (this.target != null && !this.isValidTarget(this.target)) {
            this.target = null;
        }
        // Validation runs first, so a target that has just become invalid can be replaced by a
        // nearby player in the same tick.
        if (this.target == null) {
            this.target = this.findPlayer();
        }

        if (this.target != null) {
            this.tickFight(this.target);
        } else {
            // Losing the target cancels a swoop in progress. swoopIn keeps its count, so the
            // countdown picks up again with the next target.
            this.swoopTicks = -1;
            this.tickDrift(); // no target: drift around home
        }

        this.faceTravel();
    }

    /**
     * Shared by damage retargeting and the per-tick check: the entity must be alive, in her level,
     * within LOSE_RANGE, and not a creative or spectator player.
     */
    private boolean isValidTarget(LivingEntity t) {
        if (!t.m_6084_() || t.m_9236_() != this.m_9236_()) {
            return false;
        }
        // Forget anything that strays beyond the lose range.
        if (this.m_20280_(t) > LOSE_RANGE * LOSE_RANGE) {
            return false;
        }
        // Creative/spectator players are never valid hunt targets.
        return !(t instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    /** Nearest player (non-creative) within hunt range with line of sight; null if none. */
    @Nullable
    private LivingEntity findPlayer() {
        // Starting bestDist at the squared hunt range limits the search to 48 blocks and keeps
        // only the nearest player she can see. A closer player without line of sight is skipped
        // and does not block a farther visible one.
        Player best = null;
        double bestDist = HUNT_RANGE * HUNT_RANGE;
        for (Player p : this.m_9236_().m_6907_()) {
            if (p.m_7500_() || p.m_5833_() || !p.m_6084_()) {
                continue;
            }
            double d = this.m_20280_(p);
            if (d < bestDist && this.m_142582_(p)) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /** Mostly hovers around the target and shoots, but regularly swoops down to bite it. */
    private void tickFight(LivingEntity t) {
        // Melee if her slightly inflated box touches the target.
        if (this.meleeCooldown == 0 && this.m_20191_().m_82400_(0.5).m_82381_(t.m_20191_())) {
            // The cooldown resets after each bite, so she bites at most once per MELEE_COOLDOWN
            // ticks.
            this.m_7327_(t);
            this.meleeCooldown = MELEE_COOLDOWN;
            this.m_5496_(SoundEvents.f_12228_, 3.0F, 0.5F);
            // Biting ends a swoop immediately.
            if (this.swoopTicks >= 0) {
                // With the swoop ended here, the swoop branch below is skipped this tick and she
                // goes back to hovering under a fresh swoopIn.
                this.endSwoop();
            }
        }

        // --- Swooping: dive straight at the target until the bite or the timeout.
        if (this.swoopTicks >= 0) {
            // The counter goes up before the check, so a swoop without a bite runs for 81 ticks
            // before the timeout ends it.
            this.swoopTicks++;

            // Despite its name, this is a world point: the target's feet raised so that her
            // vertical centre lines up with the target's centre.
            Vec3 direction = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5 - this.m_20206_() * 0.5, 0);
            // The high turn factor of 0.25 lets the dive follow a moving target closely.
            this.steer(direction, SWOOP_SPEED, 0.25);

            if (this.swoopTicks > SWOOP_TIMEOUT) {
                this.endSwoop();
            }
            return;
        }

        // Count down to the next swoop; when it runs out, the swoop starts.
        if (--this.swoopIn <= 0) {
            this.swoopTicks = 0;
            this.m_5496_(SoundEvents.f_12232_, 4.0F, 0.6F);
            return;
        }

        // --- Hovering: pick a fresh vantage point at a random bearing, distance and height
        // around the target whenever the current one is reached or times out.
        if (this.station == null || --this.stationTicks <= 0 || this.m_20182_().m_82557_(this.station) < 4.0) {
            double a = this.f_19796_.m_188500_() * Math.PI * 2;
            // A random fraction picks r within the radius range, and half her width is added so a
            // wide body keeps the same gap to the target.
            double r = Mth.m_14139_(this.f_19796_.m_188500_(), STATION_RADIUS_MIN, STATION_RADIUS_MAX)
                    + this.m_20205_() * 0.5;
            double h = Mth.m_14139_(this.f_19796_.m_188500_(), STATION_HEIGHT_MIN, STATION_HEIGHT_MAX);
            // The bearing a places the station on a circle around the target, and y is held at or
            // above MIN_Y.
            this.station = new Vec3(
                    t.m_20185_() + Math.cos(a) * r,
                    Math.max(MIN_Y, t.m_20186_() + h),
                    t.m_20189_() + Math.sin(a) * r);
            // Each station is held for STATION_MIN_TICKS plus a random extra, drawn with the span
            // between the two tick constants as its bound.
            this.stationTicks = STATION_MIN_TICKS + this.f_19796_.m_188503_(STATION_MAX_TICKS - STATION_MIN_TICKS);
        }
        // Gentle vertical bob layered on top, so she floats rather than hangs rigid.
        Vec3 bob = new Vec3(0, Math.sin(this.f_19797_ * 0.25) * 1.5, 0);
        // The bob swings up to 1.5 blocks up and down with her tick count, and the turn factor of
        // 0.08 keeps the approach soft.
        this.steer(this.station.m_82549_(bob), STATION_SPEED, 0.08);

        // Fire at the target when she can see it.
        if (--this.shotCooldown <= 0) {
            this.shotCooldown = SHOT_TICKS;
            if (this.m_142582_(t)) {
                this.shootAt(t);
            }
        }
    }

    /** Ends the current swoop: back to hovering with a fresh random swoop interval. */
    private void endSwoop() {
        this.swoopTicks = -1;
        // The next swoop comes after SWOOP_MIN_TICKS plus a random extra, drawn with the span up
        // to SWOOP_MAX_TICKS as its bound.
        this.swoopIn = SWOOP_MIN_TICKS + this.f_19796_.m_188503_(SWOOP_MAX_TICKS - SWOOP_MIN_TICKS);
        this.station = null; // force a fresh hover pick
    }

    /** Fires one projectile at the target's centre: mostly a small fireball, sometimes an
     * explosive large fireball. The muzzle sits past her hitbox so the shot leaves her body. */
    private void shootAt(LivingEntity t) {
        // Aim at the target's mid-body, starting past her own hitbox radius.
        Vec3 aim = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
        Vec3 centre = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
        Vec3 dir = aim.m_82546_(centre).m_82541_();
        // The muzzle sits one block past half her width along the aim line; for example, a width
        // of 4 puts it 3 blocks from her centre.
        Vec3 from = centre.m_82549_(dir.m_82490_(this.m_20205_() * 0.5 + 1.0));
        // The direction is worked out again from the muzzle rather than from her centre, so the
        // shot heads straight at the aim point.
        Vec3 d = aim.m_82546_(from);
        Level level = this.m_9236_();

        // A roll of zero, with EXPLOSIVE_ONE_IN as the bound, picks the large fireball; any other
        // roll fires the small one.
        if (this.f_19796_.m_188503_(EXPLOSIVE_ONE_IN) == 0) {
            LargeFireball ball = new LargeFireball(level, this, d.f_82479_, d.f_82480_, d.f_82481_, EXPLOSION_POWER);
            ball.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
            level.m_7967_(ball);
            level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11923_, SoundSource.HOSTILE, 4.0F, 0.7F);
        } else {
            MotheraFireball ball = new MotheraFireball(level, this, from, d, SMALL_FIREBALL_DAMAGE);
            level.m_7967_(ball);
            level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11705_, SoundSource.HOSTILE, 4.0F, 0.7F);
        }
    }

    /** Passive wander around home. */
    private void tickDrift() {
        BlockPos home = this.homePos;
        // A new wander point is picked when none exists, when she is within 3 blocks of it
        // (squared distance 9.0), or on a random 1-in-200 roll each tick, so she never settles.
        if (this.driftPoint == null
                || this.m_20182_().m_82557_(this.driftPoint) < 9.0
                || this.f_19796_.m_188503_(200) == 0) {
            double a = this.f_19796_.m_188500_() * Math.PI * 2;
            // The point lies up to DRIFT_RADIUS out horizontally and up to 6 blocks above or below
            // home, never below MIN_Y.
            double r = this.f_19796_.m_188500_() * DRIFT_RADIUS;
            this.driftPoint = new Vec3(
                    home.m_123341_() + Math.cos(a) * r,
                    Math.max(MIN_Y, home.m_123342_() + (this.f_19796_.m_188500_() - 0.5) * 12.0),
                    home.m_123343_() + Math.sin(a) * r);
        }
        this.steer(this.driftPoint, DRIFT_SPEED, 0.05);
    }

    /** Inertia steering toward a world point at a capped speed. */
    private void steer(Vec3 to, double speed, double turn) {
        Vec3 delta = to.m_82546_(this.m_20182_());
        double dist = delta.m_82553_();
        // The desired velocity points at the goal with a length of min(speed, distance), so she
        // slows on arrival instead of overshooting. Under 0.001 blocks it is zero, which avoids
        // dividing by nearly zero.
        Vec3 wanted = dist < 1.0e-3 ? Vec3.f_82478_ : delta.m_82490_(Math.min(speed, dist) / dist);
        Vec3 v = this.m_20184_();
        // Velocity moves the turn fraction of the way toward the desired velocity. From rest, with
        // speed 0.55 and turn 0.08, the first tick gives a speed of 0.044.
        this.m_20256_(v.m_82549_(wanted.m_82546_(v).m_82490_(turn)));
    }

    /** Faces her target while hovering, otherwise the direction she is flying. */
    private void faceTravel() {
        Vec3 v = this.m_20184_();
        double dx;
        double dz;
        // While hovering she faces the target. While swooping or without a target she faces her
        // horizontal velocity, and she keeps her old yaw when that velocity is nearly zero.
        if (this.target != null && this.swoopTicks < 0) {
            dx = this.target.m_20185_() - this.m_20185_();
            dz = this.target.m_20189_() - this.m_20189_();
        } else if (v.m_165925_() > 1.0e-4) {
            dx = v.f_82479_;
            dz = v.f_82481_;
        } else {
            return;
        }
        // The multiplier is 180 over pi, which turns the angle into degrees. It is offset by 90
        // degrees before the same yaw is written to all three fields.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0f;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }
}
