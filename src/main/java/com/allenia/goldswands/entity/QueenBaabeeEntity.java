/*
 * Runs a flying boss on the server. Each tick, m_8024_ updates the boss bar, picks a target and
 * steers toward a hover point clamped around home. It may then start a flower-eating heal when
 * health is low, runs the phase-3 lightning storm, and either advances the current attack or
 * counts down to choosing a new one. Phase is recomputed from the health ratio on every call, so
 * thresholds take effect at once. Attacks form a small state machine: startAttack picks one,
 * tickAttack advances it, and endAttack resets it and sets the next cooldown. Guards are ordinary
 * BaabeeEntity mobs linked to a Queen only by a UUID in their persistent data, and of the fields
 * declared here only home is written to NBT.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ProgressionAdvancementEvents;
import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * QUEEN BAABEE — a flying boss that hovers over her home arena. She never
 * touches the ground: she hovers, dives, calls guards, and in her last phase
 * brings lightning down on marked spots.
 *
 *   Phase 1 (above 60%):     dives, tuft volleys, calls guard drones
 *   Phase 2 (60–25%):        adds static fleece (chained shock) and gale wings
 *                            (knockback burst), faster cycles
 *   Phase 3 (25% and below): lightning marks, faster cycles, and every second
 *                            she heals one point per living guard
 *
 * Another Queen within RIVAL_RANGE becomes her target and nearby players get
 * the "Long Live the Queen" advancement. When a rival Queen strikes her down,
 * her guards swear to the victor.
 */
public class QueenBaabeeEntity extends Monster implements IGoldsWandsBoss, BaabeeKind {
    /**
     * Used as the base value of the first attribute in createAttributes; with that as the maximum,
     * phase 2 begins at 390 health or less and phase 3 at 162.5 or less.
     */
    public static final double MAX_HEALTH = 650.0;
    public static final int XP_REWARD = 600;
    /** NBT: uuid of the Queen that owns this drone (guard). */
    public static final String GUARD_TAG = "GoldswandsQueenGuard";
    /** NBT: this drone was called (or sworn over) by a Queen in phase 2 or later. */
    public static final String CHARGED_TAG = "GoldswandsQueenGuardCharged";

    /**
     * Synched flag set true only during the strike stage of tickDive and cleared in endAttack;
     * registered with a false default in m_8097_ and read by isDiving.
     */
    private static final EntityDataAccessor<Boolean> DIVING =
            SynchedEntityData.m_135353_(QueenBaabeeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Horizontal limit applied in clampToArena; a hover point 10 blocks east of home is pulled
     * back to 7 blocks east.
     */
    private static final double ARENA_RADIUS = 7.0;
    private static final double TARGET_RANGE = 24.0;
    /**
     * Caps the per-tick steering speed, is scaled by 1.5 while snacking, and is also given as an
     * attribute value.
     */
    private static final double MOVE_SPEED = 0.25;
    /** Highest hover point above home. */
    private static final int CEILING = 9;

    /**
     * Indexed by phase minus one in endAttack, so the idle gap is 70 ticks in phase 1, 55 in phase
     * 2 and 40 in phase 3.
     */
    private static final int[] ATTACK_INTERVAL = {70, 55, 40};
    private static final float DIVE_DAMAGE = 6.0f;
    private static final double DIVE_RADIUS = 4.0;
    private static final float VOLLEY_DAMAGE = 2.0f; // per tuft
    private static final float CHAIN_DAMAGE = 5.0f;
    /**
     * Serves both as the search radius for the next chain link and, squared, as the distance limit
     * that link must beat.
     */
    private static final double CHAIN_JUMP = 6.0;
    private static final float STORM_DAMAGE = 7.0f;
    /**
     * Within each 40-tick storm cycle, offsets 0 to 19 show warning rings, offset 20 strikes, and
     * offsets 21 to 39 do nothing.
     */
    private static final int STORM_PERIOD = 40;
    private static final int STORM_WARNING = 20;
    /**
     * The GUARDS attack is offered only while fewer than this many guards are counted, and each
     * call adds three, so with three guards present the total can reach six.
     */
    private static final int MAX_GUARDS = 4;
    private static final double RIVAL_RANGE = 48.0;
    /**
     * Fraction of maximum health; at 650 maximum, snacking is considered only below 195 health.
     */
    private static final float SNACK_BELOW = 0.30f;
    private static final float SNACK_HEAL = 15.0f;
    private static final int SNACK_COOLDOWN = 200;
    /**
     * Horizontal search radius for flowers; the vertical radius is the literal 6 passed beside it.
     */
    private static final int SNACK_SEARCH = 8;
    private static final int SNACK_GIVE_UP = 40;

    /**
     * NONE means idle and counting down the cooldown; SNACK is never chosen by startAttack and is
     * entered only from the low-health check in m_8024_.
     */
    private enum Attack { NONE, DIVE, GUARDS, VOLLEY, CHAIN, GUST, SNACK }

    /**
     * Progress is refreshed every server tick from the health ratio; players are added and removed
     * by the two overrides below.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.m_5446_(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);

    // ---- state (persistent: just an arena reference) ----
    @Nullable private BlockPos home;

    // ---- runtime (transient) ----
    private int attackCooldown = 60;
    private Attack attack = Attack.NONE;
    /**
     * Set only in startAttack, so SNACK never becomes lastAttack and cannot block a following
     * pick.
     */
    private Attack lastAttack = Attack.NONE;
    /**
     * Incremented at the top of tickAttack, so the first tick of an attack sees 1; dive and snack
     * use it as their timeline.
     */
    private int attackTicks = 0;
    /**
     * Captured on the first telegraph tick of a dive and then held fixed, so moving after that
     * point dodges the strike; cleared in endAttack.
     */
    @Nullable private Vec3 diveSpot;
    // Lightning storm marks for the current volley: warning ticks, then strike.
    private final java.util.List<Vec3> stormMarks = new java.util.ArrayList<>();
    /**
     * Advances only while she is in phase 3, so it keeps its count if healing lifts her back to
     * phase 2.
     */
    private int stormTimer = 0;
    private int snackCooldown = 0;
    @Nullable private BlockPos snackBloom;

    /**
     * Sets the experience reward and turns on the flag that, together with the overrides below,
     * keeps her in the air.
     */
    public QueenBaabeeEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = XP_REWARD;
        this.m_20242_(true);
    }

    /**
     * Starts from the Monster attribute builder and overrides five values, including MAX_HEALTH,
     * TARGET_RANGE and MOVE_SPEED.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, TARGET_RANGE)
                .m_22268_(Attributes.f_22279_, MOVE_SPEED);
    }

    /** Arena centre; hovering and dives stay around it. */
    public void setHome(BlockPos pos) { this.home = pos; }

    /**
     * Reads the synched flag, so clients see the same dive stage the server set.
     */
    public boolean isDiving() { return this.f_19804_.m_135370_(DIVING); }

    // ---- flying, so natural movement/gravity are off ----

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers DIVING with a default of false; any read or write before this registration
        // would have no entry to use.
        this.f_19804_.m_135372_(DIVING, false);
    }

    @Override public boolean m_6785_(double distanceToClosestPlayer) { return false; }
    @Override public boolean m_8023_() { return true; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142535_(float f, float m, DamageSource src) { return false; }
    /**
     * Empty body, so the base handling for this call is skipped entirely.
     */
    @Override protected void m_7840_(double y, boolean g, BlockState s, BlockPos p) { }

    /**
     * Adds each player passed here to the boss bar after the base call; the override below removes
     * them again.
     */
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

    // ---- NBT ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Home is written only when set; if the tag is absent on load, home stays null and m_8024_
        // picks a fresh one.
        if (this.home != null) tag.m_128365_("Home", NbtUtils.m_129224_(this.home));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Home")) this.home = NbtUtils.m_129239_(tag.m_128469_("Home"));
    }

    /**
     * A 7-point hit of the tagged type reaches the base method as 14; all other damage passes
     * through unchanged.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage of this tagged type hits her twice as hard.
        if (source.m_269533_(DamageTypeTags.f_268745_))
            amount *= 2.0f;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_7601_(BlockState state, Vec3 motionMultiplier) {
        // This block never slows her down.
        if (state.m_60713_(Blocks.f_50033_)) {
            // Returning early skips the base handling for that one block; every other block still
            // goes through super.
            return;
        }
        super.m_7601_(state, motionMultiplier);
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12341_; }
    @Override protected SoundEvent m_7975_(DamageSource src) { return SoundEvents.f_12343_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12342_; }
    /**
     * Gives a random pitch between 0.6 and 0.7.
     */
    @Override public float m_6100_() { return 0.6f + this.f_19796_.m_188501_() * 0.1f; } // regal
    @Override protected float m_6121_() { return 2.0f; }

    /**
     * Example: 400/650 is about 0.615, giving phase 1; 390/650 is exactly 0.6, which is not above
     * 0.6, giving phase 2; 162.5/650 is 0.25, giving phase 3.
     */
    private int phase() {
        float ratio = this.m_21223_() / this.m_21233_();
        return ratio > 0.6f ? 1 : (ratio > 0.25f ? 2 : 3);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Prefers the entity credited by the damage source and falls back to the last entity
        // recorded as hurting her, accepting either only if it is a Queen.
        QueenBaabeeEntity killer = source.m_7639_() instanceof QueenBaabeeEntity q ? q
                : (this.m_21188_() instanceof QueenBaabeeEntity q2 ? q2 : null);
        // A Queen credited with her own death, or a dead rival, counts as no killer, so the guards
        // are released instead of sworn over.
        if (killer == this || (killer != null && !killer.m_6084_())) {
            killer = null;
        }
        super.m_6667_(source);
        // Guard handling runs only on the server level.
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        // If a rival Queen struck her down, the fleet swears to the victor and takes up her fight;
        // otherwise the guards are released from service.
        for (BaabeeEntity guard : guards(server)) {
            guard.m_21662_();
            if (killer != null) {
                // Rewriting the owner UUID makes the killer's guards() count these drones, so they
                // weigh against her MAX_GUARDS check and feed her phase-3 healing.
                guard.getPersistentData().m_128362_(GUARD_TAG, killer.m_20148_());
                // Charged status follows the killer's phase at the moment of death and is removed
                // when the killer is still in phase 1.
                if (killer.phase() >= 2) {
                    guard.getPersistentData().m_128379_(CHARGED_TAG, true);
                } else {
                    guard.getPersistentData().m_128473_(CHARGED_TAG);
                }
                // Guards are sent at the killer's current target only if she has one; otherwise
                // they keep no new target.
                LivingEntity enemy = killer.m_5448_();
                if (enemy != null) {
                    guard.m_6925_(enemy.m_20148_());
                    guard.m_6825_();
                    guard.m_6710_(enemy);
                }
            } else {
                // With both tags removed, no Queen's guards() will match this drone and
                // isChargedGuard reads it as uncharged.
                guard.getPersistentData().m_128473_(GUARD_TAG);
                guard.getPersistentData().m_128473_(CHARGED_TAG);
            }
        }
        if (killer != null) {
            // The sound plays at the killer's position, not at the fallen Queen's.
            server.m_6263_(null, killer.m_20185_(), killer.m_20186_(), killer.m_20189_(),
                    SoundEvents.f_12341_, SoundSource.HOSTILE,
                    3.0f, 0.4f);
        }
    }

    // ---- the brain ----

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        // Without a saved home, the first server tick fixes home two blocks below her current
        // block position; every later method relies on home being non-null after this.
        if (this.home == null) this.home = this.m_20183_().m_6625_(2);
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());

        // The target is recomputed every tick, so a rival that comes into range takes over at
        // once.
        LivingEntity target = this.findTarget(server);
        this.m_6710_(target);

        // movement — steer toward the hover point above the target (attacks override);
        // diving and snacking move her on their own
        if (this.attack != Attack.DIVE && this.attack != Attack.SNACK) this.steer(target);

        // snack: below the hunger line, look for sky flowers to eat
        if (this.snackCooldown > 0) this.snackCooldown--;
        // Checked only while idle; with no flowers found, the 200-tick cooldown stops a search
        // from running on every tick.
        if (this.attack == Attack.NONE && this.snackCooldown <= 0
                && this.m_21223_() < this.m_21233_() * SNACK_BELOW) {
            // Searches within 8 blocks horizontally and 6 vertically, and orElse(null) turns no
            // match into the cooldown branch below.
            this.snackBloom = BlockPos.m_121930_(this.m_20183_(), SNACK_SEARCH, 6,
                    pos -> server.m_8055_(pos).m_60713_(ModBlocks.SKY_FLOWERS.get())).orElse(null);
            if (this.snackBloom != null) {
                this.attack = Attack.SNACK;
                this.attackTicks = 0;
            } else {
                this.snackCooldown = SNACK_COOLDOWN; // no flowers to lunch on
            }
        }

        // The storm and the guard healing run only in phase 3.
        if (this.phase() == 3) {
            this.tickStorm(server);
            // every second, heal one point per living guard
            if (this.f_19797_ % 20 == 0) {
                // Healing equals the number of guards counted, so three guards give 3 health
                // whenever f_19797_ is a multiple of 20.
                int charged = guards(server).size();
                if (charged > 0) this.m_5634_(charged);
            }
        }

        // attack cycle
        if (this.attack != Attack.NONE) {
            // A running attack advances even with a null target, which lets snacks finish and
            // makes dives abort.
            this.tickAttack(server, target);
        } else if (target != null && --this.attackCooldown <= 0) {
            // The cooldown only drops while she has a target, and the pre-decrement means a
            // cooldown of 60 fires on the 60th tick with a target.
            startAttack(server, target);
        }
    }

    /** A rival Queen within RIVAL_RANGE comes first (and nearby players get the
     *  advancement). Otherwise her living attacker, unless it is a Baabee or a creative
     *  or spectator player. Otherwise the nearest such player within TARGET_RANGE of home. */
    @Nullable
    private LivingEntity findTarget(ServerLevel server) {
        // The advancement is offered on every tick a rival is found, not once per encounter.
        QueenBaabeeEntity rival = findRival(server);
        if (rival != null) {
            ProgressionAdvancementEvents.awardNearby(
                    server, this.m_20182_(), RIVAL_RANGE, "long_live_the_queen", "done");
            return rival;
        }
        // An attacker must be alive, in the same level and not a Baabee kind, and a creative or
        // spectator player is skipped.
        LivingEntity attacker = this.m_21188_();
        if (attacker != null && attacker != this && attacker.m_6084_()
                && attacker.m_9236_() == server
                && !(attacker instanceof BaabeeKind)
                && !(attacker instanceof Player p
                        && (p.m_7500_() || p.m_5833_()))) {
            return attacker;
        }
        // Home is non-null here because m_8024_ sets it before calling findTarget.
        Vec3 center = Vec3.m_82512_(this.home);
        Player best = null;
        // 24 squared is 576, so a player must be strictly closer than 24 blocks to the centre of
        // home.
        double bestDist = 24.0 * 24.0;
        for (Player p : server.m_6907_()) {
            if (!p.m_6084_() || p.m_7500_() || p.m_5833_()) continue;
            double d = p.m_20238_(center);
            if (d < bestDist) { bestDist = d; best = p; }
        }
        return best;
    }

    /** The nearest other living Queen within RIVAL_RANGE. */
    @Nullable
    private QueenBaabeeEntity findRival(ServerLevel server) {
        // The box inflated by 48 is then narrowed by the squared check against 2304, so Queens in
        // the box corners beyond 48 blocks are skipped.
        QueenBaabeeEntity best = null;
        double bestDist = RIVAL_RANGE * RIVAL_RANGE;
        java.util.List<QueenBaabeeEntity> rivals = server.m_6443_(
                QueenBaabeeEntity.class, this.m_20191_().m_82400_(RIVAL_RANGE),
                q -> q != this && q.m_6084_());
        for (QueenBaabeeEntity q : rivals) {
            double d = this.m_20280_(q);
            if (d < bestDist) { bestDist = d; best = q; }
        }
        return best;
    }

    /** Rivals are other Queens; fights against them are not held to the arena. */
    private static boolean isRival(@Nullable LivingEntity target) {
        return target instanceof QueenBaabeeEntity;
    }

    /** Steer toward the arena hover point above the target (home when there's none). */
    private void steer(@Nullable LivingEntity target) {
        // Aims 3.5 blocks above the target, or 4 blocks above home when there is no target.
        Vec3 desired = target != null
                ? new Vec3(target.m_20185_(), target.m_20186_() + 3.5, target.m_20189_())
                : Vec3.m_82539_(this.home).m_82520_(0, 4, 0);
        if (!isRival(target)) desired = clampToArena(desired); // rivals are not held to the arena
        Vec3 toward = desired.m_82546_(this.m_20182_());
        double dist = toward.m_82553_();
        // Speed is min(MOVE_SPEED, dist*0.2): at 10 blocks away it is 0.25, and at 1 block it is
        // 0.2, which eases her in; under 0.1 she aims to stop.
        Vec3 wanted = dist < 0.1 ? Vec3.f_82478_ : toward.m_82490_(Math.min(MOVE_SPEED, dist * 0.2) / dist);
        // Blends 60% of the old velocity with 40% of the wanted one; from rest the speed goes 0.1,
        // then 0.16, and so on toward 0.25.
        this.m_20256_(this.m_20184_().m_82490_(0.6).m_82549_(wanted.m_82490_(0.4)));
        if (target != null) this.faceTowards(target.m_20182_());
    }

    /** Keep the hover point within ARENA_RADIUS of home and between one block above
     *  home and the ceiling. */
    private Vec3 clampToArena(Vec3 desired) {
        // Example with home at y 64: the height is clamped between 65 and 73 minus her own height,
        // so her top stays under the ceiling.
        Vec3 center = Vec3.m_82539_(this.home);
        Vec3 flat = new Vec3(desired.f_82479_ - center.f_82479_, 0, desired.f_82481_ - center.f_82481_);
        // Only a horizontal offset longer than 7 is rescaled, keeping its direction; shorter
        // offsets pass unchanged.
        if (flat.m_82553_() > ARENA_RADIUS) flat = flat.m_82541_().m_82490_(ARENA_RADIUS);
        double y = Mth.m_14008_(desired.f_82480_, this.home.m_123342_() + 1.0, this.home.m_123342_() + CEILING - this.m_20206_());
        return new Vec3(center.f_82479_ + flat.f_82479_, y, center.f_82481_ + flat.f_82481_);
    }

    /**
     * Uses only the horizontal offsets and writes the same yaw to three fields so that body and
     * head turn together; pitch is never changed here.
     */
    private void faceTowards(Vec3 pos) {
        double dx = pos.f_82479_ - this.m_20185_();
        double dz = pos.f_82481_ - this.m_20189_();
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0f;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    private void startAttack(ServerLevel server, LivingEntity target) {
        List<Attack> options = new ArrayList<>(List.of(Attack.DIVE, Attack.VOLLEY));
        // Guards are counted fresh, so the GUARDS option comes back once guards die or wander
        // beyond the 40-block search box.
        if (guards(server).size() < MAX_GUARDS) options.add(Attack.GUARDS);
        if (this.phase() >= 2) {
            options.add(Attack.CHAIN);
            options.add(Attack.GUST);
        }
        // Removes the previous pick if it is listed; after DIVE in phase 1 with four guards,
        // VOLLEY is the only option left.
        if (options.size() > 1) options.remove(this.lastAttack); // no repeats
        // Example: in phase 2 with two guards and VOLLEY last, DIVE, GUARDS, CHAIN and GUST each
        // have a one-in-four chance.
        this.attack = options.get(this.f_19796_.m_188503_(options.size()));
        this.lastAttack = this.attack;
        this.attackTicks = 0;
    }

    private void endAttack() {
        this.attack = Attack.NONE;
        // The cooldown uses the phase at the moment the attack ends, not when it began.
        this.attackCooldown = ATTACK_INTERVAL[this.phase() - 1];
        this.f_19804_.m_135381_(DIVING, false);
        this.diveSpot = null;
    }

    private void tickAttack(ServerLevel server, @Nullable LivingEntity target) {
        this.attackTicks++;
        // GUARDS, VOLLEY, CHAIN and GUST act and end on the same tick; DIVE and SNACK span several
        // ticks and end themselves.
        switch (this.attack) {
            case DIVE -> tickDive(server, target);
            case GUARDS -> {
                callGuards(server, target);
                endAttack();
            }
            case VOLLEY -> {
                if (target != null) volley(server, target);
                endAttack();
            }
            case CHAIN -> {
                if (target != null) staticFleece(server, target);
                endAttack();
            }
            case GUST -> {
                galeWings(server);
                endAttack();
            }
            case SNACK -> tickSnack(server, target);
            // NONE lands here and simply resets.
            default -> endAttack();
        }
    }

    private void tickSnack(ServerLevel server, @Nullable LivingEntity target) {
        // Gives up when the bloom is gone, after 40 ticks, or when the block there is no longer
        // sky flowers, then waits out the full cooldown.
        if (this.snackBloom == null || this.attackTicks > SNACK_GIVE_UP
                || !server.m_8055_(this.snackBloom).m_60713_(ModBlocks.SKY_FLOWERS.get())) {
            this.snackBloom = null;
            this.snackCooldown = SNACK_COOLDOWN;
            endAttack();
            return;
        }
        Vec3 bloom = Vec3.m_82512_(this.snackBloom);
        Vec3 toward = bloom.m_82520_(0, 0.5, 0).m_82546_(this.m_20182_());
        double dist = toward.m_82553_();
        // Sets the velocity directly with no blending, capped at 0.375 per tick.
        this.m_20256_(dist < 0.1 ? Vec3.f_82478_ : toward.m_82490_(Math.min(MOVE_SPEED * 1.5, dist) / dist));
        this.faceTowards(bloom);
        // Eating needs the centre of her bounding box within 2.5 blocks of the bloom centre.
        if (this.m_20191_().m_82399_().m_82554_(bloom) > 2.5) return; // still flying over
        // The state id is read before the block is removed on the next line; after removal the
        // state there would differ.
        server.m_46796_(2001, this.snackBloom,
                Block.m_49956_(server.m_8055_(this.snackBloom)));
        server.m_7471_(this.snackBloom, false);
        // A 15-point heal; with the 200-tick cooldown, at most one snack fits in any 200-tick span
        // after the previous one.
        this.m_5634_(SNACK_HEAL);
        ProgressionAdvancementEvents.awardNearby(
                server, this.m_20182_(), RIVAL_RANGE, "royal_gluttony", "done");
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11912_, SoundSource.HOSTILE,
                2.0f, 0.6f);
        server.m_8767_(ParticleTypes.f_123750_,
                this.m_20185_(), this.m_20186_() + this.m_20206_(), this.m_20189_(), 6, 0.8, 0.3, 0.8, 0.0);
        this.snackBloom = null;
        this.snackCooldown = SNACK_COOLDOWN;
        endAttack();
    }

    /** Wind-up → telegraphed dive → slam. */
    private void tickDive(ServerLevel server, @Nullable LivingEntity target) {
        // For a rival, the climb height is measured from the rival's Y rather than from home.
        double ceilingY = isRival(target)
                ? target.m_20186_() + CEILING - this.m_20206_()
                : this.home.m_123342_() + CEILING - this.m_20206_();
        // Ticks 1 to 12 climb at 0.7 per tick until the ceiling is reached, then hold still.
        if (this.attackTicks <= 12) { // wind-up: climb and freeze
            if (this.m_20186_() < ceilingY) this.m_20334_(0, 0.7, 0);
            else this.m_20256_(Vec3.f_82478_);
            if (this.attackTicks == 1) this.m_5496_(SoundEvents.f_11696_, 2.0f, 0.5f);
        } else if (this.attackTicks <= 27) { // telegraph: a ring marks the spot, player dodges
            this.m_20256_(Vec3.f_82478_);
            // The spot is taken from the target on tick 13; with no target at that point, the dive
            // is cancelled.
            if (this.diveSpot == null) {
                if (target == null) { endAttack(); return; }
                this.diveSpot = target.m_20182_();
            }
            this.faceTowards(this.diveSpot);
            ring(server, this.diveSpot, 2.4, ParticleTypes.f_123797_);
        } else { // STRIKE — fly at the marked spot until she arrives, hits something or runs out of time
            this.f_19804_.m_135381_(DIVING, true);
            Vec3 to = this.diveSpot.m_82546_(this.m_20182_());
            // Strike ticks begin at 28, and the cap at 52 bounds the strike to 25 ticks even if
            // she never arrives or collides.
            boolean landed = to.m_82553_() < 1.5 || this.f_19862_ || this.f_19863_
                    || this.attackTicks > 52; // even a miss eventually plants
            if (landed) {
                diveImpact(server);
                endAttack();
            } else {
                // Flies straight at 1.3 blocks per tick; diveSpot is non-null here because the
                // telegraph stage either set it or ended the attack.
                this.m_20256_(to.m_82541_().m_82490_(1.3));
            }
        }
    }

    private void diveImpact(ServerLevel server) {
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5f, 1.4f);
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12639_, SoundSource.HOSTILE, 3.0f, 0.6f);
        server.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_,
                        Blocks.f_50041_.m_49966_()),
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 80, 2.0, 0.4, 2.0, 0.2);
        // Each victim within 4 blocks takes 6 damage and is pushed away horizontally at 1.2 with a
        // 0.4 lift.
        for (LivingEntity e : victims(server, this.m_20182_(), DIVE_RADIUS)) {
            e.m_6469_(this.m_269291_().m_269333_(this), DIVE_DAMAGE);
            Vec3 out = e.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
            // A victim directly beneath her has no horizontal offset to normalise, so it is pushed
            // along +X instead.
            out = out.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : out.m_82541_();
            e.m_20256_(out.m_82490_(1.2).m_82520_(0, 0.4, 0));
            e.f_19864_ = true;
        }
        this.m_20334_(0, 0.3, 0); // small bounce off the slam
    }

    private void callGuards(ServerLevel server, @Nullable LivingEntity target) {
        this.m_5496_(SoundEvents.f_12341_, 3.0f, 0.5f);
        // Three spawn attempts per call; a null result skips that guard, so fewer may appear.
        for (int i = 0; i < 3; i++) {
            BaabeeEntity guard = ModEntities.BAABEE.get().m_20615_(server);
            if (guard == null) continue;
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            // Places each guard 2 blocks out at a random angle and 1 block above her.
            guard.m_7678_(this.m_20185_() + Math.cos(angle) * 2.0, this.m_20186_() + 1.0,
                    this.m_20189_() + Math.sin(angle) * 2.0, 0, 0);
            guard.m_6518_(server, server.m_6436_(guard.m_20183_()),
                    MobSpawnType.MOB_SUMMONED, null, null);
            guard.setColor(DyeColor.YELLOW);
            guard.getPersistentData().m_128362_(GUARD_TAG, this.m_20148_());
            // Guards called in phase 2 or later are tagged as charged.
            if (this.phase() >= 2) guard.getPersistentData().m_128379_(CHARGED_TAG, true);
            if (target != null) {
                guard.m_6925_(target.m_20148_());
                guard.m_6825_();
                guard.m_6710_(target);
            }
            server.m_7967_(guard);
            server.m_8767_(ParticleTypes.f_123759_,
                    guard.m_20185_(), guard.m_20186_(), guard.m_20189_(), 8, 0.2, 0.2, 0.2, 0.02);
        }
    }

    /** Five tufts in a fan, 12 degrees apart, fired from the Queen at the target's eyes. */
    private void volley(ServerLevel server, LivingEntity target) {
        this.m_5496_(SoundEvents.f_12642_, 3.0f, 0.6f);
        // Fired from her mid-height.
        Vec3 from = new Vec3(this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_());
        Vec3 aim = target.m_146892_().m_82546_(from).m_82541_();
        // i from -2 to 2 gives offsets of -24, -12, 0, 12 and 24 degrees.
        for (int i = -2; i <= 2; i++) {
            // rotate the aim vector around Y by i*12 degrees
            double a = Math.toRadians(i * 12);
            // Rotating only the horizontal part keeps the direction's length, since the Y part is
            // unchanged.
            Vec3 dir = new Vec3(
                    aim.f_82479_ * Math.cos(a) - aim.f_82481_ * Math.sin(a), aim.f_82480_,
                    aim.f_82479_ * Math.sin(a) + aim.f_82481_ * Math.cos(a));
            WoolTuftEntity tuft = new WoolTuftEntity(server, this, VOLLEY_DAMAGE);
            tuft.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
            // Passes 1.1 and 2.0 after the direction.
            tuft.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.1f, 2.0f);
            server.m_7967_(tuft);
        }
    }

    /** The fleece shocks the target, then chains — 4 links, 6 blocks per jump. */
    private void staticFleece(ServerLevel server, LivingEntity target) {
        List<LivingEntity> hit = new ArrayList<>();
        LivingEntity current = target;
        Vec3 from = new Vec3(this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_());
        // Up to four hits; the chain stops early when no unhit victim lies within 6 blocks of the
        // last one.
        for (int jump = 0; jump < 4 && current != null; jump++) {
            Vec3 to = current.m_20182_().m_82520_(0, current.m_20206_() * 0.5, 0);
            arc(server, from, to);
            zap(current, CHAIN_DAMAGE);
            hit.add(current);
            from = to;
            LivingEntity next = null;
            double best = CHAIN_JUMP * CHAIN_JUMP;
            for (LivingEntity e : victims(server, current.m_20182_(), CHAIN_JUMP)) {
                // The hit list keeps the chain from bouncing back to an earlier victim.
                if (hit.contains(e)) continue;
                double d = e.m_20280_(current);
                // Example: target A, B 3 blocks from A, and C 5 blocks from B give A, B, C, after
                // which the chain stops if nothing else is near C.
                if (d < best) { best = d; next = e; }
            }
            current = next;
        }
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12090_, SoundSource.HOSTILE, 0.8f, 1.6f);
    }

    /** Gust: big knockback burst on everything near. */
    private void galeWings(ServerLevel server) {
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11893_, SoundSource.HOSTILE, 3.0f, 1.2f);
        server.m_8767_(ParticleTypes.f_123796_,
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 60, 2.5, 0.8, 2.5, 0.15);
        // Deals no damage; everything within 12 blocks is pushed out horizontally at 1.8 with a
        // 0.3 lift.
        for (LivingEntity e : victims(server, this.m_20182_(), 12.0)) {
            Vec3 out = e.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
            out = out.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : out.m_82541_();
            e.m_20256_(out.m_82490_(1.8).m_82520_(0, 0.3, 0));
            e.f_19864_ = true;
        }
    }

    /** Storm: every two seconds, each player near home (and a rival Queen) gets marked;
     *  lightning falls after a visible ring. */
    private void tickStorm(ServerLevel server) {
        this.stormTimer++;
        // The timer is incremented first, so the first marks are taken at 40 and the strike at
        // offset 20 of a cycle uses positions frozen 20 ticks earlier.
        if (this.stormTimer % STORM_PERIOD == 0) {
            this.stormMarks.clear();
            java.util.List<Player> near = server.m_6443_(
                    Player.class,
                    new AABB(this.home).m_82400_(TARGET_RANGE),
                    p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_());
            for (var p : near) this.stormMarks.add(p.m_20182_());
            // Queen-on-Queen: her rival is marked too.
            QueenBaabeeEntity rival = findRival(server);
            if (rival != null) this.stormMarks.add(rival.m_20182_());
        }
        int phase = this.stormTimer % STORM_PERIOD;
        if (phase < STORM_WARNING) {
            // Rings are drawn every fourth tick, five times per warning window.
            if (this.stormTimer % 4 == 0) {
                for (Vec3 mark : this.stormMarks) ring(server, mark, 1.5, ParticleTypes.f_175830_);
            }
        } else if (phase == STORM_WARNING) {
            for (Vec3 mark : this.stormMarks) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(server);
                if (bolt != null) {
                    bolt.m_6027_(mark.f_82479_, mark.f_82480_, mark.f_82481_);
                    bolt.m_20874_(true); // visual only; the damage comes from zap below
                    server.m_7967_(bolt);
                }
                // Each mark zaps everything within 1.6 blocks for 7 damage, so an entity near two
                // marks is hit twice.
                for (LivingEntity e : victims(server, mark, 1.6)) zap(e, STORM_DAMAGE);
            }
            // Clearing the marks stops offsets 21 to 39 from repeating the strike.
            this.stormMarks.clear();
        }
    }

    /**
     * Queens receive a source credited to her, so a rival's death handling finds her as the
     * killer.
     */
    private void zap(LivingEntity entity, float damage) {
        // A rival Queen takes a mob attack credited to her; everything else the plain source.
        entity.m_6469_(entity instanceof QueenBaabeeEntity
                ? this.m_269291_().m_269333_(this) : this.m_269291_().m_269548_(), damage);
    }

    /** Living entities inside a radius, excluding herself, Baabees other than rival Queens,
     *  and creative or spectator players. */
    private List<LivingEntity> victims(ServerLevel server, Vec3 at, double radius) {
        // The box is followed by an exact radius check; since she excludes herself, the Queen
        // exception admits only other Queens.
        return server.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82400_(radius),
                e -> e != this && e.m_6084_()
                        && (!(e instanceof BaabeeKind) || e instanceof QueenBaabeeEntity) // a rival Queen is fair game
                        && e.m_20238_(at) <= radius * radius
                        && !(e instanceof Player p
                                && (p.m_7500_() || p.m_5833_())));
    }

    /**
     * Builds a fresh list on each call within a 40-block box, matching the stored owner UUID
     * against hers.
     */
    private List<BaabeeEntity> guards(ServerLevel server) {
        return server.m_6443_(BaabeeEntity.class, this.m_20191_().m_82400_(40.0),
                b -> b.m_6084_() && b.getPersistentData().m_128403_(GUARD_TAG)
                        && b.getPersistentData().m_128342_(GUARD_TAG).equals(this.m_20148_()));
    }

    private static void ring(ServerLevel server, Vec3 c, double r, ParticleOptions type) {
        // Sixteen particles spaced 22.5 degrees apart, 0.1 above the centre.
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI / 8.0;
            server.m_8767_(type, c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 0.1, c.f_82481_ + Math.sin(a) * r,
                    1, 0, 0, 0, 0);
        }
    }

    private static void arc(ServerLevel server, Vec3 from, Vec3 to) {
        Vec3 step = to.m_82546_(from);
        // About three particles per block, never fewer than two steps; a 6-block arc gives 18
        // steps and 19 particles.
        int n = Math.max(2, (int) (step.m_82553_() * 3));
        for (int i = 0; i <= n; i++) {
            Vec3 p = from.m_82549_(step.m_82490_(i / (double) n));
            server.m_8767_(ParticleTypes.f_175830_,
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /** Whether the entity carries the charged-guard tag. */
    public static boolean isChargedGuard(LivingEntity entity) {
        // Reads the flag that callGuards and death handling set or remove.
        return entity.getPersistentData().m_128471_(CHARGED_TAG);
    }
}
