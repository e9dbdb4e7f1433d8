/*
 * A boss built on IronGolem that keeps a server boss bar in step with its health and counts down
 * two ability cooldowns on the server. Its goal list ranks two inner ability goals above melee.
 * Each inner goal reads the outer cooldown field for its ability and resets it to the full value
 * when it starts, while m_8119_ lowers it back toward zero. So each ability can run at most once
 * per cooldown. The target goals pick attackers, players, several vanilla boss types and any other
 * IGoldsWandsBoss except this one.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.EnumSet;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Disturbed Earth Fae mini-boss.
 *
 * Abilities:
 *  - Melee attack.
 *  - Earth Shot: teleports directly away from a nearby target, then launches
 *    an EarthShotEntity at it.
 *  - Crumble: halves the remaining durability of the target's armor items and
 *    applies Vulnerability.
 */
public class DisturbedEarthFae extends IronGolem implements IGoldsWandsBoss {

    private static final Component BOSS_NAME =
            Component.m_237115_("entity.goldswands.disturbed_earth_fae");

    /**
     * There is one bar per entity. Players are added to it in m_6457_ and removed in m_6452_, and
     * its progress is refreshed in m_8119_.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            BOSS_NAME, BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * These count the ticks left before each ability may start again. Both start at zero, so both
     * abilities can fire as soon as a target qualifies.
     */
    private int earthShotCooldownTicks;
    private int crumbleCooldownTicks;

    public DisturbedEarthFae(EntityType<? extends DisturbedEarthFae> type, Level level) {
        super(type, level);
        this.f_21364_ = 150; // XP reward
        this.m_21530_();
    }

    public static AttributeSupplier.Builder m_28883_() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 250.0)      // max health
                .m_22268_(Attributes.f_22279_, 0.30)       // movement speed
                .m_22268_(Attributes.f_22278_, 1.0)        // knockback resistance
                .m_22268_(Attributes.f_22281_, 10.0)       // attack damage
                .m_22268_(Attributes.f_22277_, 32.0);      // detection range
    }

    // -------------------------------------------------------------------------
    // AI goals
    // -------------------------------------------------------------------------

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Lower numbers are tried first, so Earth Shot is checked before Crumble and both are
        // checked before melee. Both ability goals end right after their m_8056_, which hands
        // control back to melee.
        this.f_21345_.m_25352_(1, new EarthShotBackstepGoal());
        this.f_21345_.m_25352_(2, new CrumbleAttackGoal());
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0f, 1.0f));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Mob.class, 8.0f));

        // Retaliate when hurt, target players and other bosses.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // The predicate also requires e != this, so the IGoldsWandsBoss clause never makes the
        // boss target itself.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> e instanceof WitherBoss
                      || e instanceof ElderGuardian
                      || e instanceof Warden
                      || e instanceof EnderDragon
                      || (e instanceof IGoldsWandsBoss && e != this)));
    }

    // -------------------------------------------------------------------------
    // Boss bar
    // -------------------------------------------------------------------------

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    // -------------------------------------------------------------------------
    // Tick
    // -------------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // Progress is the current health over the maximum. For example, 125 of 250 gives 0.5,
            // a half-full bar.
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());

            // Counters stop at zero and never go negative, so the goals' "<= 0" tests stay true
            // until a goal resets them.
            if (this.earthShotCooldownTicks > 0) this.earthShotCooldownTicks--;
            if (this.crumbleCooldownTicks > 0)   this.crumbleCooldownTicks--;
        }
    }

    // -------------------------------------------------------------------------
    // Ability: Earth Shot + backstep
    // -------------------------------------------------------------------------

    class EarthShotBackstepGoal extends Goal {

        /**
         * This is set in m_8056_ before the ServerLevel check, so even an attempt that returns
         * early still uses up the 140-tick cooldown.
         */
        private static final int COOLDOWN_TICKS = 140;
        /**
         * This is a squared distance, in the same form as the RANGE * RANGE test in
         * CrumbleAttackGoal.
         */
        private static final double TRIGGER_RANGE_SQ = 36.0; // 6 blocks
        private static final double TELEPORT_DISTANCE = 5.0; // blocks

        EarthShotBackstepGoal() {
            // Claiming MOVE and LOOK stops lower-priority goals that need those flags from running
            // at the same time.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = DisturbedEarthFae.this.m_5448_();
            return target != null
                    && target.m_6084_()
                    && DisturbedEarthFae.this.earthShotCooldownTicks <= 0
                    && DisturbedEarthFae.this.m_20280_(target) <= TRIGGER_RANGE_SQ;
        }

        @Override
        public boolean m_8045_() {
            // Ending after one use means all the work happens inside m_8056_.
            return false; // single-shot goal
        }

        @Override
        public void m_8056_() {
            LivingEntity target = DisturbedEarthFae.this.m_5448_();
            if (target == null) return;

            DisturbedEarthFae.this.earthShotCooldownTicks = COOLDOWN_TICKS;

            if (!(DisturbedEarthFae.this.m_9236_() instanceof ServerLevel serverLevel)) return;

            // 1. Build direct-away vector from target
            Vec3 selfPos = DisturbedEarthFae.this.m_20182_();
            Vec3 away = selfPos.m_82546_(target.m_20182_()); // vector pointing away from target
            // A vector of near-zero length has no usable direction. A random horizontal direction,
            // with y set to 0, is used in its place.
            if (away.m_165925_() < 0.0001) {
                // Target is on top of the mob — pick a random direction
                away = new Vec3(
                        DisturbedEarthFae.this.m_217043_().m_188500_() - 0.5,
                        0,
                        DisturbedEarthFae.this.m_217043_().m_188500_() - 0.5);
            }
            // y is part of the normalization but is dropped at the next step, so a height
            // difference shortens the horizontal move. For example, away (3, 4, 0) scales to (3,
            // 4, 0), and the mob moves only 3 blocks instead of 5.
            away = away.m_82541_().m_82490_(TELEPORT_DISTANCE); // normalize * distance

            // Only x and z change, so the destination stays at the mob's current height.
            Vec3 dest = selfPos.m_82520_(away.f_82479_, 0, away.f_82481_);

            // 2. Entrance particles
            spawnEarthTeleportEffect(serverLevel, selfPos);

            // 3. Teleport
            DisturbedEarthFae.this.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);

            // 4. Exit particles
            spawnEarthTeleportEffect(serverLevel, DisturbedEarthFae.this.m_20182_());

            // 5. Launch earth shot at target
            EarthShotEntity shot = ModEntities.EARTH_SHOT.get().m_20615_(serverLevel);
            // If m_20615_ returns null, the teleport has already happened but no shot is fired.
            if (shot != null) {
                // The origin is taken after the teleport at half the mob's height. dir is the raw
                // offset to the target's m_146892_ point and is not normalized here.
                Vec3 launchOrigin = DisturbedEarthFae.this.m_20182_()
                        .m_82520_(0, DisturbedEarthFae.this.m_20206_() * 0.5, 0);
                Vec3 dir = target.m_146892_().m_82546_(launchOrigin);
                shot.launchDirectly(launchOrigin,
                        Blocks.f_50069_.m_49966_(),
                        dir,
                        DisturbedEarthFae.this);
                // The shot is added to the level only after launchDirectly has set up its origin
                // and direction.
                serverLevel.m_7967_(shot);
            }
        }

        /**
         * This is called at both ends of the teleport. It plays a sound at pos and spreads 30
         * block particles around a point one block higher.
         */
        private void spawnEarthTeleportEffect(ServerLevel serverLevel, Vec3 pos) {
            serverLevel.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    SoundEvents.f_12442_, SoundSource.HOSTILE, 1.5f, 0.8f);
            serverLevel.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()),
                    pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                    30, 0.5, 0.7, 0.5, 0.05);
        }
    }

    // -------------------------------------------------------------------------
    // Ability: Crumble — halve armor durability + Vulnerability
    // -------------------------------------------------------------------------

    class CrumbleAttackGoal extends Goal {

        /**
         * Unlike EarthShotBackstepGoal, this cooldown is set only after the ServerLevel check
         * passes.
         */
        private static final int COOLDOWN_TICKS = 600; // 30 seconds
        private static final double RANGE = 10.0;
        private static final int VULNERABILITY_DURATION_TICKS = 600; // 30 seconds
        private static final Vector3f BEAM_COLOR = new Vector3f(0.3f, 0.3f, 0.3f); // dark grey

        CrumbleAttackGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = DisturbedEarthFae.this.m_5448_();
            return target != null
                    && target.m_6084_()
                    && DisturbedEarthFae.this.crumbleCooldownTicks <= 0
                    && DisturbedEarthFae.this.m_20280_(target) <= RANGE * RANGE;
        }

        @Override
        public boolean m_8045_() {
            return false;
        }

        @Override
        public void m_8056_() {
            LivingEntity target = DisturbedEarthFae.this.m_5448_();
            if (target == null) return;
            if (!(DisturbedEarthFae.this.m_9236_() instanceof ServerLevel serverLevel)) return;

            DisturbedEarthFae.this.crumbleCooldownTicks = COOLDOWN_TICKS;

            // Beam from eyes to target
            Vec3 start = DisturbedEarthFae.this.m_146892_();
            Vec3 end = target.m_20182_();
            // look is a unit vector, so stepping t by 0.5 places a particle every half block. A
            // beam 4.2 long gets particles at t = 0, 0.5, … 4.0, nine in all.
            Vec3 look = end.m_82546_(start).m_82541_();
            double length = start.m_82554_(end);

            DustParticleOptions dust = new DustParticleOptions(BEAM_COLOR, 1.0f);
            // Beam particles are collected in the ParticleBatch and handed over together by
            // send(), not sent one by one.
            ParticleBatch beamParticles = new ParticleBatch(serverLevel);
            for (double t = 0; t < length; t += 0.5) {
                Vec3 pos = start.m_82549_(look.m_82490_(t));
                beamParticles.add(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
            }
            beamParticles.send();

            // Halve the remaining durability of each damageable armor item
            for (ItemStack armor : target.m_6168_()) {
                if (!armor.m_41763_()) continue;
                // remaining is m_41776_ minus m_41773_. Half of it, rounded down, is added to
                // m_41773_. For example, 240 and 40 give remaining 200, so the new value is 140
                // and 100 remains. With 1 remaining, 1 / 2 is 0, so that item is left unchanged.
                int remaining = armor.m_41776_() - armor.m_41773_();
                // Items with nothing left are skipped, so m_41721_ is never called for them.
                if (remaining <= 0) continue;
                armor.m_41721_(armor.m_41773_() + remaining / 2);
            }

            // Apply Vulnerability
            ModEffectStacking.grant(target, "disturbed_earth_fae_crumble",
                    new MobEffectInstance(ModEffects.VULNERABILITY.get(), VULNERABILITY_DURATION_TICKS, 0, false, true, true));

            // Sound
            serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_11993_,
                    SoundSource.HOSTILE, 1.5f, 0.7f);
        }
    }
}
