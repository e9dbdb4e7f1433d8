/*
 * Defines a hostile boss mob that picks among timed lightning attacks through its goal selector
 * and shows its health on a yellow boss bar. Each attack goal compares a shared end-tick field
 * with the level's game time, fires once in its m_8056_ and sets its own cooldown.
 * ElectroForceGoal starts only when the other three cooldowns are all running. Chain Lightning
 * leaves Chain records in a list that m_8119_ advances on the server each tick. The same tick
 * stops foreign projectiles at a sphere while electroForceEndTick still lies ahead, and lightning
 * damage that lands is partly healed back.
 */
package com.allenia.goldswands.entity;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.spells.ParticleBatch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class AncientElectricFaeEntity extends Monster implements IGoldsWandsBoss {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Component BOSS_NAME = Component.m_237115_("entity.goldswands.ancient_electric_fae");
    /**
     * Built once per entity; players join and leave it through m_6457_ and m_6452_, and m_8119_
     * keeps its progress in step with health.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(BOSS_NAME, BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);

    // Fraction of missing health restored when struck by lightning.
    private static final float LIGHTNING_HEAL_FRACTION = 0.25F;

    // Cooldowns and behavior-state timers, all in game ticks. Zero means "ready"
    // until the first attack sets a real end tick.
    private long tripleStrikeCooldownEndTick = 0;
    private long thunderstormCooldownEndTick = 0;
    private long chainLightningCooldownEndTick = 0;
    /**
     * electroForceEndTick marks when the sphere drops, and the cooldown end is set 1200 ticks past
     * it, so a cast at tick 1000 shields until 1600 and cannot recast before 2800.
     */
    private long electroForceEndTick = 0;
    private long electroForceCooldownEndTick = 0;

    /** One chain lightning salvo. */
    private static final class Chain {
        /**
         * current is the link the next hop starts from; hit keeps every entity this salvo has
         * damaged in insertion order and is never cleared, so each hop goes to someone new until
         * nobody is left within reach.
         */
        LivingEntity current;
        final Set<LivingEntity> hit = new LinkedHashSet<>();
        long nextBounceTick;
    }

    /**
     * Several salvos can run at once: each ChainLightningGoal start appends one, and tickChains
     * removes it when no next link is found.
     */
    private final List<Chain> chains = new ArrayList<>();
    private static final double CHAIN_RANGE = 30;
    private static final double CHAIN_BOUNCE_RADIUS = 7;
    private static final float CHAIN_DAMAGE = 7F;
    private static final int CHAIN_COOLDOWN_TICKS = 300;
    /**
     * With a 4-tick delay, a salvo that finds a target at every hop advances five links per 20
     * ticks.
     */
    private static final int CHAIN_BOUNCE_DELAY_TICKS = 4;

    // Electro Force: sphere around the Fae, radius in blocks; projectiles crossing it
    // are snapped to the surface and stopped there.
    private static final double ELECTRO_FORCE_RADIUS = 5;
    private static final int ELECTRO_FORCE_DURATION_TICKS = 20 * 30; // 30s
    private static final int ELECTRO_FORCE_COOLDOWN_TICKS = 20 * 60; // 60s

    /**
     * Inside 12 blocks with sight the Fae stops walking, well within the 30-block reach that
     * Triple Strike and Chain Lightning test, so their distance checks hold once the approach
     * halts.
     */
    private static final double APPROACH_DISTANCE = 12;

    public AncientElectricFaeEntity(EntityType<? extends AncientElectricFaeEntity> type, Level level) {
        super(type, level);
        this.m_21530_(); // never despawns
        this.f_21364_ = 150;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Monster.m_33035_ and sets five attribute base values on top of it.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 250.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22281_, 9.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win; attack goals that are on cooldown fall through to
        // ApproachGoal and the idle goals below it.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Attack goals return false from m_8045_, so each runs a single m_8056_ and gives way; the
        // next m_8036_ check then finds its cooldown in place.
        this.f_21345_.m_25352_(1, new TripleStrikeGoal());
        this.f_21345_.m_25352_(2, new ThunderstormGoal());
        this.f_21345_.m_25352_(3, new ChainLightningGoal());
        // ElectroForceGoal sits below the three attacks because it can only start once all three
        // are cooling down.
        this.f_21345_.m_25352_(4, new ElectroForceGoal());
        this.f_21345_.m_25352_(5, new ApproachGoal());
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F, 1.0F));

        // HurtByTargetGoal ranks first, so whatever damaged the Fae outranks the nearest player or
        // boss.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // The 10 is the random check interval, and the first true requires the Fae to see the
        // candidate.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                this,
                LivingEntity.class,
                10,
                true,
                false,
                // Also hunts vanilla bosses and other mod bosses, but never itself.
                e -> e instanceof WitherBoss
                        || e instanceof ElderGuardian
                        || e instanceof Warden
                        || e instanceof EnderDragon
                        || (e instanceof IGoldsWandsBoss && e != this)));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // super is called first, so the heal only follows damage that was accepted, and the
        // missing health measured below already includes this hit.
        boolean result = super.m_6469_(source, amount);
        if (result && !this.m_9236_().f_46443_
                && source.m_276093_(DamageTypes.f_268450_)) {
            // Lightning heals the Fae by a fraction of its missing health.
            float missing = this.m_21233_() - this.m_21223_();
            // With a maximum of 250 and 150 left, missing is 100 and the heal restores 25; at full
            // health nothing is healed.
            if (missing > 0) this.m_5634_(missing * LIGHTNING_HEAL_FRACTION);
        }
        return result;
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Each player passed here joins the boss bar until m_6452_ drops them, so only players
        // between those two calls see it.
        this.bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Progress is the health fraction; for example, 125 of 250 gives 0.5.
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());

            // tickChains short-circuits when the list is empty, so always calling these once at the end of tick is fine.
            tickChains(serverLevel);
            // Strict less-than ends interception on the tick equal to electroForceEndTick; before
            // any cast the field is 0, so nothing is intercepted.
            if (serverLevel.m_46467_() < this.electroForceEndTick) {
                interceptProjectiles(serverLevel);
            }
        }
    }

    // -------------------- Triple Strike --------------------

    /**
     * Three lightning bolts at random offsets around the target.
     */
    class TripleStrikeGoal extends Goal {
        /**
         * Compared with squared distance, so 30 blocks becomes 900.
         */
        private static final double RANGE = 30;
        /**
         * 180 ticks, 9 seconds at 20 ticks each.
         */
        private static final int COOLDOWN_TICKS = 180;

        TripleStrikeGoal() {
            // Leaves MOVE available so the Fae can keep moving while casting.
            this.m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = AncientElectricFaeEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            long now = AncientElectricFaeEntity.this.m_9236_().m_46467_();
            return now >= AncientElectricFaeEntity.this.tripleStrikeCooldownEndTick
                    && AncientElectricFaeEntity.this.m_20280_(target) <= RANGE * RANGE
                    && AncientElectricFaeEntity.this.m_21574_().m_148306_(target);
        }

        @Override
        public boolean m_8045_() { return false; }

        @Override
        public void m_8056_() {
            LivingEntity target = AncientElectricFaeEntity.this.m_5448_();
            // The target can change between m_8036_ and m_8056_, so it is read and null-checked
            // again; outside a ServerLevel nothing happens and no cooldown is set.
            if (target == null || !(AncientElectricFaeEntity.this.m_9236_() instanceof ServerLevel serverLevel)) return;

            AncientElectricFaeEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            // The cooldown is set before the bolts spawn, so it applies even if a bolt cannot be
            // created.
            AncientElectricFaeEntity.this.tripleStrikeCooldownEndTick = serverLevel.m_46467_() + COOLDOWN_TICKS;

            for (int i = 0; i < 3; i++) {
                // Each offset is a random draw shifted by 0.5 and scaled by 4, so a draw of 0.75
                // lands 1 block from the target on that axis; y stays at the target's own y.
                double rx = (AncientElectricFaeEntity.this.f_19796_.m_188500_() - 0.5) * 4;
                double rz = (AncientElectricFaeEntity.this.f_19796_.m_188500_() - 0.5) * 4;
                LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
                // A null bolt is skipped, which leaves fewer than three strikes.
                if (bolt != null) {
                    bolt.m_6027_(target.m_20185_() + rx, target.m_20186_(), target.m_20189_() + rz);
                    serverLevel.m_7967_(bolt);
                }
            }
        }
    }

    // -------------------- Thunderstorm --------------------

    /**
     * Turns the weather to a thunderstorm for a while and strikes a bolt at the
     * Fae's position, then goes on cooldown.
     */
    class ThunderstormGoal extends Goal {
        /**
         * 400 ticks, 20 seconds of weather handed to m_8606_.
         */
        private static final int STORM_DURATION_TICKS = 100 * 4;
        private static final int COOLDOWN_TICKS = 1200;

        ThunderstormGoal() {
            // An empty flag set claims neither look nor move, so this goal never competes with the
            // others for control.
            this.m_7021_(EnumSet.noneOf(Flag.class));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = AncientElectricFaeEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            long now = AncientElectricFaeEntity.this.m_9236_().m_46467_();
            // Unlike the other attacks there is no distance or sight test: any living target lets
            // it fire once its 1200-tick cooldown ends.
            return now >= AncientElectricFaeEntity.this.thunderstormCooldownEndTick;
        }

        @Override
        public boolean m_8045_() { return false; }

        @Override
        public void m_8056_() {
            if (!(AncientElectricFaeEntity.this.m_9236_() instanceof ServerLevel serverLevel)) return;
            long now = serverLevel.m_46467_();
            AncientElectricFaeEntity.this.thunderstormCooldownEndTick = now + COOLDOWN_TICKS;

            serverLevel.m_8606_(0, STORM_DURATION_TICKS, true, true);
            LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
            if (bolt != null) {
                // Strikes at the Fae's own position.
                bolt.m_6027_(AncientElectricFaeEntity.this.m_20185_(), AncientElectricFaeEntity.this.m_20186_(), AncientElectricFaeEntity.this.m_20189_());
                serverLevel.m_7967_(bolt);
            }
        }
    }

    /** Returns true when Triple Strike, Thunderstorm and Chain Lightning are all on cooldown. */
    private boolean allAttacksOnCooldown(long now) {
        // Strict less-than on each, so an attack whose end tick equals now counts as ready and
        // keeps the shield from starting.
        return now < this.tripleStrikeCooldownEndTick
                && now < this.thunderstormCooldownEndTick
                && now < this.chainLightningCooldownEndTick;
    }

    // -------------------- Chain Lightning (owner-wide multi-target) --------------------

    /**
     * Hits the target with a particle beam and seeds a chain; tickChains bounces it
     * from target to nearby target every few ticks, with a beam of particles between
     * hops.
     */
    class ChainLightningGoal extends Goal {
        ChainLightningGoal() {
            this.m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = AncientElectricFaeEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            long now = AncientElectricFaeEntity.this.m_9236_().m_46467_();
            return now >= AncientElectricFaeEntity.this.chainLightningCooldownEndTick
                    && AncientElectricFaeEntity.this.m_20280_(target) <= 900
                    && AncientElectricFaeEntity.this.m_21574_().m_148306_(target);
        }

        @Override
        public boolean m_8045_() { return false; }

        @Override
        public void m_8056_() {
            LivingEntity target = AncientElectricFaeEntity.this.m_5448_();
            if (target == null || !(AncientElectricFaeEntity.this.m_9236_() instanceof ServerLevel level)) return;

            AncientElectricFaeEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            // 300 ticks, 15 seconds between salvos.
            AncientElectricFaeEntity.this.chainLightningCooldownEndTick = level.m_46467_() + CHAIN_COOLDOWN_TICKS;

            // The first link is drawn from the Fae to the target and hits at once; later links
            // wait for tickChains.
            spawnChainBeam(level, AncientElectricFaeEntity.this.m_146892_(), target.m_146892_());
            level.m_5594_(null, AncientElectricFaeEntity.this.m_20183_(),
                    SoundEvents.f_12089_, SoundSource.HOSTILE, 0.8F, 1.4F);

            Chain chain = new Chain();
            // The target goes into hit before it becomes current, so closestUnhit can never bounce
            // back to it.
            damageChainTarget(target, chain);
            chain.current = target;
            chain.nextBounceTick = level.m_46467_() + CHAIN_BOUNCE_DELAY_TICKS;
            AncientElectricFaeEntity.this.chains.add(chain);
        }
    }

    /** Advances every active chain by one hop once its bounce delay has passed;
     *  chains with no target left are dropped. */
    private void tickChains(ServerLevel level) {
        if (chains.isEmpty()) return;
        long now = level.m_46467_();
        // removeIf runs the lambda once per chain, and a true return drops that chain; a chain
        // still inside its delay returns false and is kept untouched.
        chains.removeIf(chain -> {
            if (now < chain.nextBounceTick) return false;
            LivingEntity next = closestUnhit(level, chain);
            // No unhit living entity within 7 blocks of the current link ends the salvo.
            if (next == null) return true;
            Vec3 start = chain.current.m_146892_();
            Vec3 end = next.m_146892_();
            spawnChainBeam(level, start, end);
            // Everything along the beam takes the arc, bystanders included; the
            // hit set keeps anyone from being damaged twice by the same chain.
            for (LivingEntity grazed : level.m_45976_(LivingEntity.class,
                    new AABB(start, end).m_82400_(1.0))) {
                if (grazed != this && !chain.hit.contains(grazed)
                        && grazed.m_20191_().m_82400_(0.3).m_82371_(start, end).isPresent()) {
                    damageChainTarget(grazed, chain);
                }
            }
            damageChainTarget(next, chain);
            chain.current = next;
            chain.nextBounceTick = now + CHAIN_BOUNCE_DELAY_TICKS;
            return false;
        });
    }

    /** The nearest unhit valid target within a hop of the chain's current link. */
    private LivingEntity closestUnhit(ServerLevel level, Chain chain) {
        LivingEntity from = chain.current;
        LivingEntity closest = null;
        double best = Double.MAX_VALUE;
        // The search box is the current link's box grown by 7, and the squared-distance test then
        // trims its corners to a 7-block sphere; an entity 6 blocks off on each of two axes, about
        // 8.5 blocks away, lies in the box but is rejected.
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                from.m_20191_().m_82400_(CHAIN_BOUNCE_RADIUS))) {
            // The Fae itself, the current link, dead entities and anything already hit are
            // skipped.
            if (e == this || e == from || !e.m_6084_() || chain.hit.contains(e)) continue;
            double d = e.m_20280_(from);
            // Strict less-than keeps the first of equally distant candidates in list order.
            if (d <= CHAIN_BOUNCE_RADIUS * CHAIN_BOUNCE_RADIUS && d < best) {
                best = d;
                closest = e;
            }
        }
        return closest;
    }

    private void damageChainTarget(LivingEntity target, Chain chain) {
        // The target is added to hit before damage is dealt, so it stays marked even when the
        // m_6469_ call returns false; the source is built from m_269291_ with the Fae passed in.
        chain.hit.add(target);
        target.m_6469_(this.m_269291_().m_269333_(this), CHAIN_DAMAGE);
    }

    /** A line of dust particles from start to end, one every half block. */
    static void spawnChainBeam(ServerLevel level, Vec3 start, Vec3 end) {
        double length = start.m_82554_(end);
        // Guards the division below; coincident points draw nothing.
        if (length < 1.0E-4) return;
        DustParticleOptions dust = new DustParticleOptions(DustParticleOptions.f_175788_, 1.0F);
        Vec3 dir = end.m_82546_(start).m_82490_(1.0 / length);
        ParticleBatch particleBatch = new ParticleBatch(level);
        // t runs from 0 in half-block steps while below length, so a 3.2-block beam gets points at
        // 0, 0.5, up to 3.0, seven in all, and the end point itself is not drawn.
        for (double t = 0; t < length; t += 0.5) {
            Vec3 pos = start.m_82549_(dir.m_82490_(t));
            particleBatch.add(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        // All points go out in one send after the loop.
        particleBatch.send();
    }

    // -------------------- Electro Force (sphere, projectile intercept) --------------------

    /**
     * Raises a sphere of {@link #ELECTRO_FORCE_RADIUS} around the Fae once all other
     * attacks are on cooldown: projectiles that cross it are snapped to the surface
     * point where they entered and stopped there.
     */
    class ElectroForceGoal extends Goal {
        ElectroForceGoal() {
            this.m_7021_(EnumSet.noneOf(Flag.class));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = AncientElectricFaeEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            long now = AncientElectricFaeEntity.this.m_9236_().m_46467_();
            // Both end ticks start at 0, and once set the cooldown end always lies past
            // electroForceEndTick.
            return now >= AncientElectricFaeEntity.this.electroForceEndTick
                    && now >= AncientElectricFaeEntity.this.electroForceCooldownEndTick
                    && AncientElectricFaeEntity.this.allAttacksOnCooldown(now);
        }

        @Override
        public boolean m_8045_() { return false; }

        @Override
        public void m_8056_() {
            // Unlike the other starts this one has no ServerLevel test; the fields it sets only
            // take effect through m_8119_, which intercepts only on a ServerLevel.
            long now = AncientElectricFaeEntity.this.m_9236_().m_46467_();
            AncientElectricFaeEntity.this.electroForceEndTick = now + ELECTRO_FORCE_DURATION_TICKS;
            AncientElectricFaeEntity.this.electroForceCooldownEndTick =
                    AncientElectricFaeEntity.this.electroForceEndTick + ELECTRO_FORCE_COOLDOWN_TICKS;
            AncientElectricFaeEntity.this.m_9236_().m_5594_(null, AncientElectricFaeEntity.this.m_20183_(),
                    SoundEvents.f_11736_, SoundSource.HOSTILE, 1.0F, 1.4F);
        }
    }

    /**
     * Moves toward the target while it is alive, stopping once it is within
     * {@link #APPROACH_DISTANCE} blocks and in line of sight.
     */
    class ApproachGoal extends Goal {
        ApproachGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = AncientElectricFaeEntity.this.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public boolean m_8045_() { return m_8036_(); }

        @Override
        public void m_8041_() {
            // Navigation is stopped when the goal ends, so no leftover path keeps the Fae walking.
            AncientElectricFaeEntity.this.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = AncientElectricFaeEntity.this.m_5448_();
            if (target == null) return;

            AncientElectricFaeEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            boolean inRange = AncientElectricFaeEntity.this.m_20280_(target)
                    <= APPROACH_DISTANCE * APPROACH_DISTANCE
                    && AncientElectricFaeEntity.this.m_21574_().m_148306_(target);
            // In range needs both 12 blocks and sight, so a hidden target within 12 blocks still
            // draws the Fae toward it.
            if (inRange) {
                AncientElectricFaeEntity.this.m_21573_().m_26573_();
            } else if (AncientElectricFaeEntity.this.f_19797_ % 10 == 0
                    || AncientElectricFaeEntity.this.m_21573_().m_26571_()) {
                AncientElectricFaeEntity.this.m_21573_().m_5624_(target, 1.0);
            }
        }
    }

    /**
     * Stops projectiles not fired by the Fae where they cross the
     * Electro Force sphere.
     */
    private void interceptProjectiles(ServerLevel level) {
        AncientElectricFaeEntity.blockProjectiles(level, this, ELECTRO_FORCE_RADIUS);
    }

    /** Stops every projectile not owned by {@code owner} at the point where it
     *  enters the sphere of {@code radius} around the owner's middle. */
    static void blockProjectiles(ServerLevel level, LivingEntity owner, double radius) {
        // The sphere centre is the owner's position raised by half of m_20206_.
        Vec3 center = owner.m_20182_().m_82520_(0, owner.m_20206_() / 2.0, 0);
        // Searching 4 blocks past the radius around the owner's box also finds projectiles whose
        // current position already lies beyond the sphere after crossing it this tick.
        AABB searchBox = owner.m_20191_().m_82400_(radius + 4);
        List<Projectile> nearby = level.m_45976_(Projectile.class, searchBox);
        for (Projectile projectile : nearby) {
            if (projectile.m_213877_()) continue;
            if (projectile.m_19749_() == owner) continue; // the owner's own projectiles
            // prev and curr span the projectile's last step, from f_19854_ to f_19856_ up to its
            // current position.
            Vec3 prev = new Vec3(projectile.f_19854_, projectile.f_19855_, projectile.f_19856_);
            Vec3 curr = projectile.m_20182_();
            // Fast projectiles can span the dome between two ticks, but their
            // flight is linear: the entry point is the first sphere crossing,
            // and the rest of the step past it is forfeit.
            Vec3 entry = sphereEntryPoint(prev, curr, center, radius);
            // null covers steps that started inside the sphere, did not move, or did not reach it;
            // such projectiles are left alone.
            if (entry == null) continue;

            // The projectile is placed at the entry point before either branch, so the stop or the
            // impact happens on the surface.
            projectile.m_6034_(entry.f_82479_, entry.f_82480_, entry.f_82481_);
            if (projectile instanceof AbstractArrow) {
                // Arrows are stopped dead at the dome.
                projectile.m_20256_(Vec3.f_82478_);
                projectile.f_19812_ = true;
            } else {
                // Everything else impacts at the entry point as if it hit a
                // block facing back along its path, then is removed.
                Vec3 travel = curr.m_82546_(prev);
                Direction face = Direction.m_122366_(-travel.f_82479_, -travel.f_82480_, -travel.f_82481_);
                BlockHitResult hit = new BlockHitResult(entry, face, BlockPos.m_274446_(entry), false);
                // A reflection failure is logged inside invokeOnHit, and the projectile is still
                // discarded on the next line.
                AncientElectricFaeEntity.invokeOnHit(projectile, hit);
                projectile.m_146870_();
            }
            // Particles and a sound mark every intercepted projectile at its entry point,
            // whichever branch ran.
            level.m_8767_(ParticleTypes.f_175830_, entry.f_82479_, entry.f_82480_, entry.f_82481_,
                    12, 0.1, 0.1, 0.1, 0.05);
            level.m_6263_(null, entry.f_82479_, entry.f_82480_, entry.f_82481_,
                    SoundEvents.f_12515_, SoundSource.HOSTILE, 0.7F, 1.6F);
        }
    }

    // Projectile's onHit is protected, so it is resolved reflectively once.
    private static final Method ON_HIT = findOnHit();

    /**
     * Scans Projectile's own declared methods and takes the first non-synthetic one whose single
     * parameter is exactly HitResult; setAccessible lets the protected method be invoked from
     * here. If none matches, the error surfaces while static fields are initialised, so the class
     * cannot be used at all.
     */
    private static Method findOnHit() {
        // Located by parameter type rather than by name so it works under any mapping.
        for (Method candidate : Projectile.class.getDeclaredMethods()) {
            Class<?>[] params = candidate.getParameterTypes();
            if (!candidate.isSynthetic() && params.length == 1 && params[0] == HitResult.class) {
                candidate.setAccessible(true);
                return candidate;
            }
        }
        throw new ExceptionInInitializerError("Electro Force could not resolve Projectile's onHit(HitResult) method");
    }

    private static void invokeOnHit(Projectile projectile, HitResult hit) {
        // ReflectiveOperationException includes InvocationTargetException, so an exception thrown
        // by the hit handler itself is logged here instead of reaching the caller.
        try {
            ON_HIT.invoke(projectile, hit);
        } catch (ReflectiveOperationException e) {
            LOGGER.error("Electro Force failed to resolve a projectile impact", e);
        }
    }

    /** First point where the segment enters the sphere, or null if it starts
     *  inside, barely moves, or does not enter it within the segment. */
    private static Vec3 sphereEntryPoint(Vec3 from, Vec3 to, Vec3 center, double radius) {
        // Solves |f + t·d|² = r² for t, where f is the start relative to the centre and d is the
        // step.
        Vec3 f = from.m_82546_(center);
        // A start inside or on the sphere returns null, so a step beginning inside is never
        // treated as an entry.
        if (f.m_82556_() <= radius * radius) return null;
        Vec3 d = to.m_82546_(from);
        double a = d.m_82526_(d);
        // A near-zero step would make the division below blow up, so it counts as no movement.
        if (a < 1.0E-8) return null;
        double b = 2.0 * f.m_82526_(d);
        double c = f.m_82526_(f) - radius * radius;
        double discriminant = b * b - 4.0 * a * c;
        if (discriminant < 0) return null;
        // The smaller root is the first crossing; with the centre at the origin, radius 5, and a
        // step from (-10,0,0) to (0,0,0), a = 100, b = -200, c = 75, the discriminant is 10000, t
        // = 0.5 and the entry is (-5,0,0).
        double t = (-b - Math.sqrt(discriminant)) / (2.0 * a);
        // t outside 0 to 1 means the crossing lies before the start or past the end of this step.
        if (t < 0.0 || t > 1.0) return null;
        return from.m_82549_(d.m_82490_(t));
    }
}
