/*
 * A flying fire boss that keeps its distance from its target and attacks with a channelled flame
 * beam, a one-shot ray explosion, or fireball volleys, each run by a goal registered at a fixed
 * priority. On the server each hit that lands is timestamped, and three landed hits within 40
 * ticks drop its shields for 100 ticks. While the shields are down the attack goals stand down and
 * the top-priority flee goal heads for lava away from players. Shield state reaches clients
 * through a synced boolean. Cooldowns are absolute level game-time ticks kept in outer fields that
 * the inner goals read and write. A boss bar tracks health, and on death a chest holding rolled
 * loot is placed where it died.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.ModItems;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Implementing IGoldsWandsBoss also makes other instances of this class valid targets for the
 * third target goal in m_8099_, which excludes only the entity itself.
 */
public class WildfireEntity extends Monster implements IGoldsWandsBoss {

    private static final Component BOSS_NAME = Component.m_237115_("entity.goldswands.wildfire");

    /**
     * Server-side boss bar. Players are added in m_6457_ and removed in m_6452_, and its progress
     * is rewritten on every server tick in m_8119_.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            BOSS_NAME,
            BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Synced shield flag, registered false in m_8097_ and written only on the server, in
     * enterShieldBreak and m_8119_. Clients read it through isShieldsDown.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHIELDS_DOWN =
            SynchedEntityData.m_135353_(WildfireEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Example: landed hits at ticks 100, 120 and 139 all fall within 40 ticks, so the third drops
     * the shields until 239, and no new break can start before 639.
     */
    private static final int SHIELD_BREAK_HIT_COUNT = 3;
    private static final int SHIELD_BREAK_HIT_WINDOW_TICKS = 40;
    private static final int SHIELD_BREAK_DURATION_TICKS = 100;
    private static final int SHIELD_BREAK_COOLDOWN_TICKS = 400;
    /**
     * Game ticks of recent landed hits, pruned on each new hit to those at most
     * SHIELD_BREAK_HIT_WINDOW_TICKS old.
     */
    private final List<Long> recentHitTicks = new ArrayList<>();
    /**
     * -1 means the shields are up. Otherwise it holds the game tick at which m_8119_ raises them
     * again.
     */
    private long shieldBreakEndTick = -1;
    /**
     * Starts at 0, so the first break is never blocked by cooldown.
     */
    private long shieldBreakCooldownEndTick = 0;

    /**
     * Both are compared with level game time by the attack goals. The flamethrower value is set
     * when that goal stops, the bomb value when it fires.
     */
    private long flamethrowerCooldownEndTick = 0;
    private long bombCooldownEndTick = 0;

    public WildfireEntity(EntityType<? extends WildfireEntity> type, Level level) {
        super(type, level);
        // The flying move control pairs with the FlyingPathNavigation from m_6037_, so the mob
        // paths in three dimensions instead of walking.
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.m_20242_(true);
        // A malus of -1 makes water impassable for pathing, lava is allowed at a cost of 8, and
        // the two fire types carry no cost at all.
        this.m_21441_(BlockPathTypes.WATER, -1.0f);
        this.m_21441_(BlockPathTypes.LAVA, 8.0f);
        this.m_21441_(BlockPathTypes.DANGER_FIRE, 0.0f);
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, 0.0f);
        this.m_21530_();
        this.f_21364_ = 150;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The f_22277_ value of 64 is what tickSmallFireballBurst reads back as its range, giving
        // a squared limit of 4096.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 200.0)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22280_, 0.6)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22278_, 0.5);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new FlyingPathNavigation(this, level);
    }

    /**
     * The empty body drops the superclass handling of fall distance for this entity.
     */
    @Override
    protected void m_7840_(double fallDistance, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    protected void m_8097_() {
        // The data key must be defined here, before any isShieldsDown call or server write touches
        // it.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SHIELDS_DOWN, false);
    }

    public boolean isShieldsDown() {
        // Reads the synced entry rather than shieldBreakEndTick, so client code sees the same
        // state as the server.
        return this.f_19804_.m_135370_(DATA_SHIELDS_DOWN);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win. The flee goal at 1 takes MOVE and LOOK, so during a break it
        // overrides KeepDistanceGoal and all three attack goals. The attack goals claim only LOOK,
        // so they can run alongside KeepDistanceGoal's movement, but only one of them runs at a
        // time.
        this.f_21345_.m_25352_(1, new ShieldBreakFleeGoal());
        this.f_21345_.m_25352_(2, new FlamethrowerAttackGoal());
        this.f_21345_.m_25352_(3, new BombAttackGoal());
        this.f_21345_.m_25352_(4, new FallbackFireballGoal());
        this.f_21345_.m_25352_(5, new KeepDistanceGoal());
        this.f_21345_.m_25352_(6, new MoveTowardsRestrictionGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0, 0.0f));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Targeting order is retaliation first, then players, then the listed bosses every 10
        // ticks, checked by the predicate. The e != this test stops it from targeting itself as an
        // IGoldsWandsBoss.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_(new Class[0]));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<LivingEntity>(
                this, LivingEntity.class, 10, true, false,
                e -> e instanceof WitherBoss || e instanceof ElderGuardian
                        || e instanceof EnderDragon
                        || (e instanceof IGoldsWandsBoss && e != this)));
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11701_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return SoundEvents.f_11704_;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Hits are counted only if the super call reports they landed, and only on the server, so
        // hits that fail and client calls never feed the shield counter.
        boolean result = super.m_6469_(source, amount);
        if (result && !this.m_9236_().f_46443_) {
            long now = this.m_9236_().m_46467_();
            this.recentHitTicks.add(now);
            // The strict > keeps a hit that is exactly 40 ticks old inside the window.
            this.recentHitTicks.removeIf(t -> now - t > SHIELD_BREAK_HIT_WINDOW_TICKS);
            // Hits taken during a break or its cooldown are still recorded and pruned, so a burst
            // just as the cooldown ends can trigger the next break at once.
            if (this.recentHitTicks.size() >= SHIELD_BREAK_HIT_COUNT
                    && this.shieldBreakEndTick < 0
                    && now >= this.shieldBreakCooldownEndTick) {
                this.enterShieldBreak(now);
            }
        }
        return result;
    }

    private void enterShieldBreak(long now) {
        // Clearing the list means the hits that caused this break cannot count toward the next
        // one. Three fresh hits are needed after the cooldown.
        this.recentHitTicks.clear();
        this.shieldBreakEndTick = now + SHIELD_BREAK_DURATION_TICKS;
        this.f_19804_.m_135381_(DATA_SHIELDS_DOWN, true);
        // The effect lasts the same 100 ticks as the break, at amplifier 3, with the two false
        // flags hiding its ambient and visible particles.
        ModEffectStacking.grant(this, "wildfire_shield_break_speed", new MobEffectInstance(MobEffects.f_19596_, SHIELD_BREAK_DURATION_TICKS, 3, false, false));
    }

    @Override
    public void m_8107_() {
        // This client-only block handles sound and particles. Each call has a 1-in-24 chance of a
        // sound with volume 1.0–2.0 and pitch 0.3–1.0, plus two particles at random points in the
        // hitbox. super.m_8107_ then runs on both sides.
        if (this.m_9236_().f_46443_) {
            if (this.f_19796_.m_188503_(24) == 0 && !this.m_20067_()) {
                this.m_9236_().m_7785_(
                        this.m_20185_() + 0.5, this.m_20186_() + 0.5, this.m_20189_() + 0.5,
                        SoundEvents.f_11702_, this.m_5720_(),
                        1.0f + this.f_19796_.m_188501_(),
                        this.f_19796_.m_188501_() * 0.7f + 0.3f,
                        false);
            }
            for (int i = 0; i < 2; i++) {
                this.m_9236_().m_7106_(
                        ParticleTypes.f_123755_,
                        this.m_20208_(0.5), this.m_20187_(), this.m_20262_(0.5),
                        0.0, 0.0, 0.0);
            }
        }
        super.m_8107_();
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        // Each player who starts tracking the entity is added to the boss bar. m_6452_ removes the
        // player when tracking stops.
        super.m_6457_(player);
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
        if (!this.m_9236_().f_46443_) {
            // Health divided by max health gives the bar a fraction from 0 to 1. Example: 50 of
            // 200 shows a quarter full.
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
            // The 100-tick effect is renewed every 80 ticks, so consecutive grants overlap by 20
            // ticks and the effect never lapses.
            if (this.f_19797_ % 80 == 0) {
                ModEffectStacking.grant(this, "wildfire_resistance", new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, false));
            }
            long now = this.m_9236_().m_46467_();
            // The expiry check runs before the lava check, so on the tick the break ends the flag
            // is already false and no regeneration is granted.
            if (this.shieldBreakEndTick >= 0 && now >= this.shieldBreakEndTick) {
                this.shieldBreakEndTick = -1;
                // The cooldown counts from when the shields come back up, not from when they
                // dropped, so breaks start at least 500 ticks apart.
                this.shieldBreakCooldownEndTick = now + SHIELD_BREAK_COOLDOWN_TICKS;
                this.f_19804_.m_135381_(DATA_SHIELDS_DOWN, false);
            }
            // For each tick that the shields are down and m_20077_ holds, a 30-tick effect is
            // granted under the wildfire_lava_regen key.
            if (this.isShieldsDown() && this.m_20077_()) {
                ModEffectStacking.grant(this, "wildfire_lava_regen", new MobEffectInstance(MobEffects.f_19605_, 30, 1, false, false));
            }
        }
    }

    // Places a chest at the death position and fills it with the loot.
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // The vanilla drops come first. Only a ServerLevel gets the chest, so clients return
        // early.
        super.m_7472_(source, looting, recentlyHit);
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        List<ItemStack> drops = new ArrayList<>();
        // m_188503_(n) returns 0 to n-1, giving 3–5 fire runes, 2–5 of f_42585_ and 0–3 in
        // fireCharges.
        drops.add(new ItemStack(ModItems.FIRE_RUNE.get(), 3 + this.f_19796_.m_188503_(3)));
        drops.add(new ItemStack(Items.f_42585_, 2 + this.f_19796_.m_188503_(4)));
        int fireCharges = this.f_19796_.m_188503_(4);
        // Zero is skipped because a zero-count ItemStack is empty and would waste a chest slot.
        if (fireCharges > 0) {
            drops.add(new ItemStack(Items.f_42613_, fireCharges));
        }
        // A coin flip picks one of the two spell items. The branch below adds one more from
        // OTHER_FIRE_SPELLS half the time, chosen uniformly over all ten entries.
        drops.add(new ItemStack(this.f_19796_.m_188499_() ? ModItems.FLAMETHROWER.get() : ModItems.BOMB.get()));
        if (this.f_19796_.m_188501_() < 0.5f) {
            Supplier<Item> extra = OTHER_FIRE_SPELLS.get(this.f_19796_.m_188503_(OTHER_FIRE_SPELLS.size()));
            drops.add(new ItemStack(extra.get()));
        }
        // The rod and crown always drop, so the list holds 6 to 8 stacks.
        drops.add(new ItemStack(ModItems.WILDFIRE_ROD.get()));
        drops.add(new ItemStack(ModItems.WILDFIRE_CROWN.get()));

        BlockPos pos = this.m_20183_();
        // Flag 3 both notifies neighbours and sends the change to clients. Any block already at
        // the entity's feet position is replaced by the chest.
        serverLevel.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
        if (serverLevel.m_7702_(pos) instanceof ChestBlockEntity chest) {
            // The loop stops at whichever ends first, the drop list or the container size. Stacks
            // fill slots in order from 0.
            for (int i = 0; i < drops.size() && i < chest.m_6643_(); i++) {
                chest.m_6836_(i, drops.get(i));
            }
        }
    }

    /**
     * Being static, this list is built when the class loads, before any m_7472_ call, even though
     * it appears below that method.
     */
    private static final List<Supplier<Item>> OTHER_FIRE_SPELLS = List.of(
            ModItems.FIRE_BOLT,
            ModItems.FLAME_IMMUNITY,
            ModItems.SHRAPNEL,
            ModItems.LAVA_SKIN,
            ModItems.SMELT_SHOT,
            ModItems.CORRUPTION,
            ModItems.DIMENSIONAL_RELOCATION,
            ModItems.DIMENSIONAL_DOORWAY,
            ModItems.SUMMON_FIRE_GOLEM,
            ModItems.SELF_PROPULSION);

    /**
     * Holds the target at roughly 8 blocks using only the MOVE flag, so the attack goals can aim
     * while it repositions.
     */
    class KeepDistanceGoal extends Goal {

        private static final double DESIRED_DISTANCE = 8.0;
        private static final double APPROACH_SPEED = 1.0;
        private static final double RETREAT_SPEED = 0.4;

        KeepDistanceGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = WildfireEntity.this.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public boolean m_8045_() {
            // It continues only while a live target exists. When there is none, the lower-priority
            // movement goals take over.
            return this.m_8036_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = WildfireEntity.this.m_5448_();
            if (target == null) {
                return;
            }
            WildfireEntity.this.m_21563_().m_24960_(target, 30.0f, 30.0f);
            double distSqr = WildfireEntity.this.m_20280_(target);
            double desiredSqr = DESIRED_DISTANCE * DESIRED_DISTANCE;
            // When too close, it flies to the point 8 blocks from the target along the
            // target-to-self line. Example: target at the origin and self at (3,0,4), 5 blocks
            // away, gives away = (0.6,0,0.8)*8 and a destination of (4.8,0,6.4).
            if (distSqr < desiredSqr) {
                Vec3 away = WildfireEntity.this.m_20182_().m_82546_(target.m_20182_());
                // When the two positions nearly coincide there is no usable direction, so a random
                // horizontal one with components in [-0.5, 0.5) is used instead.
                if (away.m_165925_() < 0.0001) {
                    away = new Vec3(WildfireEntity.this.m_217043_().m_188500_() - 0.5, 0, WildfireEntity.this.m_217043_().m_188500_() - 0.5);
                }
                away = away.m_82541_().m_82490_(DESIRED_DISTANCE);
                Vec3 dest = target.m_20182_().m_82549_(away);
                WildfireEntity.this.m_21566_().m_6849_(dest.f_82479_, dest.f_82480_, dest.f_82481_, RETREAT_SPEED);
            } else if (distSqr > desiredSqr) {
                WildfireEntity.this.m_21566_().m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), APPROACH_SPEED);
            }
        }
    }

    /**
     * Runs only while the shields are down. Each tick it finds the nearest qualifying player
     * within 32 blocks and either flies to the lava spot nearest itself that is at least 8 blocks
     * from every such player, or, with no such spot, flees the nearest player.
     */
    class ShieldBreakFleeGoal extends Goal {

        private static final double MIN_PLAYER_DISTANCE = 8.0;
        private static final double FLEE_SPEED = 2.0;
        private static final int LAVA_SEARCH_RADIUS = 16;
        private static final int LAVA_SEARCH_HEIGHT = 6;
        /**
         * Lava is rescanned at most once per 20 ticks, unless the current spot disappears or
         * becomes invalid.
         */
        private static final int RESCAN_INTERVAL_TICKS = 20;

        private BlockPos lavaTarget;
        private int rescanCooldown;

        ShieldBreakFleeGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return WildfireEntity.this.isShieldsDown();
        }

        @Override
        public boolean m_8045_() {
            return this.m_8036_();
        }

        @Override
        public void m_8056_() {
            this.lavaTarget = null;
            // Zeroing the counter makes the first m_8037_ decrement it to -1, so the lava scan
            // runs on the goal's first tick.
            this.rescanCooldown = 0;
        }

        @Override
        public void m_8041_() {
            this.lavaTarget = null;
        }

        @Override
        public void m_8037_() {
            Level level = WildfireEntity.this.m_9236_();
            List<Player> nearbyPlayers = level.m_6443_(Player.class,
                    WildfireEntity.this.m_20191_().m_82400_(32.0),
                    player -> !player.m_5833_() && player.m_6084_());
            Player nearest = null;
            double nearestDistSqr = Double.MAX_VALUE;
            for (Player p : nearbyPlayers) {
                double d = WildfireEntity.this.m_20280_(p);
                if (d < nearestDistSqr) {
                    nearestDistSqr = d;
                    nearest = p;
                }
            }

            // The decrement is the first operand, so it runs every tick even when a later test
            // would trigger the rescan anyway.
            if (--this.rescanCooldown <= 0 || this.lavaTarget == null
                    || !isValidLavaTarget(this.lavaTarget, nearbyPlayers)) {
                this.rescanCooldown = RESCAN_INTERVAL_TICKS;
                this.lavaTarget = findLavaTarget(level, nearbyPlayers);
            }

            if (this.lavaTarget != null) {
                // The destination is one block above the centre of the lava block.
                WildfireEntity.this.m_21566_().m_6849_(
                        this.lavaTarget.m_123341_() + 0.5,
                        this.lavaTarget.m_123342_() + 1.0,
                        this.lavaTarget.m_123343_() + 0.5,
                        FLEE_SPEED);
            } else if (nearest != null && nearestDistSqr < MIN_PLAYER_DISTANCE * MIN_PLAYER_DISTANCE) {
                // Unlike KeepDistanceGoal, the 8-block escape point is measured from this entity's
                // own position, so it keeps moving away however far the player already is.
                Vec3 away = WildfireEntity.this.m_20182_().m_82546_(nearest.m_20182_());
                if (away.m_165925_() < 0.0001) {
                    away = new Vec3(WildfireEntity.this.m_217043_().m_188500_() - 0.5, 0, WildfireEntity.this.m_217043_().m_188500_() - 0.5);
                }
                away = away.m_82541_().m_82490_(MIN_PLAYER_DISTANCE);
                Vec3 dest = WildfireEntity.this.m_20182_().m_82549_(away);
                WildfireEntity.this.m_21566_().m_6849_(dest.f_82479_, dest.f_82480_, dest.f_82481_, FLEE_SPEED);
            }

            if (nearest != null) {
                // Looking at the nearest player happens in both branches, since this goal holds
                // the LOOK flag and the attack goals cannot.
                WildfireEntity.this.m_21563_().m_24960_(nearest, 30.0f, 30.0f);
            }
        }

        private boolean isValidLavaTarget(BlockPos pos, List<Player> nearbyPlayers) {
            // A stored spot stops being valid once its fluid no longer matches FluidTags.f_13132_
            // or any nearby player comes within 8 blocks of its centre.
            if (!WildfireEntity.this.m_9236_().m_6425_(pos).m_205070_(FluidTags.f_13132_)) {
                return false;
            }
            for (Player p : nearbyPlayers) {
                if (p.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < MIN_PLAYER_DISTANCE * MIN_PLAYER_DISTANCE) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Scans a 33 by 13 by 33 box, 14157 positions, around the feet position. It returns the
         * qualifying block nearest to that origin by squared distance, or null if none qualifies.
         */
        private BlockPos findLavaTarget(Level level, List<Player> nearbyPlayers) {
            BlockPos origin = WildfireEntity.this.m_20183_();
            BlockPos best = null;
            double bestDistSqr = Double.MAX_VALUE;
            for (BlockPos pos : BlockPos.m_121940_(
                    origin.m_7918_(-LAVA_SEARCH_RADIUS, -LAVA_SEARCH_HEIGHT, -LAVA_SEARCH_RADIUS),
                    origin.m_7918_(LAVA_SEARCH_RADIUS, LAVA_SEARCH_HEIGHT, LAVA_SEARCH_RADIUS))) {
                // The fluid test comes first because it is cheaper than the loop over players and
                // rejects most positions.
                if (!level.m_6425_(pos).m_205070_(FluidTags.f_13132_)) {
                    continue;
                }
                boolean farEnough = true;
                for (Player p : nearbyPlayers) {
                    if (p.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < MIN_PLAYER_DISTANCE * MIN_PLAYER_DISTANCE) {
                        farEnough = false;
                        break;
                    }
                }
                if (!farEnough) {
                    continue;
                }
                double d = origin.m_123331_(pos);
                if (d < bestDistSqr) {
                    bestDistSqr = d;
                    // The iterator reuses a mutable position, so keep an immutable copy.
                    best = pos.m_7949_();
                }
            }
            return best;
        }
    }

    /**
     * Fires one ray-aimed explosion per activation. Since m_8045_ is false, all the work happens
     * in m_8056_, and the goal then stops until the 140-tick cooldown passes.
     */
    class BombAttackGoal extends Goal {

        private static final int COOLDOWN_TICKS = 140;
        private static final double RANGE = 30.0;
        private static final float EXPLOSION_RADIUS = 2.0f;

        BombAttackGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = WildfireEntity.this.m_5448_();
            // Besides these checks it needs the bomb cooldown to have passed, the target within 30
            // blocks, and the sensing check to pass.
            if (target == null || !target.m_6084_() || WildfireEntity.this.isShieldsDown()) {
                return false;
            }
            long now = WildfireEntity.this.m_9236_().m_46467_();
            return now >= WildfireEntity.this.bombCooldownEndTick
                    && WildfireEntity.this.m_20280_(target) <= RANGE * RANGE
                    && WildfireEntity.this.m_21574_().m_148306_(target);
        }

        @Override
        public boolean m_8045_() {
            return false;
        }

        @Override
        public void m_8056_() {
            LivingEntity target = WildfireEntity.this.m_5448_();
            if (target == null || !(WildfireEntity.this.m_9236_() instanceof ServerLevel serverLevel)) {
                return;
            }
            WildfireEntity.this.m_21563_().m_24960_(target, 30.0f, 30.0f);
            // The cooldown is set before the aim check, so a shot dropped because the aim is
            // degenerate still uses up the cooldown.
            WildfireEntity.this.bombCooldownEndTick = serverLevel.m_46467_() + COOLDOWN_TICKS;

            Vec3 start = WildfireEntity.this.m_146892_();
            // It aims from the eye position at the target's mid-height.
            Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(start);
            if (aim.m_82556_() < 0.0001) {
                return;
            }
            // The ray always runs the full 30 blocks and is blocked only by block colliders,
            // ignoring fluids and entities. With no block in the way the explosion lands 30 blocks
            // out, which can be past the target.
            Vec3 end = start.m_82549_(aim.m_82541_().m_82490_(RANGE));
            BlockHitResult blockHit = serverLevel.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, WildfireEntity.this));
            Vec3 impact = blockHit.m_6662_() == HitResult.Type.MISS ? end : blockHit.m_82450_();
            spawnBeamParticles(serverLevel, start, impact, ParticleTypes.f_123783_);
            // Radius 2 with fire enabled and TNT-style block interaction. Passing this entity as
            // the source ties the explosion to it.
            serverLevel.m_255391_(WildfireEntity.this, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    EXPLOSION_RADIUS, true, Level.ExplosionInteraction.TNT);
        }

    }

    /**
     * Channels a flame beam for up to 100 ticks, igniting every living entity along a 30-block
     * line toward the target each tick.
     */
    class FlamethrowerAttackGoal extends Goal {

        /**
         * The 600-tick cooldown counts from when the channel stops, so starts are at least 700
         * ticks apart after a full channel.
         */
        private static final int COOLDOWN_TICKS = 600;
        private static final int CHANNEL_TICKS = 100;
        private static final double RANGE = 30.0;
        private static final int IGNITE_SECONDS = 8;
        /**
         * -1 means no channel is active. m_8056_ sets it and m_8041_ resets it.
         */
        private long channelEndTick = -1;

        FlamethrowerAttackGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = WildfireEntity.this.m_5448_();
            if (target == null || !target.m_6084_() || WildfireEntity.this.isShieldsDown()) {
                return false;
            }
            long now = WildfireEntity.this.m_9236_().m_46467_();
            return now >= WildfireEntity.this.flamethrowerCooldownEndTick
                    && WildfireEntity.this.m_20280_(target) <= RANGE * RANGE
                    && WildfireEntity.this.m_21574_().m_148306_(target);
        }

        @Override
        public boolean m_8045_() {
            // Once started, it rechecks only the shields and the channel clock, not range or
            // sight, so a break cuts the channel short, and that still starts the full cooldown.
            return !WildfireEntity.this.isShieldsDown()
                    && WildfireEntity.this.m_9236_().m_46467_() < this.channelEndTick;
        }

        @Override
        public void m_8056_() {
            this.channelEndTick = WildfireEntity.this.m_9236_().m_46467_() + CHANNEL_TICKS;
        }

        @Override
        public void m_8041_() {
            // The cooldown is set here, not at start, so an interrupted channel and a completed
            // one both wait the same 600 ticks afterward.
            WildfireEntity.this.flamethrowerCooldownEndTick = WildfireEntity.this.m_9236_().m_46467_() + COOLDOWN_TICKS;
            this.channelEndTick = -1;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = WildfireEntity.this.m_5448_();
            if (target == null || !(WildfireEntity.this.m_9236_() instanceof ServerLevel serverLevel)) {
                return;
            }
            WildfireEntity.this.m_21563_().m_24960_(target, 30.0f, 30.0f);

            Vec3 start = WildfireEntity.this.m_146892_();
            Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(start);
            if (aim.m_82556_() < 0.0001) {
                return;
            }
            // The beam re-aims at the target's mid-height every tick and always reaches 30 blocks,
            // regardless of the target's distance.
            Vec3 end = start.m_82549_(aim.m_82541_().m_82490_(RANGE));
            spawnBeamParticles(serverLevel, start, end, ParticleTypes.f_123744_);

            for (LivingEntity hit : entitiesAlongSegment(serverLevel, start, end)) {
                if (hit == WildfireEntity.this) {
                    continue;
                }
                // Sets each hit entity on fire for 8 seconds on every tick it stays in the beam.
                hit.m_20254_(IGNITE_SECONDS);
            }
        }

    }

    /**
     * Runs while the other two attack goals are on cooldown. On each start it picks at random
     * either blaze-style volleys of small fireballs or charged single large fireballs, and keeps
     * that mode until it stops.
     */
    class FallbackFireballGoal extends Goal {

        private static final double AIM_SPREAD_MULTIPLIER = 0.4;
        private int attackStep;
        private int attackTime;
        private boolean useGhastFireball;
        private int ghastChargeTime;

        FallbackFireballGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = WildfireEntity.this.m_5448_();
            // Passes only with a live target, shields up, and m_6779_ true. Both starting and
            // continuing use this same test.
            return target != null && target.m_6084_() && !WildfireEntity.this.isShieldsDown()
                    && WildfireEntity.this.m_6779_(target);
        }

        @Override
        public boolean m_8045_() {
            return this.m_8036_();
        }

        @Override
        public void m_8056_() {
            this.attackStep = 0;
            this.ghastChargeTime = 0;
            // The mode is fixed per activation. A new coin flip happens only when the goal stops
            // and restarts.
            this.useGhastFireball = WildfireEntity.this.m_217043_().m_188499_();
        }

        @Override
        public void m_8041_() {
            this.attackStep = 0;
            // attackTime is not reset here or in m_8056_, so a wait in progress carries over
            // between activations.
            this.ghastChargeTime = 0;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = WildfireEntity.this.m_5448_();
            if (target == null || !(WildfireEntity.this.m_9236_() instanceof ServerLevel serverLevel)) {
                return;
            }
            // Turning limits of 10 are slower than the 30 used by the other goals.
            WildfireEntity.this.m_21563_().m_24960_(target, 10.0f, 10.0f);
            if (this.useGhastFireball) {
                this.tickGhastFireball(target, serverLevel);
            } else {
                this.tickSmallFireballBurst(target, serverLevel);
            }
        }

        /**
         * This is a step machine paced by attackTime. Step 1 waits 60 ticks, steps 2–4 each fire
         * one fireball 6 ticks apart, and step 5 waits 100 ticks and returns to 0. That gives
         * three shots per cycle with 166 ticks between volleys.
         */
        private void tickSmallFireballBurst(LivingEntity target, ServerLevel serverLevel) {
            --this.attackTime;
            double distSqr = WildfireEntity.this.m_20280_(target);
            double followRange = WildfireEntity.this.m_21133_(Attributes.f_22277_);
            boolean sees = WildfireEntity.this.m_21574_().m_148306_(target);
            // Out of range or out of sight, attackTime keeps counting below zero, so the next step
            // fires on the first tick both conditions hold.
            if (distSqr < followRange * followRange && sees && this.attackTime <= 0) {
                ++this.attackStep;
                if (this.attackStep == 1) {
                    this.attackTime = 60;
                } else if (this.attackStep <= 4) {
                    this.attackTime = 6;
                } else {
                    this.attackTime = 100;
                    this.attackStep = 0;
                }
                // Step 5 has already reset attackStep to 0 at this point, so it fires nothing.
                // Only steps 2, 3 and 4 shoot.
                if (this.attackStep > 1) {
                    double dx = target.m_20185_() - WildfireEntity.this.m_20185_();
                    double dy = target.m_20227_(0.5) - WildfireEntity.this.m_20227_(0.5);
                    double dz = target.m_20189_() - WildfireEntity.this.m_20189_();
                    // This equals half the square root of the distance. Example: 16 blocks gives
                    // 2, and the 0.4 multiplier makes the random offset on dx and dz 0.8 wide.
                    // Vertical aim is not randomised.
                    double spread = Math.sqrt(Math.sqrt(distSqr)) * 0.5;
                    if (!WildfireEntity.this.m_20067_()) {
                        serverLevel.m_5898_(null, 1018, WildfireEntity.this.m_20183_(), 0);
                    }
                    SmallFireball fireball = new SmallFireball(
                            serverLevel, WildfireEntity.this,
                            WildfireEntity.this.m_217043_().m_216328_(dx, spread * AIM_SPREAD_MULTIPLIER),
                            dy,
                            WildfireEntity.this.m_217043_().m_216328_(dz, spread * AIM_SPREAD_MULTIPLIER));
                    // The fireball is lifted to half a block above the shooter's mid-height before
                    // it is added to the level.
                    fireball.m_6034_(fireball.m_20185_(), WildfireEntity.this.m_20227_(0.5) + 0.5, fireball.m_20189_());
                    serverLevel.m_7967_(fireball);
                }
            }
        }

        private void tickGhastFireball(LivingEntity target, ServerLevel serverLevel) {
            // 4096 is 64 squared. Out of range or sight, the charge counter freezes rather than
            // resetting.
            if (target.m_20280_(WildfireEntity.this) >= 4096.0 || !WildfireEntity.this.m_21574_().m_148306_(target)) {
                return;
            }
            ++this.ghastChargeTime;
            // Level event 1015 plays at charge 10 and 1016 at the shot at charge 20, each only if
            // m_20067_ is false.
            if (this.ghastChargeTime == 10 && !WildfireEntity.this.m_20067_()) {
                serverLevel.m_5898_(null, 1015, WildfireEntity.this.m_20183_(), 0);
            }
            if (this.ghastChargeTime == 20) {
                Vec3 view = WildfireEntity.this.m_20252_(1.0f);
                // The direction is measured from the spawn point 4 blocks ahead along the view's
                // horizontal components, not from the body, so the shot heads straight at the
                // target from where it appears.
                double dx = target.m_20185_() - (WildfireEntity.this.m_20185_() + view.f_82479_ * 4.0);
                double dy = target.m_20227_(0.5) - (0.5 + WildfireEntity.this.m_20227_(0.5));
                double dz = target.m_20189_() - (WildfireEntity.this.m_20189_() + view.f_82481_ * 4.0);
                if (!WildfireEntity.this.m_20067_()) {
                    serverLevel.m_5898_(null, 1016, WildfireEntity.this.m_20183_(), 0);
                }
                // The final argument of 1 is the explosion power given to the large fireball.
                LargeFireball fireball = new LargeFireball(serverLevel, WildfireEntity.this, dx, dy, dz, 1);
                fireball.m_6034_(WildfireEntity.this.m_20185_() + view.f_82479_ * 4.0,
                        WildfireEntity.this.m_20227_(0.5) + 0.5,
                        WildfireEntity.this.m_20189_() + view.f_82481_ * 4.0);
                serverLevel.m_7967_(fireball);
                // Resetting to -40 means 60 increments until the next shot at 20. Example: shot at
                // tick 0, warning event at tick 50, next shot at tick 60.
                this.ghastChargeTime = -40;
            }
        }
    }

    /**
     * Spaces particles half a block apart, with both ends included. Example: a 30-block beam gives
     * 60 steps and 61 particles. The max with 1 stops a zero-length segment from dividing by zero.
     */
    static void spawnBeamParticles(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions particle) {
        double dist = start.m_82554_(end);
        int steps = Math.max(1, (int) (dist * 2.0));
        for (int i = 0; i <= steps; ++i) {
            Vec3 point = start.m_165921_(end, (double) i / (double) steps);
            // Each sends one particle with a 0.05 random offset on each axis, so all clients
            // tracking the level draw the beam.
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    // Living entities whose center lies within 1.5 blocks of the segment.
    static List<LivingEntity> entitiesAlongSegment(ServerLevel level, Vec3 start, Vec3 end) {
        List<LivingEntity> result = new ArrayList<>();
        // The box grown by 1.5 is a coarse first filter. The 2.25 test below is 1.5 squared and
        // gives the exact cutoff. This entity can be in the result, so callers skip it.
        AABB box = new AABB(start, end).m_82400_(1.5);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            Vec3 center = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
            if (closestPointOnSegment(start, end, center).m_82557_(center) <= 2.25) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Projects p onto the line, clamps t to [0,1] so the result stays on the segment, then steps
     * that far from a. Example: a=(0,0,0), b=(10,0,0), p=(4,1,0) gives t=0.4 and the point
     * (4,0,0). The flamethrower's segment is always 30 blocks long, so its length is never zero.
     */
    private static Vec3 closestPointOnSegment(Vec3 a, Vec3 b, Vec3 p) {
        Vec3 ab = b.m_82546_(a);
        double t = Mth.m_14008_(p.m_82546_(a).m_82526_(ab) / ab.m_82556_(), 0.0, 1.0);
        return a.m_82549_(ab.m_82490_(t));
    }

}
