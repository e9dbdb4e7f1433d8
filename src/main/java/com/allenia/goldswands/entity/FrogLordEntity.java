/*
 * Runs a three-phase boss built on the frog. Each server tick, m_8024_ updates the boss bar, sets
 * the phase from the health fraction and counts down every timer. It then tongue-locks one
 * fightable entity into a death match. After that it either continues a slam or leap already in
 * progress, or picks a new move against the last attacker or the nearest player. The phase lives
 * in synced entity data, and both size and variant follow it; it is saved together with the pull
 * bench timer. Slam and leap run over several ticks and block every other move until they finish.
 */
package com.allenia.goldswands.entity;

import com.google.common.collect.ImmutableList;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.spells.DeathMatchEvents;
import com.allenia.goldswands.spells.FrogTongueFx;
import com.allenia.goldswands.spells.FrogTongueRegen;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FrogVariant;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Frog Lord — a {@link Frog} scaled up into a boss with a server {@link ServerBossEvent} bar
 * and three health-based phases:
 *
 *   Phase 1: 50x scale — tongue push
 *   Phase 2: 25x scale — ground-slam acid ring, leap and tongue push
 *   Phase 3:  2x scale — fast tongue pull that adds a tongue regen stack
 *
 * Every phase change plays a sound and a particle burst. Phase 3 reverts to phase 2 when
 * health climbs back to 15% or more.
 */
public class FrogLordEntity extends Frog implements IGoldsWandsBoss {
    /**
     * Phase changes are fractions of this value: at 700, phase 2 begins at 350 health or less and
     * phase 3 below 105.
     */
    public static final double MAX_HEALTH = 700;
    private static final double ATTACK_DAMAGE = 3;
    public static final int XP_REWARD = 550;

    /** Current fight phase, 1 to 3. */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(FrogLordEntity.class, EntityDataSerializers.f_135028_);

    /** Ticks between two death-match locks. */
    private static final int LOCK_GAP_TICKS = 60;
    /**
     * Base cooldowns in ticks. Push, slam, leap and the lock gap pass through scaled(), so in
     * phase 3 a push waits 50 ticks, while PULL_TICKS is always used as is.
     */
    private static final int PUSH_TICKS        = 100;
    private static final int SLAM_TICKS        = 300; // phase 2
    private static final int LEAP_TICKS        = 100;
    private static final int PULL_TICKS         = 30; // phase 3 tongue shot (fast)
    /** How long the phase-3 pull stays benched after damage or a broken tongue regen. */
    private static final int PULL_BENCHED_TICKS = 1200;
    /**
     * Push and pull use different damage sources, so these amounts land through different source
     * rules.
     */
    private static final float PUSH_DAMAGE = 5;
    private static final float PULL_DAMAGE = 2;
    /**
     * Every ring hit on a grounded entity grants ACID_BURNS with these values. RING_SPEED is the
     * growth in blocks per tick, so a ring starting at radius 3 reaches a wall 43 blocks out after
     * 50 ticks.
     */
    private static final int ACID_AMPLIFIER = 6;
    private static final int ACID_TICKS = 40;
    private static final double RING_SPEED = 0.8;
    private static final double LEAP_KNOCKBACK = 3;

    private static final DustParticleOptions ACID_GREEN =
            new DustParticleOptions(new Vector3f(0.45f, 0.85f, 0.15f), 1.5f);

    /**
     * Its progress is overwritten every tick from the health ratio, and players join or leave it
     * through m_6457_ and m_6452_.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(m_5446_(),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Starting at 0 lets the first death-match lock happen on the first server tick.
     */
    private int lockGap = 0;
    /**
     * Push starts on a full cooldown, so a fresh lord waits 100 ticks before its first push; the
     * other moves are ready at once. None of these cooldowns is saved, so they restart after a
     * load.
     */
    private int pushCooldown = PUSH_TICKS;
    private int slamCooldown = 0;
    private int leapCooldown = 0;
    private int pullCooldown = 0;
    /** While counting down, phase 3 does not pull. */
    private int pullBenched = 0;
    /** Counts down the "using tongue" animation pose. */
    private int poseTicks = 0;

    // Slam sequence: 0 idle, 1 launching, 2 expanding acid ring
    private int slamStage = 0;
    /**
     * Counts ticks since the slam launch, which gives the landing check its 100-tick timeout.
     */
    private int slamAirTicks = 0;
    /**
     * Outer edge of the acid ring, in blocks from the frog's centre, growing by RING_SPEED per
     * tick.
     */
    private double ringRadius = 0;
    /**
     * UUIDs the current ring has already passed over, cleared at each landing so every ring checks
     * an entity once.
     */
    private final Set<UUID> ringHit = new HashSet<>();

    // Leap state
    private boolean leaping = false;
    /**
     * Counts ticks since the leap began. leapHit holds the players already attacked during this
     * leap and is cleared when a new one starts.
     */
    private int leapTicks = 0;
    private final Set<UUID> leapHit = new HashSet<>();

    public FrogLordEntity(EntityType<? extends Animal> type, Level level) {
        super((EntityType) type, level);
        // Sets f_21364_ to the boss's XP reward.
        this.f_21364_ = XP_REWARD;
        // m_6210_ is called here and again after every phase change, on load, and when PHASE
        // changes, so it always runs against the current sizeScale().
        m_6210_();
    }

    /**
     * Starts from the frog's attribute builder and overrides four values: MAX_HEALTH,
     * ATTACK_DAMAGE, 1.0 and 64.0.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createLordAttributes() {
        return Frog.m_218525_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22281_, ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    // Replace the frog's brain with an empty one; the lord's behaviour is all custom code.
    @Override
    protected net.minecraft.world.entity.ai.Brain.Provider<Frog> m_5490_() {
        // Two empty lists, so the provider holds no memory types and no sensors.
        return net.minecraft.world.entity.ai.Brain.m_21923_(
                ImmutableList.of(), ImmutableList.of());
    }

    @Override
    protected net.minecraft.world.entity.ai.Brain<?> m_8075_(
            com.mojang.serialization.Dynamic<?> dynamic) {
        // Builds the brain from the empty provider above instead of the frog's, so loaded brain
        // data has nothing to fill in.
        return m_5490_().m_22073_(dynamic);
    }

    // ===================================================================== phase

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every lord starts in phase 1 until health or saved data says otherwise.
        this.f_19804_.m_135372_(PHASE, 1);
    }

    public int getPhase() {
        return this.f_19804_.m_135370_(PHASE);
    }

    /** Size multiplier for the current phase. */
    public float sizeScale() {
        // Any value other than 2 or 3 falls back to 50, so phase 1 and an unexpected saved number
        // both get the largest size.
        return switch (getPhase()) {
            case 2 -> 25.0f;
            case 3 -> 2.0f;
            default -> 50.0f;
        };
    }

    /**
     * Each phase has its own frog variant, so the phase shows in the skin as well as the size.
     */
    private static FrogVariant variantFor(int phase) {
        return switch (phase) {
            case 2 -> FrogVariant.f_218186_;
            case 3 -> FrogVariant.f_218185_;
            default -> FrogVariant.f_218187_;
        };
    }

    @Override
    public net.minecraft.world.entity.EntityDimensions m_6972_(net.minecraft.world.entity.Pose pose) {
        // Scales the frog's own dimensions for the pose by the phase multiplier; for example,
        // phase 3 gives twice the frog's size.
        return super.m_6972_(pose).m_20388_(sizeScale());
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Reacts only to PHASE, so changing the variant or pose does not trigger the extra
        // m_6210_.
        if (PHASE.equals(key)) {
            m_6210_();
        }
    }

    /** Apply a phase: variant, size, sound and particles. */
    private void setPhase(int phase) {
        // The early return keeps repeated calls from replaying the sound and particles or granting
        // the advancement again.
        if (phase == getPhase()) return;
        this.f_19804_.m_135381_(PHASE, phase);
        // Entering phase 3 grants the advancement to nearby players.
        if (phase == 3) {
            // Awarded to players within 64 blocks every time phase 3 is entered, including after
            // healing back to phase 2 and dropping again.
            com.allenia.goldswands.advancement.ProgressionAdvancementEvents.awardNearby(
                    this.m_9236_(), this.m_20182_(), 64, "tadpole_again", "done");
        }
        this.m_28464_(variantFor(phase));
        m_6210_();
        // A slam or leap in progress is dropped at the change, but its cooldown keeps running.
        slamStage = 0;
        leaping = false;
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_215690_, SoundSource.HOSTILE, 4.0f, 0.5f);
            // The 80 particles spread over 0.4 of the frog's width and height, so the burst grows
            // and shrinks with the phase size.
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_,
                    this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 80,
                    this.m_20205_() * 0.4, this.m_20206_() * 0.4, this.m_20205_() * 0.4, 0.05);
        }
    }

    /** Phase 3 halves every cooldown. */
    private int scaled(int ticks) {
        // Integer division: 300 becomes 150 and 60 becomes 30; an odd value such as 25 would
        // become 12.
        return getPhase() == 3 ? ticks / 2 : ticks;
    }

    @Override
    public net.minecraft.world.entity.SpawnGroupData m_6518_(
            net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty,
            net.minecraft.world.entity.MobSpawnType reason,
            @Nullable net.minecraft.world.entity.SpawnGroupData spawnData,
            @Nullable net.minecraft.nbt.CompoundTag dataTag) {
        net.minecraft.world.entity.SpawnGroupData result =
                super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        // Applied after super, so the variant always matches the current phase, whatever super
        // chose.
        this.m_28464_(variantFor(getPhase()));
        return result;
    }

    // ===================================================================== behavior

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5830_() {
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    // No food and no leash for the lord.
    @Override
    public boolean m_6898_(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    @Nullable
    public AgeableMob m_142606_(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Adds the player to the boss bar; the matching removal happens in m_6452_.
        this.bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the phase and the pull bench timer are saved; cooldowns and any slam or leap in
        // progress are not.
        tag.m_128405_("FrogLordPhase", getPhase());
        tag.m_128405_("FrogLordPullBenched", pullBenched);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("FrogLordPhase")) {
            // Set directly instead of through setPhase, so loading plays no sound and grants no
            // advancement.
            this.f_19804_.m_135381_(PHASE, tag.m_128451_("FrogLordPhase"));
        }
        // Reading the bench timer keeps a pull that was benched before the save benched after the
        // load.
        this.pullBenched = tag.m_128451_("FrogLordPullBenched");
        // The variant and size are reapplied here by hand, because setPhase was skipped.
        this.m_28464_(variantFor(getPhase()));
        m_6210_();
        if (this.m_8077_()) {
            this.bossEvent.m_6456_(this.m_5446_());
        }
    }

    /** Taking any damage in phase 3 benches the tongue pull for a while. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Benches the pull only when super reports that the damage landed.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && getPhase() == 3) {
            benchPull();
        }
        return hurt;
    }

    /** A broken tongue regen benches the pull in phase 3. */
    public void onTongueRegenBroken() {
        // Outside phase 3 a broken regen has no effect.
        if (getPhase() == 3) {
            benchPull();
        }
    }

    private void benchPull() {
        // A running bench is not extended. Hits during the 1200 ticks do not restart it, so the
        // pull returns 1200 ticks after the first hit.
        if (pullBenched <= 0) {
            this.pullBenched = PULL_BENCHED_TICKS;
        }
    }

    @Override
    protected void m_8024_() {
        // Updated before the server check, so the progress is refreshed on every tick of this
        // method.
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        // The phase is set before anything else, so the moves chosen below always see the phase
        // for the current health.
        updatePhase();
        tickTimers();
        // poseTicks only counts down while it is positive. When it reaches 0 the frog stands
        // again, unless a leap or slam launch still needs the jumping pose.
        if (poseTicks > 0 && --poseTicks == 0 && !leaping && slamStage != 1) {
            this.m_20124_(Pose.STANDING);
        }
        // Runs before the move checks, so locks keep coming during slams and leaps too.
        tickDeathMatch(serverLevel);

        if (slamStage > 0) { // the slam runs until it resolves
            tickSlam(serverLevel);
            return;
        }
        if (leaping) {
            tickLeap(serverLevel);
            return;
        }

        // No target means no move this tick, though the death-match lock above still ran.
        LivingEntity target = defendOrNearestPlayer();
        if (target == null) return;
        faceTowards(target);

        // Phase 1 only pushes. An unbenched phase 3 only pulls. Phase 2, and phase 3 while
        // benched, try slam, then leap, then push, and use the first whose cooldown has run out.
        int phase = getPhase();
        if (phase == 1) {
            if (pushCooldown <= 0) push(serverLevel, target);
        } else if (phase == 3 && pullBenched <= 0) {
            // While the pull is not benched, it takes priority over every other move.
            if (pullCooldown <= 0) pull(serverLevel, target);
        } else if (slamCooldown <= 0) {
            startSlam(serverLevel);
        } else if (leapCooldown <= 0) {
            startLeap(serverLevel, target);
        } else if (pushCooldown <= 0) {
            push(serverLevel, target);
        }
    }

    private void updatePhase() {
        // For example, at 340 of 700 health the fraction is about 0.486, so phase 1 moves to 2.
        float fraction = this.m_21223_() / this.m_21233_();
        int phase = getPhase();
        // Only one step per tick: a drop from 60% to 10% goes to phase 2 on this tick and to phase
        // 3 on the next. Phase 2 never returns to 1.
        if (phase == 1 && fraction <= 0.5f) {
            setPhase(2);
        } else if (phase == 2 && fraction < 0.15f) {
            setPhase(3);
        } else if (phase == 3 && fraction >= 0.15f) {
            setPhase(2); // healed back to 15% or more
        }
    }

    /**
     * Each timer drops by one per tick and stops at 0.
     */
    private void tickTimers() {
        if (lockGap > 0) lockGap--;
        if (pushCooldown > 0) pushCooldown--;
        if (slamCooldown > 0) slamCooldown--;
        if (leapCooldown > 0) leapCooldown--;
        if (pullCooldown > 0) pullCooldown--;
        if (pullBenched > 0) pullBenched--;
    }

    // ===================================================================== aiming / targeting

    private void faceTowards(LivingEntity target) {
        // The look control gets the target, and the body is also turned at once: the yaw goes into
        // m_146922_, f_20883_ and f_20885_.
        this.m_21563_().m_24960_(target, 30.0f, 30.0f);
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // Converts the angle on the x-z plane to yaw; for a target straight along +z (dx 0, dz 5),
        // atan2 gives 90 and the yaw is 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    private double horizontalDistance(LivingEntity other) {
        double dx = other.m_20185_() - this.m_20185_();
        double dz = other.m_20189_() - this.m_20189_();
        // Height is ignored, so a target far above or below counts by ground distance only.
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Alive, not an armor stand or creative/spectator player, and inside the arena (horizontally and vertically). */
    private boolean fightable(LivingEntity e) {
        // Rejects the lord itself, dead entities and armor stands, then creative and spectator
        // players.
        if (e == this || !e.m_6084_() || e instanceof net.minecraft.world.entity.decoration.ArmorStand) return false;
        if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        // The entity must be inside the arena wall radius and within the lord's height plus 8
        // blocks vertically.
        return horizontalDistance(e) <= DeathMatchEvents.wallRadius(this)
                && Math.abs(e.m_20186_() - this.m_20186_()) < this.m_20206_() + 8;
    }

    /** The most recent attacker when fightable, otherwise the closest player. */
    @Nullable
    private LivingEntity defendOrNearestPlayer() {
        // The last attacker wins even when a player is closer, as long as it is still fightable.
        LivingEntity attacker = this.m_21188_();
        if (attacker != null && attacker != this && fightable(attacker)) return attacker;
        return nearestPlayer();
    }

    /** Nearest real (non-creative, non-spectator) player inside the arena. */
    @Nullable
    private Player nearestPlayer() {
        // The search box reaches r sideways and 16 up and down; fightable then applies the
        // narrower checks.
        double r = DeathMatchEvents.wallRadius(this);
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : this.m_9236_().m_6443_(Player.class,
                this.m_20191_().m_82377_(r, 16, r), this::fightable)) {
            double d = horizontalDistance(p);
            // The comparison is strict, so among equal distances the first player found is kept.
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    // ===================================================================== tongue moves

    /** Frogs animate the tongue via the USING_TONGUE pose; we do the same. */
    private void tongueAnimation() {
        this.m_20124_(Pose.USING_TONGUE);
        // Ten ticks of tongue pose, undone by the countdown in m_8024_.
        this.poseTicks = 10;
    }

    private Vec3 mouth() {
        Vec3 look = Vec3.m_82498_(0, this.m_146908_());
        // A point 0.45 of the width out along the facing yaw and 0.35 of the height up, used as
        // the tongue's start.
        return this.m_20182_().m_82549_(look.m_82490_(this.m_20205_() * 0.45)).m_82520_(0, this.m_20206_() * 0.35, 0);
    }

    // ===================================================================== death match

    private void tickDeathMatch(ServerLevel level) {
        // Until lockGap runs out, no new lock is made.
        if (lockGap > 0) return;
        double r = DeathMatchEvents.wallRadius(this);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        boolean bestIsPlayer = false;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(r, 16, r), this::fightable)) {
            // Already locked entities are skipped, so each lock picks someone new.
            if (DeathMatchEvents.isLocked(e)) continue; // already locked
            boolean isPlayer = e instanceof Player;
            // Once a player is the best choice, no non-player can replace it.
            if (bestIsPlayer && !isPlayer) continue; // players take priority
            double d = horizontalDistance(e);
            // The first player always replaces a non-player, whatever the distance. For example, a
            // mob at 3 blocks followed by a player at 10 ends with the player. After that, only a
            // closer player wins.
            if ((isPlayer && !bestIsPlayer) || d < bestD) {
                bestD = d;
                best = e;
                bestIsPlayer = isPlayer;
            }
        }
        if (best == null) return;
        DeathMatchEvents.lock(this, best, null);
        // The gap is set only after a successful lock. With no candidate it stays 0, and the scan
        // repeats every tick.
        lockGap = scaled(LOCK_GAP_TICKS);
        FrogTongueFx.line(level, mouth(), best.m_20182_().m_82520_(0, best.m_20206_() * 0.5, 0),
                FrogTongueFx.DEATH_MATCH);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_215697_, SoundSource.HOSTILE, 3.0f, 0.5f);
        tongueAnimation();
    }

    // ===================================================================== push

    private void push(ServerLevel level, LivingEntity target) {
        // The cooldown is set before the hit, so a push that deals no damage still costs its full
        // wait.
        pushCooldown = scaled(PUSH_TICKS);
        tongueAnimation();
        FrogTongueFx.line(level, mouth(), target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0),
                FrogTongueFx.TONGUE);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_215697_, SoundSource.HOSTILE, 3.0f, 0.8f);
        // No knockback unless the damage landed.
        if (!target.m_6469_(ModDamageSources.frogLordTongue(level, this), PUSH_DAMAGE)) return;

        // Knock the target away from the frog, faster the farther it still is from the wall.
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // The floor of 0.001 keeps the direction division finite when the target stands at the
        // exact centre.
        double dist = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        double toWall = Math.max(0.0, DeathMatchEvents.wallRadius(this) - dist - 1.0);
        // The speed is toWall/10, clamped to between 0.4 and 3. With a wall at 40, a target 10
        // blocks away gets 29/10 = 2.9; one 35 away gets 4/10, raised to 0.4; one 2 away at a wall
        // of 50 gets 4.7, capped to 3.
        double speed = Math.min(3.0, Math.max(0.4, toWall / 10.0));
        target.m_20334_(dx / dist * speed, 0.6, dz / dist * speed);
        target.f_19864_ = true;
    }

    // ===================================================================== pull (phase 3)

    private void pull(ServerLevel level, LivingEntity target) {
        // Not scaled, so the pull always waits 30 ticks, even though it exists only in phase 3.
        pullCooldown = PULL_TICKS;
        tongueAnimation();
        FrogTongueFx.line(level, mouth(), target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0),
                FrogTongueFx.TONGUE);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_215697_, SoundSource.HOSTILE, 2.0f, 1.2f);
        if (!target.m_6469_(m_269291_().m_269333_(this), PULL_DAMAGE)) return;

        // Yank the target toward the frog, then add a tongue regen stack.
        Vec3 pull = this.m_20182_().m_82546_(target.m_20182_());
        // Skips the yank when the target is almost exactly at the frog's position, so a near-zero
        // vector is never normalized.
        if (pull.m_82556_() > 0.0001) {
            Vec3 dir = pull.m_82541_();
            // Horizontal speed of 1.3 toward the frog with a fixed 0.35 lift; the vertical gap is
            // ignored.
            target.m_20334_(dir.f_82479_ * 1.3, 0.35, dir.f_82481_ * 1.3);
            target.f_19864_ = true;
        }
        // A regen stack is added only when the pull's damage landed.
        FrogTongueRegen.addStack(this);
    }

    // ===================================================================== slam (phase 2)

    private void startSlam(ServerLevel level) {
        // Stage 1 launches the frog straight up at 1.0 and holds the jumping pose until tickSlam
        // sees the landing.
        slamCooldown = scaled(SLAM_TICKS);
        slamStage = 1;
        slamAirTicks = 0;
        this.m_20124_(Pose.LONG_JUMPING);
        this.m_20334_(0, 1.0, 0);
        this.f_19812_ = true;
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_215695_, SoundSource.HOSTILE, 4.0f, 0.6f);
    }

    private void tickSlam(ServerLevel level) {
        if (slamStage == 1) {
            slamAirTicks++;
            // The first three ticks are skipped so the launch can leave the ground before landing
            // is tested. If it never lands, the 100-tick limit forces the ring anyway.
            if (slamAirTicks > 3 && (this.m_20096_() || slamAirTicks > 100)) {
                slamStage = 2;
                // Half the width places the ring's start at the frog's edge, so its size follows
                // the phase scale.
                ringRadius = this.m_20205_() / 2.0; // ring starts at the frog's edge
                ringHit.clear();
                this.m_20124_(Pose.STANDING);
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12388_, SoundSource.HOSTILE, 5.0f, 0.5f);
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0f, 0.6f);
            }
            return;
        }

        // Expanding acid ring.
        double inner = ringRadius;
        ringRadius += RING_SPEED;
        double wall = DeathMatchEvents.wallRadius(this);
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                this.m_20191_().m_82377_(ringRadius + 1, 4, ringRadius + 1))) {
            if (e == this || !e.m_6084_() || ringHit.contains(e.m_20148_())) continue;
            double d = horizontalDistance(e);
            if (d < inner - 0.5 || d > ringRadius + 0.5) continue;
            // Only entities within 3 blocks of the lord's height can be hit.
            if (Math.abs(e.m_20186_() - this.m_20186_()) > 3) continue;
            // The entity is marked before the ground check, so one that is airborne when the ring
            // passes escapes this ring completely.
            ringHit.add(e.m_20148_()); // each mob is checked once as the ring passes over
            // Only entities standing on the ground are burned.
            if (!e.m_20096_()) continue;
            ModEffectStacking.grant(e, "frog_lord_acid_slam",
                    new MobEffectInstance(ModEffects.ACID_BURNS.get(), ACID_TICKS, ACID_AMPLIFIER));
        }

        // Render the ring as a particle circle.
        ParticleBatch batch = new ParticleBatch(level);
        // Six points per block of radius, clamped to 24 to 240: radius 2 gives 24, radius 10 gives
        // 60, radius 50 gives 240.
        int points = (int) Math.min(240, Math.max(24, ringRadius * 6));
        for (int i = 0; i < points; i++) {
            double a = i * (2 * Math.PI / points);
            batch.add(ACID_GREEN, this.m_20185_() + Math.cos(a) * ringRadius, this.m_20186_() + 0.3,
                    this.m_20189_() + Math.sin(a) * ringRadius, 1, 0, 0.1, 0, 0);
        }
        batch.send();

        // The slam ends only when the ring reaches the wall radius; slamStage 0 lets the frog pick
        // moves again.
        if (ringRadius >= wall) {
            slamStage = 0; // the ring rolled out to the arena wall
        }
    }

    // ===================================================================== leap (phase 2)

    private void startLeap(ServerLevel level, LivingEntity target) {
        leapCooldown = scaled(LEAP_TICKS);
        leaping = true;
        leapTicks = 0;
        leapHit.clear();
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // Floored so the direction division stays finite even when the target sits at the centre.
        double dist = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        // Leap speed grows with the distance to cover, capped at 3.
        double travel = Math.max(0.0, dist - this.m_20205_() / 2.0);
        // For example, a target 30 blocks away with a frog 6 wide leaves 27 to cover, giving 27/12
        // + 0.2 = 2.45. From 33.6 blocks of travel onward the speed is capped at 3.
        double speed = Math.min(3.0, travel / 12.0 + 0.2);
        this.m_20334_(dx / dist * speed, 0.9, dz / dist * speed);
        this.f_19812_ = true;
        this.m_20124_(Pose.LONG_JUMPING);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_215695_, SoundSource.HOSTILE, 4.0f, 0.8f);
    }

    private void tickLeap(ServerLevel level) {
        leapTicks++;
        // Each player touched during the leap is attacked once and knocked back on a hit.
        for (Player p : level.m_6443_(Player.class, this.m_20191_().m_82400_(1.0), this::fightable)) {
            if (leapHit.contains(p.m_20148_())) continue;
            // Recorded before the attack, so a miss or a blocked hit does not get another try
            // during this leap.
            leapHit.add(p.m_20148_());
            if (this.m_7327_(p)) {
                // Knockback uses the frog-minus-player offset as its direction argument, and only
                // after a successful attack.
                p.m_147240_(LEAP_KNOCKBACK, this.m_20185_() - p.m_20185_(), this.m_20189_() - p.m_20189_());
                p.f_19864_ = true;
            }
        }
        // Like the slam, the first three ticks are skipped so the leap can leave the ground. It
        // ends on landing or after 80 ticks in the air.
        if (leapTicks > 3 && (this.m_20096_() || leapTicks > 80)) { // landed (or lost in the air)
            leaping = false;
            this.m_20124_(Pose.STANDING);
        }
    }
}
