/*
 * Runs a boss fight on the server. Each tick it picks a target and glides around a fixed home
 * point. It then advances long-lived effects (rising pillars, chain lightning, a player drag, a
 * lightning storm and queued block detonations), and either continues the current spell or scores
 * every spell and starts the best one. Incoming damage first passes a lightning-heal branch, then
 * a hit counter that can trigger a teleport, then a shield layer that absorbs damage after health
 * crosses each of three thresholds. Breaking a shield queues every Blocks.f_50453_ block near home
 * for detonation. The shield flag and the arm mask are synced so the client can ease the arm
 * angles, and save data keeps only home and shield progress.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A floating boss that casts the spells of other bosses and raises shields as its health falls.
 * Breaking a shield sets off the fossil blocks around its arena.
 */
public class AmalgamationEntity extends Monster implements IGoldsWandsBoss {

    public static final float MAX_HEALTH = 5100.0F;
    private static final int XP_REWARD = 4800;

    /**
     * Set by raiseShield, breakShield, resetFight and loading, and read through isShielded. It
     * must change together with shieldHealth and the visibility of shieldEvent, or the bar and the
     * damage routing disagree.
     */
    private static final EntityDataAccessor<Boolean> SHIELDED =
            SynchedEntityData.m_135353_(AmalgamationEntity.class, EntityDataSerializers.f_135035_);
    /** Which arms are raised for the current spell — bit 0 right arm, bit 1 left arm. */
    private static final EntityDataAccessor<Integer> ARMS =
            SynchedEntityData.m_135353_(AmalgamationEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Eased by m_8119_ a quarter of the remaining gap per tick toward 0 or 1, following the ARMS
     * mask. Starting from 0 with the bit set, it reads 0.25, then 0.4375, then 0.578.
     */
    public float rightArmRaise;
    public float leftArmRaise;
    /**
     * Counts down only while no spell is active; once it reaches zero the ARMS mask is cleared.
     * startAttack sets it to 12, so the arms stay raised for twelve idle ticks after a spell ends.
     */
    private int armsHold;

    /**
     * Horizontal limit, measured from home, that steer and earthShot clamp their destinations to.
     */
    private static final double ARENA_RADIUS = 18.0;
    /**
     * Used both as the follow-range attribute and as the player search radius around home in
     * findTarget.
     */
    private static final double TARGET_RANGE = 48.0;
    /**
     * How far steer hovers from the target, on the target-to-boss line, except during SLAM.
     */
    private static final double KEEP_DISTANCE = 8.0;
    private static final double MOVE_SPEED = 0.38;
    /**
     * Serves two timers: idle ticks without a target before resetFight runs, and the period
     * between curseNearbyPlayers calls.
     */
    private static final int RESET_AFTER_IDLE = 1200;
    /**
     * Idle ticks between spells, indexed by shieldsRaised and clamped to the last entry: no
     * shields gives 42 ticks and three or more gives 16.
     */
    private static final int[] ATTACK_GAP = {42, 32, 24, 16};

    /**
     * Shield durability is max health times 0.1. Absorbed damage is then multiplied by 0.5 for
     * physical hits or 0.2 for magic hits, so 100 physical damage removes 50 durability and 100
     * magic damage removes 20.
     */
    private static final float SHIELD_FRACTION = 0.1F;
    private static final float SHIELD_PHYSICAL = 0.5F;
    private static final float SHIELD_MAGIC = 0.2F;
    /**
     * Health fractions at which shields one to three are raised. With a max health of 1000 they
     * come at 750, 500 and 250.
     */
    private static final float[] SHIELD_AT = {0.75F, 0.5F, 0.25F};
    /**
     * Share of missing health restored by a lightning hit. With 1000 max health and 600 current
     * health, one hit heals 8.
     */
    private static final float LIGHTNING_HEAL_FRACTION = 0.02F;
    /**
     * Applied in tickUndertow whenever world time is a multiple of 20, so a 60-tick drag heals at
     * most three times.
     */
    private static final float UNDERTOW_HEAL_PER_SECOND = 8.0F;

    private static final DustParticleOptions SOUL_DUST =
            new DustParticleOptions(new Vector3f(0.30F, 0.85F, 0.9F), 1.2F);
    private static final DustParticleOptions EARTH_DUST =
            new DustParticleOptions(new Vector3f(0.30F, 0.30F, 0.30F), 1.0F);

    /** The spell currently being cast, with its cooldown in ticks. */
    private enum Attack {
        /**
         * Sentinel for no spell; score always rejects it, so startAttack can only return to it
         * when every other spell is rejected.
         */
        NONE(0),
        SLAM(30),
        EARTH_SHOT(80),
        CRUMBLE(400),
        ICICLES(120),
        UNDERTOW(240),
        FLAMETHROWER(300),
        BOMB(80),
        FIREBALLS(60),
        METEOR(120),
        TRIPLE_STRIKE(100),
        STORMCALL(600),
        CHAIN(160),
        ELECTRO_FORCE(900),
        BONE_BLAST(80),
        PILLARS(120),
        SPIKES(100),
        SOUL_FLAME(200);

        /**
         * Added to the current world time in readyAt when the spell starts, not when it finishes.
         */
        final int cooldown;

        Attack(int cooldown) {
            this.cooldown = cooldown;
        }
    }

    /**
     * Its progress is health over max health, refreshed every AI tick.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.m_237115_("entity.goldswands.amalgamation"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_20);
    /**
     * Hidden from construction until raiseShield; its progress is shieldHealth over shieldMax.
     */
    private final ServerBossEvent shieldEvent = new ServerBossEvent(
            Component.m_237115_("boss.goldswands.spirit_guard.shield"),
            BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Centre of the arena for steering, teleports, detonation scans and the storm search. It is
     * filled by setHome, by spawn finalisation or by the first AI tick, and centre() falls back to
     * the current position while it is null.
     */
    @Nullable private BlockPos home;
    /**
     * Runs from 0 to 3. It indexes SHIELD_AT and ATTACK_GAP, adds 15% glide speed per shield and
     * adds one icicle shot per shield.
     */
    private int shieldsRaised;
    /**
     * Counted down only on idle ticks with a live target that is not being dragged, so the first
     * spell comes 40 such ticks after spawning.
     */
    private int attackCooldown = 40;
    /**
     * Ticks since the current spell began; tickAttack increments it before each spell's handler
     * reads it, so handlers first see 1.
     */
    private int attackTicks;
    /**
     * Counts projectiles or shots for the multi-shot spells and is reset in startAttack.
     */
    private int shotsFired;
    private int idleTicks;
    /** Remaining shield durability; paired with {@link #SHIELDED}. */
    private float shieldHealth;

    /**
     * lastAttack is rejected by score, so the same spell is never chosen twice in a row.
     */
    private Attack attack = Attack.NONE;
    private Attack lastAttack = Attack.NONE;
    /**
     * World time at which each spell may be scored again; a missing entry counts as 0, meaning
     * ready.
     */
    private final Map<Attack, Long> readyAt = new EnumMap<>(Attack.class);
    /**
     * Unit direction smoothed toward the target each tick by tickBeam and tickIcicles; endAttack
     * sets it back to null.
     */
    @Nullable private Vec3 aim;
    /**
     * Target's feet position captured at spell start; tickBomb centres its ring and blast here, so
     * the bomb does not follow the target.
     */
    @Nullable private Vec3 attackPoint;
    @Nullable private BlockPos blastTarget;
    /**
     * Set by undertow and cleared by tickUndertow once dragEnd passes or the player is gone. While
     * set, that player is never a new spell target and current spells against it end.
     */
    @Nullable private UUID draggedPlayer;
    private long dragEnd;
    /**
     * World times at which the projectile-blocking window and the lightning storm end.
     */
    private long electroEnd;
    private long stormEnd;
    private long nextStormBolt;
    /**
     * Earliest world time for the next phaseShift, which pushes it 400 ticks ahead.
     */
    private long nextPhaseShift;
    /**
     * Starts far in the past so ELECTRO_FORCE's "hit within the last 100 ticks" bonus is off until
     * a projectile actually lands.
     */
    private long lastProjectileHit = -10000;
    private long lastLightningHeal;
    /**
     * World times of accepted hits, pruned to the last 40 ticks on each new hit.
     */
    private final List<Long> recentHits = new ArrayList<>();

    /**
     * Effects that outlive the spell that created them; they are advanced every AI tick whether or
     * not a spell is active, and resetFight does not clear them.
     */
    private final List<Pillar> pillars = new ArrayList<>();
    private final List<Chain> chains = new ArrayList<>();
    private final ArrayDeque<BlockPos> boneDetonations = new ArrayDeque<>();

    public AmalgamationEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience reward from XP_REWARD; shieldEvent starts hidden until the first shield goes
        // up.
        this.f_21364_ = XP_REWARD;
        this.m_20242_(true);
        this.f_19794_ = true;
        this.m_21530_();
        shieldEvent.m_8321_(false);
    }

    /**
     * Follow range and speed come from TARGET_RANGE and MOVE_SPEED; the other values are set here
     * directly.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1024.0)
                .m_22268_(Attributes.f_22284_, 12.0)
                .m_22268_(Attributes.f_22285_, 6.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22281_, 20.0)
                .m_22268_(Attributes.f_22277_, TARGET_RANGE)
                .m_22268_(Attributes.f_22279_, MOVE_SPEED);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Default values for the two synced fields: no shield and no raised arms.
        this.f_19804_.m_135372_(SHIELDED, false);
        this.f_19804_.m_135372_(ARMS, 0);
    }

    public boolean isShielded() {
        return this.f_19804_.m_135370_(SHIELDED);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            return;
        }
        // Both arm angles are derived from the synced mask, so they only need the server to update
        // ARMS.
        int mask = this.f_19804_.m_135370_(ARMS);
        this.rightArmRaise += (((mask & 1) != 0 ? 1.0F : 0.0F) - this.rightArmRaise) * 0.25F;
        this.leftArmRaise += (((mask & 2) != 0 ? 1.0F : 0.0F) - this.leftArmRaise) * 0.25F;
    }

    /** Bitmask of which arms a given spell visibly uses. */
    private static int armsFor(Attack attack) {
        // FIREBALLS gives 0b01 (right arm only), CHAIN gives 0b10 (left arm only), and SLAM falls
        // to the default of both arms.
        return switch (attack) {
            case FLAMETHROWER, BOMB, FIREBALLS, METEOR, SOUL_FLAME -> 0b01;
            case TRIPLE_STRIKE, STORMCALL, CHAIN, ELECTRO_FORCE, ICICLES, SPIKES, BONE_BLAST -> 0b10;
            default -> 0b11;
        };
    }

    /**
     * Calling this before spawn finalisation keeps the given point, because m_6518_ only fills
     * home while it is null.
     */
    public void setHome(BlockPos pos) {
        this.home = pos.m_7949_();
    }

    /**
     * Keeps any home already set through setHome, and otherwise uses the spawn position.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        if (home == null) {
            this.home = this.m_20183_();
        }
        return result;
    }

    @Override
    public boolean m_6785_(double distanceSqr) {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    @Override
    protected boolean m_8028_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    /**
     * Players are added to and removed from both bars together, so a player sees the shield bar
     * whenever it is visible.
     */
    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        bossEvent.m_6543_(player);
        shieldEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossEvent.m_6539_(player);
        shieldEvent.m_6539_(player);
    }

    /**
     * Only home and shield progress are stored. The current spell, cooldowns, pillars, chains,
     * storm, drag and queued detonations are not written, so after a reload the boss starts idle
     * with none of them pending.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (home != null) {
            tag.m_128365_("Home", NbtUtils.m_129224_(home));
        }
        tag.m_128405_("ShieldsRaised", shieldsRaised);
        tag.m_128350_("ShieldHealth", shieldHealth);
        tag.m_128379_("Shielded", isShielded());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Health is read before the superclass load runs and reapplied afterward when positive, so
        // the stored value is what remains once loading ends.
        float health = tag.m_128457_("Health");
        super.m_7378_(tag);
        if (health > 0) {
            this.m_21153_(health);
        }
        if (tag.m_128441_("Home")) {
            this.home = NbtUtils.m_129239_(tag.m_128469_("Home"));
        }
        this.shieldsRaised = tag.m_128451_("ShieldsRaised");
        this.shieldHealth = tag.m_128457_("ShieldHealth");
        this.f_19804_.m_135381_(SHIELDED, tag.m_128471_("Shielded"));
        // Brings the bar's visibility back in line with the loaded flag.
        shieldEvent.m_8321_(isShielded());
    }

    /**
     * With a max health of 1000 this is 100 durability per shield.
     */
    private float shieldMax() {
        return this.m_21233_() * SHIELD_FRACTION;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The client side never applies damage here.
        if (this.m_9236_().f_46443_) {
            return false;
        }
        long now = this.m_9236_().m_46467_();
        // Lightning returns false whether or not the heal fires, so lightning never damages the
        // boss through this path.
        if (source.m_276093_(DamageTypes.f_268450_)) {
            // Lightning heals a share of the missing health, at most once a second, instead of hurting.
            if (now - lastLightningHeal >= 20) {
                lastLightningHeal = now;
                this.m_5634_((this.m_21233_() - this.m_21223_()) * LIGHTNING_HEAL_FRACTION);
            }
            return false;
        }
        // Recorded before the superclass call, so even a projectile hit that is then rejected
        // boosts ELECTRO_FORCE's score.
        if (source.m_7640_() instanceof Projectile) {
            lastProjectileHit = now;
        }
        boolean result = super.m_6469_(source, amount);
        // Only accepted hits count. Three within 40 ticks trigger phaseShift, at most once every
        // 400 ticks; for example, hits at ticks 100, 120 and 135 fire it at 135.
        if (result && this.m_9236_() instanceof ServerLevel serverLevel) {
            recentHits.add(now);
            recentHits.removeIf(t -> now - t > 40);
            if (recentHits.size() >= 3 && now >= nextPhaseShift) {
                phaseShift(serverLevel, now);
            }
        }
        return result;
    }

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // Sources that m_6673_ rejects neither touch the shield nor raise a new one.
        if (this.m_6673_(source)) {
            return;
        }
        // While shielded, health is left alone. The Forge hurt hook still adjusts the amount,
        // which then only wears the shield, except for sources in the f_268738_ tag, which skip
        // the shield and hit health.
        if (isShielded() && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // A hit counts as magic if SpellDamageState reports an armed spell or the source is in
            // the f_268731_ tag; for example, 40 magic damage removes 8 durability.
            boolean magic = SpellDamageState.isArmed() || source.m_269533_(DamageTypeTags.f_268731_);
            amount = ForgeHooks.onLivingHurt(this, source, amount);
            if (amount > 0) {
                damageShield(amount * (magic ? SHIELD_MAGIC : SHIELD_PHYSICAL));
            }
            return;
        }
        super.m_6475_(source, amount);
        // Health may not fall past the next threshold in one hit. With 1000 max, 760 health and a
        // 50 hit, health would be 710; it is set back to 750 and shield one rises. Only one shield
        // can rise per hit, because the index moves on by one.
        if (shieldsRaised < SHIELD_AT.length && !source.m_269533_(DamageTypeTags.f_268738_)) {
            float threshold = this.m_21233_() * SHIELD_AT[shieldsRaised];
            if (this.m_21223_() <= threshold) {
                this.m_21153_(threshold);
                raiseShield();
            }
        }
    }

    /**
     * Durability can go negative here; breakShield then resets it to 0.
     */
    private void damageShield(float amount) {
        shieldHealth -= amount;
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11710_, SoundSource.HOSTILE, 1.5F, 0.7F);
        if (shieldHealth <= 0) {
            breakShield(level);
        }
    }

    private void raiseShield() {
        // The counter goes up before endAttack runs, so the new, shorter gap from ATTACK_GAP
        // already applies.
        shieldsRaised++;
        shieldHealth = shieldMax();
        this.f_19804_.m_135381_(SHIELDED, true);
        shieldEvent.m_142711_(1.0F);
        shieldEvent.m_8321_(true);
        // BONE_BLAST is the only spell allowed to finish across a shield rise; every other active
        // spell is cut off.
        if (attack != Attack.BONE_BLAST && attack != Attack.NONE) {
            endAttack();
        }
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12376_, SoundSource.HOSTILE, 3.0F, 0.6F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50453_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + this.m_20206_() / 2.0F, this.m_20189_(), 80, 1.2, 1.6, 1.2, 0.1);
        }
    }

    /**
     * The scan covers a disc of radius 20 around home, from 4 below to 16 above, which is up to
     * about 1,300 columns of 21 blocks each. Matches are sorted by squared distance to the boss's
     * own position rather than home and appended to the queue that tickDetonations drains 12 at a
     * time.
     */
    private void breakShield(ServerLevel level) {
        shieldHealth = 0;
        this.f_19804_.m_135381_(SHIELDED, false);
        shieldEvent.m_8321_(false);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12347_, SoundSource.HOSTILE, 3.0F, 0.6F);

        // Queue every matching block around the arena for detonation, nearest first.
        BlockPos centre = centre();
        int r = 20;
        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > r * r) {
                    continue;
                }
                for (int dy = -4; dy <= 16; dy++) {
                    pos.m_122178_(centre.m_123341_() + dx, centre.m_123342_() + dy, centre.m_123343_() + dz);
                    if (level.m_8055_(pos).m_60713_(Blocks.f_50453_)) {
                        found.add(pos.m_7949_());
                    }
                }
            }
        }
        BlockPos me = this.m_20183_();
        found.sort(Comparator.comparingDouble(b -> b.m_123331_(me)));
        boneDetonations.addAll(found);
    }

    /** Punishing teleport: burn everything close, jump to a random spot around the arena centre and speed up. */
    private void phaseShift(ServerLevel level, long now) {
        // The cooldown is set and the hit list cleared first, so hits landing during the teleport
        // cannot chain a second shift.
        nextPhaseShift = now + 400;
        recentHits.clear();
        Vec3 from = this.m_20182_().m_82520_(0, this.m_20206_() / 2.0F, 0);
        level.m_8767_(ParticleTypes.f_123744_, from.f_82479_, from.f_82480_, from.f_82481_, 80, 2.0, 2.0, 2.0, 0.15);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11705_, SoundSource.HOSTILE, 3.0F, 0.6F);
        // Entities whose boxes lie within 5 blocks of the boss's box take 8 damage and are set
        // burning for 5 seconds, but only if the damage was accepted.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(5.0),
                e -> e != this && e.m_6084_())) {
            if (strike(e, 8.0F)) {
                e.m_20254_(5);
            }
        }
        // Destination is a random point on a ring 8 to 16 blocks from the centre of the home
        // block, 3 blocks above it; an angle of 0 with radius 10 lands 10 blocks along +x.
        double angle = f_19796_.m_188500_() * Math.PI * 2.0;
        double radius = 8.0 + f_19796_.m_188500_() * 8.0;
        BlockPos c = centre();
        this.m_6021_(c.m_123341_() + 0.5 + Math.cos(angle) * radius, c.m_123342_() + 3, c.m_123343_() + 0.5 + Math.sin(angle) * radius);
        // The same effect presence is read by steer, which multiplies glide speed by 1.8 while it
        // lasts.
        ModEffectStacking.grant(this, "amalgamation_shift_speed",
                new MobEffectInstance(MobEffects.f_19596_, 100, 3, false, false));
    }

    /**
     * Falls back to the current position so callers never get null, even before home is known.
     */
    private BlockPos centre() {
        return home != null ? home : this.m_20183_();
    }

    /**
     * Every direct hit uses a damage source built from this mob, and returns whether the target
     * accepted it so callers can gate knockback and burning.
     */
    private boolean strike(LivingEntity e, float damage) {
        return e.m_6469_(this.m_269291_().m_269333_(this), damage);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Lift the fatigue curse from every player once the boss dies.
        if (this.m_9236_() instanceof ServerLevel level) {
            // Clears f_19599_ from every player in the level, not only those within the 50-block
            // curse radius.
            for (ServerPlayer player : level.m_6907_()) {
                ModEffectStacking.clearEffect(player, MobEffects.f_19599_);
            }
        }
    }

    /**
     * Order matters here: home and the bars update first, then targeting and steering, then the
     * persistent effects, and only then the spell step. tickUndertow runs before the spell check,
     * so an expired drag is already cleared when isDragged is tested.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (home == null) {
            this.home = this.m_20183_();
        }
        long now = level.m_46467_();
        // Clamped because healing or loading can briefly push health past max.
        bossEvent.m_142711_(Mth.m_14036_(this.m_21223_() / this.m_21233_(), 0.0F, 1.0F));
        if (isShielded()) {
            shieldEvent.m_142711_(Mth.m_14036_(shieldHealth / shieldMax(), 0.0F, 1.0F));
        }
        // Keep the resistance aura refreshed.
        if (this.f_19797_ % 80 == 0) {
            ModEffectStacking.grant(this, "amalgamation_resistance",
                    new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, false));
        }
        // Periodically curse nearby survival players.
        if ((this.f_19797_ + this.m_19879_()) % RESET_AFTER_IDLE == 0) {
            curseNearbyPlayers(level);
        }

        LivingEntity target = findTarget(level);
        this.m_6710_(target);
        if (target == null) {
            // After 1200 consecutive ticks without a target, the fight resets to full health and
            // no shields.
            if (++idleTicks >= RESET_AFTER_IDLE) {
                resetFight();
            }
        } else {
            idleTicks = 0;
        }
        steer(target);
        tickPillars(level);
        tickDetonations(level);
        tickChains(level, now);
        tickUndertow(level, now);
        tickStorm(level, now);

        if (now < electroEnd) {
            // While the ELECTRO_FORCE window lasts, projectiles within 6 blocks are handled by
            // AncientElectricFaeEntity.blockProjectiles.
            AncientElectricFaeEntity.blockProjectiles(level, this, 6.0);
        }
        // Short-circuit order means armsHold only counts down on idle ticks while it is positive,
        // and the mask is cleared exactly once, when it reaches zero.
        if (attack == Attack.NONE && armsHold > 0 && --armsHold == 0) {
            this.f_19804_.m_135381_(ARMS, 0);
        }
        if (attack != Attack.NONE) {
            tickAttack(level, target, now);
        } else if (target != null && !isDragged(target) && --attackCooldown <= 0) {
            startAttack(level, target, now);
        }
    }

    /**
     * Restores health and shields but keeps readyAt, lastAttack and any running pillars, chains,
     * storm or detonations.
     */
    private void resetFight() {
        idleTicks = 0;
        shieldsRaised = 0;
        shieldHealth = 0;
        this.f_19804_.m_135381_(SHIELDED, false);
        shieldEvent.m_8321_(false);
        this.m_21153_(this.m_21233_());
        endAttack();
    }

    private void curseNearbyPlayers(ServerLevel level) {
        // Picks players within 50 blocks for which f_8941_.m_9294_() holds. An existing f_19599_
        // effect is replaced only when missing, below amplifier 2 or matching m_267633_(1199);
        // then a 6000-tick effect at amplifier 2 is granted and a sound is played.
        for (ServerPlayer player : level.m_8795_(p -> p.m_20280_(this) < 50.0 * 50.0 && p.f_8941_.m_9294_())) {
            MobEffectInstance current = player.m_21124_(MobEffects.f_19599_);
            if (current == null || current.m_19564_() < 2 || current.m_267633_(1199)) {
                ModEffectStacking.grant(player, "amalgamation_fatigue", new MobEffectInstance(MobEffects.f_19599_, 6000, 2));
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11880_, SoundSource.HOSTILE, 1.0F, 0.6F);
            }
        }
    }

    @Nullable
    private LivingEntity findTarget(ServerLevel level) {
        // The last attacker is kept as the target while it is alive, in the same level, and not a
        // player for whom m_7500_ or m_5833_ holds; this covers mobs as well as players.
        LivingEntity attacker = this.m_21188_();
        if (attacker != null && attacker != this && attacker.m_6084_() && attacker.m_9236_() == level
                && !(attacker instanceof Player p && (p.m_7500_() || p.m_5833_()))) {
            return attacker;
        }
        // Otherwise the nearest eligible player is chosen, measured from home rather than from the
        // boss, within TARGET_RANGE; squared distances are compared to avoid a square root.
        Vec3 c = Vec3.m_82512_(centre());
        Player best = null;
        double bestDist = TARGET_RANGE * TARGET_RANGE;
        for (Player player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_7500_() || player.m_5833_()) {
                continue;
            }
            double d = player.m_20238_(c);
            if (d < bestDist) {
                bestDist = d;
                best = player;
            }
        }
        return best;
    }

    /** Glide toward a spot near the target, kept inside the arena around home. */
    private void steer(@Nullable LivingEntity target) {
        BlockPos c = centre();
        Vec3 flatCentre = Vec3.m_82539_(c);
        Vec3 desired;
        if (target != null) {
            // The hover point lies KEEP_DISTANCE from the target on the boss's side, 2.5 blocks
            // up, or 2.5 blocks away at target height during SLAM so the slam radius reaches.
            Vec3 away = this.m_20182_().m_82546_(target.m_20182_());
            away = new Vec3(away.f_82479_, 0, away.f_82481_);
            // If boss and target share a column the offset has no direction, so +x is used instead
            // of normalising a zero vector.
            away = away.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : away.m_82541_();
            double keep = attack == Attack.SLAM ? 2.5 : KEEP_DISTANCE;
            desired = target.m_20182_().m_82549_(away.m_82490_(keep)).m_82520_(0, attack == Attack.SLAM ? 0.0 : 2.5, 0);
        } else {
            desired = flatCentre.m_82520_(0, 3.0, 0);
        }
        // The horizontal offset from home is capped at ARENA_RADIUS and the height is kept between
        // 0.5 and 8 blocks above home, so the boss never chases beyond the arena.
        Vec3 flat = new Vec3(desired.f_82479_ - flatCentre.f_82479_, 0, desired.f_82481_ - flatCentre.f_82481_);
        if (flat.m_82553_() > ARENA_RADIUS) {
            flat = flat.m_82541_().m_82490_(ARENA_RADIUS);
        }
        desired = new Vec3(flatCentre.f_82479_ + flat.f_82479_,
                Mth.m_14008_(desired.f_82480_, c.m_123342_() + 0.5, c.m_123342_() + 8.0),
                flatCentre.f_82481_ + flat.f_82481_);

        Vec3 toward = desired.m_82546_(this.m_20182_());
        double dist = toward.m_82553_();
        // Glide speed grows 15% per shield and by 1.8 under the speed effect: two shields give
        // 0.38 × 1.3 = 0.494, or about 0.89 with the effect.
        double speed = MOVE_SPEED * (1.0 + shieldsRaised * 0.15)
                * (this.m_21023_(MobEffects.f_19596_) ? 1.8 : 1.0);
        // Each step is at most a quarter of the remaining distance, so the boss eases into place;
        // under 0.1 blocks it stops pushing.
        Vec3 wanted = dist < 0.1 ? Vec3.f_82478_ : toward.m_82490_(Math.min(speed, dist * 0.25) / dist);
        // The new velocity is 60% of the old plus 40% of the wanted one, which smooths turns and
        // never snaps the boss into position.
        this.m_20256_(this.m_20184_().m_82490_(0.6).m_82549_(wanted.m_82490_(0.4)));
        if (target != null) {
            // Converts the atan2 result to degrees and subtracts 90 to turn toward the target; the
            // body and head yaw are set to match.
            float yaw = (float) (Mth.m_14136_(target.m_20189_() - this.m_20189_(), target.m_20185_() - this.m_20185_()) * 57.2957763671875) - 90.0F;
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
    }

    /**
     * Origin for every beam, shot and telegraph line, at 65% of the boss's height.
     */
    private Vec3 eye() {
        return new Vec3(this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.65, this.m_20189_());
    }

    /**
     * Aim height at 60% of the target's height, used for the initial aim and for tracking.
     */
    private static Vec3 aimPoint(LivingEntity e) {
        return e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0);
    }

    private boolean isDragged(LivingEntity e) {
        // Compares in this order so a null draggedPlayer simply yields false.
        return e.m_20148_().equals(draggedPlayer);
    }

    /**
     * True only once all three shields have been raised and the last one broken; this unlocks
     * SOUL_FLAME.
     */
    private boolean finalPhase() {
        return shieldsRaised >= SHIELD_AT.length && !isShielded();
    }

    private static boolean airborne(LivingEntity t) {
        // True when m_21255_ holds, or when the entity is off the ground, not in the m_20159_
        // state, has zero fall distance, is not falling faster than 0.1 per tick, and the block
        // two below passes m_60795_. UNDERTOW needs this.
        return t.m_21255_() || (!t.m_20096_() && !t.m_20159_() && t.f_19789_ == 0
                && t.m_20184_().f_82480_ > -0.1 && t.m_9236_().m_8055_(t.m_20183_().m_6625_(2)).m_60795_());
    }

    /** Scores an attack for the current situation; a negative score means it cannot be used. */
    private double score(Attack option, ServerLevel level, LivingEntity t, double d, boolean sees, long now) {
        // Spells are rejected if they are NONE, were cast last time, or are still cooling down.
        if (option == Attack.NONE || option == lastAttack || now < readyAt.getOrDefault(option, 0L)) {
            return -1;
        }
        // While shielded only BONE_BLAST, PILLARS, TRIPLE_STRIKE, STORMCALL and ELECTRO_FORCE can
        // be scored.
        if (isShielded() && option != Attack.BONE_BLAST && option != Attack.PILLARS
                && option != Attack.TRIPLE_STRIKE && option != Attack.STORMCALL && option != Attack.ELECTRO_FORCE) {
            return -1;
        }
        return switch (option) {
            // d is the distance to the target in blocks and sees is line of sight. At d = 10 with
            // sight, FLAMETHROWER scores 1.7; at 20 it scores 1.0.
            case FLAMETHROWER -> sees && d <= 30 ? (d <= 12 ? 1.7 : 1.0) : -1;
            case BOMB -> sees && d <= 30 ? 1.0 : -1;
            case FIREBALLS -> sees ? 0.8 : -1;
            case METEOR -> sees && d >= 10 ? 1.0 : -1;
            case SOUL_FLAME -> finalPhase() && sees && d <= 10 ? 2.5 : -1;
            case TRIPLE_STRIKE -> d > 40 ? -1 : (sees ? 0.9 : 2.0);
            case STORMCALL -> shieldsRaised >= 1 || level.m_6907_().size() > 1 ? 1.6 : 0.8;
            // Scores 0.8 plus 0.5 per living entity within 7 blocks of the target, counting up to
            // three; two bystanders give 1.8.
            case CHAIN -> sees && d <= 30
                    ? 0.8 + 0.5 * Math.min(3, level.m_6443_(LivingEntity.class,
                    t.m_20191_().m_82400_(7.0), e -> e != t && e != this && e.m_6084_()).size()) : -1;
            // Scores 4.0 if a projectile hit within the last 100 ticks, so ranged attackers soon
            // trigger it, and is rejected while a window is already open.
            case ELECTRO_FORCE -> now < electroEnd ? -1 : (now - lastProjectileHit < 100 ? 4.0 : 0.2);
            case ICICLES -> sees && d <= 30 ? (t.m_21023_(ModEffects.VULNERABILITY.get()) ? 1.8 : 0.9) : -1;
            case SPIKES -> sees ? 1.0 : -1;
            case BONE_BLAST -> findBoneBlock(level, t) != null ? 1.4 : -1;
            case SLAM -> d <= 6 ? 3.0 : -1;
            case EARTH_SHOT -> d <= 7 ? 2.2 : (sees ? 0.4 : -1);
            // CRUMBLE drops to 0.1 on a target that already has VULNERABILITY, so it is rarely
            // cast twice on the same target.
            case CRUMBLE -> sees && d <= 16 ? (t.m_21023_(ModEffects.VULNERABILITY.get()) ? 0.1 : 2.4) : -1;
            case UNDERTOW -> t instanceof Player && airborne(t) ? 4.0 : -1;
            // PILLARS scores higher without line of sight, giving a way to reach targets behind
            // cover.
            case PILLARS -> sees ? 0.8 : 2.2;
            default -> -1;
        };
    }

    private void startAttack(ServerLevel level, LivingEntity t, long now) {
        double d = this.m_20270_(t);
        boolean sees = this.m_21574_().m_148306_(t);

        Attack best = Attack.NONE;
        double bestScore = 0;
        // Every usable spell gets a random bonus from 0 to 0.9. At d = 5, SLAM scores 3.0 to 3.9
        // and EARTH_SHOT 2.2 to 3.1, so EARTH_SHOT wins only on a high roll paired with a low one.
        for (Attack candidate : Attack.values()) {
            double s = score(candidate, level, t, d, sees, now);
            if (s < 0) {
                continue;
            }
            s += f_19796_.m_188500_() * 0.9;
            if (s > bestScore) {
                bestScore = s;
                best = candidate;
            }
        }
        // When nothing qualifies the boss tries again after 10 ticks instead of the full attack
        // gap.
        if (best == Attack.NONE) {
            attackCooldown = 10;
            return;
        }

        // The cooldown and lastAttack are recorded as the spell starts, so they also hold for
        // instant spells.
        readyAt.put(best, now + best.cooldown);
        lastAttack = best;
        attack = best;
        attackTicks = 0;
        shotsFired = 0;
        this.f_19804_.m_135381_(ARMS, armsFor(best));
        armsHold = 12;
        // Initial aim points straight at the target; the beam spells then turn it gradually from
        // here.
        aim = aimPoint(t).m_82546_(eye()).m_82541_();
        attackPoint = t.m_20182_();

        // Spells that finish at once run here and call endAttack. SLAM, FLAMETHROWER, SOUL_FLAME,
        // BOMB, FIREBALLS, METEOR, ICICLES, SPIKES and BONE_BLAST stay active and are advanced by
        // tickAttack.
        switch (best) {
            case FLAMETHROWER, SOUL_FLAME ->
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 3.0F, 0.5F);
            case TRIPLE_STRIKE -> {
                tripleStrike(level, t);
                endAttack();
            }
            case STORMCALL -> {
                stormcall(level, now);
                endAttack();
            }
            case CHAIN -> {
                startChain(level, t, now);
                endAttack();
            }
            case ELECTRO_FORCE -> {
                electroEnd = now + 400;
                level.m_5594_(null, this.m_20183_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 2.0F, 1.4F);
                endAttack();
            }
            case BONE_BLAST -> {
                blastTarget = findBoneBlock(level, t);
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12404_, SoundSource.HOSTILE, 3.0F, 0.6F);
            }
            case SLAM ->
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12057_, SoundSource.HOSTILE, 3.0F, 0.5F);
            case EARTH_SHOT -> {
                earthShot(level, t);
                endAttack();
            }
            case CRUMBLE -> {
                crumble(level, t);
                endAttack();
            }
            case UNDERTOW -> {
                // The cast holds because score gives UNDERTOW a non-negative score only when t is
                // a Player.
                undertow(level, (Player) t, now);
                endAttack();
            }
            case PILLARS -> {
                summonPillars(level, t);
                endAttack();
            }
            default -> {
            }
        }
    }

    private void endAttack() {
        attack = Attack.NONE;
        // The gap shrinks with each shield, following ATTACK_GAP.
        attackCooldown = ATTACK_GAP[Math.min(shieldsRaised, ATTACK_GAP.length - 1)];
        aim = null;
        attackPoint = null;
        blastTarget = null;
    }

    private void tickAttack(ServerLevel level, @Nullable LivingEntity t, long now) {
        attackTicks++;
        // BOMB and BONE_BLAST work from stored positions, so they carry on even if the target dies
        // or is dragged; every other spell stops, and these two are the only handlers that can
        // receive a null target.
        if ((t == null || !t.m_6084_() || isDragged(t))
                && attack != Attack.BONE_BLAST && attack != Attack.BOMB) {
            endAttack();
            return;
        }
        switch (attack) {
            case SLAM -> tickSlam(level, t);
            case FLAMETHROWER -> tickBeam(level, t, 100, 30.0, ParticlesKind.FIRE, 4.0F, 8);
            case SOUL_FLAME -> tickBeam(level, t, 80, 14.0, ParticlesKind.SOUL, 6.0F, 5);
            case BOMB -> tickBomb(level);
            case FIREBALLS -> tickFireballs(level, t);
            case METEOR -> tickMeteor(level, t);
            case ICICLES -> tickIcicles(level, t);
            case SPIKES -> tickSpikes(level, t);
            case BONE_BLAST -> tickBlast(level);
            default -> endAttack();
        }
    }

    private void tickSlam(ServerLevel level, @Nullable LivingEntity t) {
        // The first 11 ticks only show particles as a warning; on tick 12 everything within 3.5
        // blocks of the boss's box is hit once and the spell ends.
        if (attackTicks < 12) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50259_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 6, 1.5, 0.1, 1.5, 0.05);
            return;
        }
        for (LivingEntity e : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(3.5),
                e -> e != this && e.m_6084_())) {
            // Damage equals the boss's f_22281_ attribute; knockback is applied only to entities
            // that accepted the hit.
            if (!strike(e, (float) this.m_21133_(Attributes.f_22281_))) {
                continue;
            }
            Vec3 push = e.m_20182_().m_82546_(this.m_20182_());
            push = new Vec3(push.f_82479_, 0, push.f_82481_);
            // An entity directly above or below has no horizontal offset and gets no knockback.
            if (push.m_82556_() > 1.0E-4) {
                e.m_147240_(1.2, -push.f_82479_, -push.f_82481_);
            }
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12058_, SoundSource.HOSTILE, 3.0F, 0.5F);
        endAttack();
    }

    private void earthShot(ServerLevel level, LivingEntity t) {
        // Jump back from the target, staying inside the arena.
        Vec3 away = this.m_20182_().m_82546_(t.m_20182_());
        away = new Vec3(away.f_82479_, 0, away.f_82481_);
        if (away.m_82556_() < 1.0E-4) {
            away = new Vec3(1, 0, 0);
        }
        Vec3 dest = this.m_20182_().m_82549_(away.m_82541_().m_82490_(6.0));
        BlockPos c = centre();
        Vec3 fromCentre = new Vec3(dest.f_82479_ - c.m_123341_() - 0.5, 0, dest.f_82481_ - c.m_123343_() - 0.5);
        if (fromCentre.m_82553_() > ARENA_RADIUS) {
            dest = Vec3.m_82539_(c).m_82549_(fromCentre.m_82541_().m_82490_(ARENA_RADIUS))
                    .m_82520_(0, this.m_20186_() - c.m_123342_(), 0);
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50259_.m_49966_()),
                this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(), 40, 1.0, 1.5, 1.0, 0.05);
        this.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12442_, SoundSource.HOSTILE, 2.0F, 0.7F);

        // Fire three shots in a narrow horizontal spread at the target.
        Vec3 origin = eye();
        // Three shots are fired along the line to the target's eye, offset sideways by -0.14, 0
        // and +0.14 of a unit vector for a narrow fan.
        Vec3 dir = t.m_146892_().m_82546_(origin).m_82541_();
        Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
        // A vertical aim makes the cross product zero, so +x serves as the sideways axis.
        side = side.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        for (int i = -1; i <= 1; i++) {
            EarthShotEntity shot = ModEntities.EARTH_SHOT.get().m_20615_(level);
            if (shot != null) {
                shot.launchDirectly(origin, Blocks.f_50259_.m_49966_(), dir.m_82549_(side.m_82490_(i * 0.14)), this);
                shot.setFalseGodSnapshot(2.4F, false);
                level.m_7967_(shot);
            }
        }
    }

    private void crumble(ServerLevel level, LivingEntity t) {
        Vec3 start = eye();
        Vec3 end = t.m_20182_().m_82520_(0, t.m_20206_() / 2.0F, 0);
        Vec3 dir = end.m_82546_(start).m_82541_();
        double length = start.m_82554_(end);
        ParticleBatch batch = new ParticleBatch(level);
        // A telegraph line of dust every half block from the boss's eye to the target's middle.
        for (double d = 0; d < length; d += 0.5) {
            Vec3 p = start.m_82549_(dir.m_82490_(d));
            batch.add(EARTH_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        batch.send();
        // Each damageable worn item loses half its remaining durability, rounded down. With 400
        // max and 100 damage, 300 remain and the damage becomes 250; an item with 1 left is
        // untouched.
        for (ItemStack armor : t.m_6168_()) {
            if (!armor.m_41763_()) {
                continue;
            }
            int remaining = armor.m_41776_() - armor.m_41773_();
            if (remaining > 0) {
                armor.m_41721_(armor.m_41773_() + remaining / 2);
            }
        }
        // The 600-tick VULNERABILITY both marks the target for ICICLES' higher score and makes
        // CRUMBLE unlikely again.
        ModEffectStacking.grant(t, "amalgamation_crumble", new MobEffectInstance(ModEffects.VULNERABILITY.get(), 600, 0, false, true, true));
        level.m_5594_(null, t.m_20183_(), SoundEvents.f_11993_, SoundSource.HOSTILE, 1.5F, 0.7F);
    }

    private void tickIcicles(ServerLevel level, LivingEntity t) {
        // Fires on ticks 1, 5, 9 and so on, and ends as soon as sight of the target is lost.
        if (attackTicks % 4 != 1) {
            return;
        }
        if (!this.m_21574_().m_148306_(t)) {
            endAttack();
            return;
        }
        Vec3 start = eye();
        Vec3 want = aimPoint(t).m_82546_(start).m_82541_();
        // The aim moves 45% of the way toward the target per shot, so fast movers can slip out of
        // the line.
        aim = aim.m_82490_(0.55).m_82549_(want.m_82490_(0.45)).m_82541_();
        ParticleBatch batch = new ParticleBatch(level);
        for (double d = 0; d < 30.0; d += 0.5) {
            Vec3 p = start.m_82549_(aim.m_82490_(d));
            batch.add(ParticleTypes.f_175821_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        batch.send();
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11687_, SoundSource.HOSTILE, 1.5F, 1.2F);
        Vec3 end = beamEnd(level, start, aim, 30.0);
        // Clear invulnerability frames so every shot lands.
        for (LivingEntity e : WildfireEntity.entitiesAlongSegment(level, start, end)) {
            if (e == this) {
                continue;
            }
            e.f_19802_ = 0;
            strike(e, 8.0F);
        }
        // The shot count is 12 plus one per shield; with three shields, 15 shots end on tick 57.
        if (++shotsFired >= 12 + shieldsRaised) {
            endAttack();
        }
    }

    private void undertow(ServerLevel level, Player t, long now) {
        draggedPlayer = t.m_20148_();
        // The drag lasts 60 ticks; tickUndertow does the pulling.
        dragEnd = now + 60;
        level.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_12001_, SoundSource.HOSTILE, 1.5F, 0.7F);
    }

    private void tickUndertow(ServerLevel level, long now) {
        if (draggedPlayer == null) {
            return;
        }
        Player dragged = level.m_46003_(draggedPlayer);
        // The drag ends when the player is missing, dead or past dragEnd.
        if (dragged == null || !dragged.m_6084_() || now >= dragEnd) {
            draggedPlayer = null;
            return;
        }
        Vec3 floor = null;
        BlockPos.MutableBlockPos pos = dragged.m_20183_().m_122032_();
        // Searches at most 48 blocks down, stopping at the world's bottom, for the first block
        // with a non-empty collision shape and aims at the space above it; with no floor found it
        // falls back to home.
        for (int i = 0; i < 48 && pos.m_123342_() > level.m_141937_(); i++) {
            pos.m_122184_(0, -1, 0);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                floor = Vec3.m_82539_(pos.m_7494_());
                break;
            }
        }
        if (floor == null) {
            floor = Vec3.m_82539_(centre());
        }
        Vec3 to = floor.m_82546_(dragged.m_20182_());
        double distance = to.m_82553_();
        // Pulls at up to 1.2 blocks per tick toward the floor and zeroes fall distance so the drag
        // itself does no fall damage.
        dragged.m_20256_(distance > 0.1 ? to.m_82541_().m_82490_(Math.min(1.2, distance)) : Vec3.f_82478_);
        dragged.f_19812_ = true;
        dragged.f_19789_ = 0;
        dragged.m_36321_();
        if (dragged instanceof ServerPlayer sp) {
            // Server-set motion is pushed to the player's client with a motion packet.
            sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(dragged));
        }
        level.m_8767_(ParticleTypes.f_123772_, dragged.m_20185_(), dragged.m_20186_() + 1.0, dragged.m_20189_(), 6, 0.4, 0.6, 0.4, 0.02);
        if (now % 20 == 0) {
            this.m_5634_(UNDERTOW_HEAL_PER_SECOND);
        }
    }

    private enum ParticlesKind {FIRE, SOUL}

    private Vec3 beamEnd(ServerLevel level, Vec3 start, Vec3 dir, double range) {
        // Clipped by block colliders with fluids ignored, so beams pass through water and stop at
        // walls.
        Vec3 end = start.m_82549_(dir.m_82490_(range));
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    private void tickBeam(ServerLevel level, LivingEntity t, int ticks, double range, ParticlesKind kind,
                          float damage, int igniteSeconds) {
        Vec3 start = eye();
        Vec3 want = aimPoint(t).m_82546_(start).m_82541_();
        // The aim turns only 18% toward the target per tick, so the beam sweeps and can be outrun.
        aim = aim.m_82490_(0.82).m_82549_(want.m_82490_(0.18)).m_82541_();
        Vec3 end = beamEnd(level, start, aim, range);
        WildfireEntity.spawnBeamParticles(level, start, end,
                kind == ParticlesKind.FIRE ? ParticleTypes.f_123744_ : ParticleTypes.f_123745_);

        // Damage lands every fifth tick: FLAMETHROWER deals 20 pulses of 4 over 100 ticks at range
        // 30, and SOUL_FLAME 16 pulses of 6 over 80 ticks at range 14. Burning only follows an
        // accepted hit.
        if (attackTicks % 5 == 0) {
            for (LivingEntity e : WildfireEntity.entitiesAlongSegment(level, start, end)) {
                if (e == this) {
                    continue;
                }
                if (strike(e, damage)) {
                    e.m_20254_(igniteSeconds);
                }
            }
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0F, 0.6F);
        }
        if (attackTicks >= ticks) {
            endAttack();
        }
    }

    private void tickBomb(ServerLevel level) {
        if (attackPoint == null) {
            endAttack();
            return;
        }
        // A ring of 16 markers at radius 2.5 is drawn every tick; the blast goes off on tick 14.
        ParticleBatch batch = new ParticleBatch(level);
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI / 8.0;
            batch.add(ParticleTypes.f_175834_, attackPoint.f_82479_ + Math.cos(angle) * 2.5, attackPoint.f_82480_ + 0.15,
                    attackPoint.f_82481_ + Math.sin(angle) * 2.5, 1, 0, 0, 0, 0);
        }
        batch.send();
        if (attackTicks < 14) {
            return;
        }
        // Mark nearby dropped items as safe from detonation for a short while.
        for (ItemEntity item : level.m_45976_(ItemEntity.class, new AABB(attackPoint, attackPoint).m_82400_(8.0))) {
            item.getPersistentData().m_128356_("GoldswandsDetonationSafeUntil", level.m_46467_() + 40);
        }
        // The blast uses ExplosionInteraction.NONE, so terrain is not broken.
        level.m_255391_(this, attackPoint.f_82479_, attackPoint.f_82480_ + 0.2, attackPoint.f_82481_, 2.5F, false, Level.ExplosionInteraction.NONE);
        endAttack();
    }

    private void tickFireballs(ServerLevel level, LivingEntity t) {
        if (attackTicks % 4 != 1) {
            return;
        }
        // Random spread grows with the square root of the distance: at 25 blocks it is 1.0, at 100
        // blocks 2.0.
        double spread = Math.sqrt(this.m_20270_(t)) * 0.2;
        Vec3 e = eye();
        SmallFireball ball = new SmallFireball(level, this,
                f_19796_.m_216328_(t.m_20185_() - e.f_82479_, spread),
                t.m_20227_(0.5) - e.f_82480_,
                f_19796_.m_216328_(t.m_20189_() - e.f_82481_, spread));
        ball.m_6034_(e.f_82479_, e.f_82480_, e.f_82481_);
        level.m_7967_(ball);
        level.m_5898_(null, 1018, this.m_20183_(), 0);
        // Six fireballs on ticks 1, 5, 9, 13, 17 and 21.
        if (++shotsFired >= 6) {
            endAttack();
        }
    }

    private void tickMeteor(ServerLevel level, LivingEntity t) {
        // A level event on tick 10 is followed by a single large fireball on tick 20.
        if (attackTicks == 10) {
            level.m_5898_(null, 1015, this.m_20183_(), 0);
        }
        if (attackTicks < 20) {
            return;
        }
        Vec3 e = eye();
        LargeFireball ball = new LargeFireball(level, this, t.m_20185_() - e.f_82479_, t.m_20227_(0.5) - e.f_82480_, t.m_20189_() - e.f_82481_, 1);
        ball.m_6034_(e.f_82479_, e.f_82480_, e.f_82481_);
        level.m_7967_(ball);
        level.m_5898_(null, 1016, this.m_20183_(), 0);
        endAttack();
    }

    /**
     * Spawns a lightning bolt at the given point; a bolt that damages this boss is routed to the
     * lightning-heal branch in m_6469_ instead of hurting it.
     */
    private void bolt(ServerLevel level, double x, double y, double z) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) {
            return;
        }
        bolt.m_6027_(x, y, z);
        bolt.m_20874_(false);
        level.m_7967_(bolt);
    }

    private void tripleStrike(ServerLevel level, LivingEntity t) {
        // Five bolts land within ±2 blocks of the target, all in the same tick.
        for (int i = 0; i < 5; i++) {
            bolt(level, t.m_20185_() + (f_19796_.m_188500_() - 0.5) * 4.0, t.m_20186_(),
                    t.m_20189_() + (f_19796_.m_188500_() - 0.5) * 4.0);
        }
    }

    private void stormcall(ServerLevel level, long now) {
        // The storm lasts 200 ticks and tickStorm picks its first spot 10 ticks later; a bolt also
        // lands on the boss at once.
        stormEnd = now + 200;
        nextStormBolt = now + 10;
        bolt(level, this.m_20185_(), this.m_20186_(), this.m_20189_());
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 4.0F, 0.8F);
    }

    /**
     * Spot chosen for the next storm bolt, marked with particles until the bolt lands 12 ticks
     * later.
     */
    @Nullable
    private Vec3 attackPointStorm;

    private void tickStorm(ServerLevel level, long now) {
        if (now >= stormEnd) {
            attackPointStorm = null;
            return;
        }
        if (attackPointStorm != null) {
            level.m_8767_(ParticleTypes.f_175830_, attackPointStorm.f_82479_, attackPointStorm.f_82480_ + 0.2,
                    attackPointStorm.f_82481_, 8, 0.5, 0.1, 0.5, 0.05);
        }
        if (now < nextStormBolt) {
            return;
        }
        // Each cycle strikes the previously marked spot, then marks a new one within ±1.5 blocks
        // of a random eligible player within 48 blocks of home, for about 16 cycles per storm.
        if (attackPointStorm != null) {
            bolt(level, attackPointStorm.f_82479_, attackPointStorm.f_82480_, attackPointStorm.f_82481_);
        }
        attackPointStorm = null;
        List<ServerPlayer> near = level.m_8795_(
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_()
                        && p.m_20238_(Vec3.m_82512_(centre())) < 48.0 * 48.0);
        if (!near.isEmpty()) {
            ServerPlayer p = near.get(f_19796_.m_188503_(near.size()));
            attackPointStorm = p.m_20182_().m_82520_((f_19796_.m_188500_() - 0.5) * 3.0, 0, (f_19796_.m_188500_() - 0.5) * 3.0);
        }
        nextStormBolt = now + 12;
    }

    private void startChain(ServerLevel level, LivingEntity t, long now) {
        AncientElectricFaeEntity.spawnChainBeam(level, eye(), t.m_146892_());
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 1.0F, 1.4F);
        // The first target takes 11 damage at once and is added to the hit set, so it is never
        // bounced back to.
        Chain chain = new Chain();
        chain.hit.add(t);
        strike(t, 11.0F);
        chain.current = t;
        chain.nextBounce = now + 4;
        chains.add(chain);
    }

    private void tickChains(ServerLevel level, long now) {
        if (chains.isEmpty()) {
            return;
        }
        // Every 4 ticks a chain jumps to the nearest living entity within 7 blocks (49 squared) of
        // its current link that it has not hit yet, the boss excluded. The chain is dropped once
        // no candidate remains.
        chains.removeIf(chain -> {
            if (now < chain.nextBounce) {
                return false;
            }
            LivingEntity from = chain.current;
            LivingEntity next = null;
            double best = 7.0 * 7.0;
            for (LivingEntity e : level.m_45976_(LivingEntity.class, from.m_20191_().m_82400_(7.0))) {
                if (e != this && e != from && e.m_6084_() && !chain.hit.contains(e)) {
                    double d = e.m_20280_(from);
                    if (d <= best) {
                        best = d;
                        next = e;
                    }
                }
            }
            if (next == null) {
                return true;
            }
            AncientElectricFaeEntity.spawnChainBeam(level, from.m_146892_(), next.m_146892_());
            chain.hit.add(next);
            strike(next, 11.0F);
            chain.current = next;
            chain.nextBounce = now + 4;
            return false;
        });
    }

    /**
     * Searches a 21 × 12 × 21 box around the target's feet for the nearest Blocks.f_50453_ block;
     * when distances tie, the first block found is kept.
     */
    @Nullable
    private BlockPos findBoneBlock(ServerLevel level, LivingEntity t) {
        BlockPos origin = t.m_20183_();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -10; dx <= 10; dx++) {
            for (int dy = -5; dy <= 6; dy++) {
                for (int dz = -10; dz <= 10; dz++) {
                    pos.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    if (level.m_8055_(pos).m_60713_(Blocks.f_50453_)) {
                        double d = pos.m_123331_(origin);
                        if (d < bestDist) {
                            bestDist = d;
                            best = pos.m_7949_();
                        }
                    }
                }
            }
        }
        return best;
    }

    private void detonate(ServerLevel level, BlockPos pos, int shards, Set<LivingEntity> alreadyHit) {
        Vec3 block = Vec3.m_82512_(pos);
        // The block is replaced with air before damage is dealt, so later queue entries for the
        // same position are skipped by the block check.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_8767_(ParticleTypes.f_123813_, block.f_82479_, block.f_82480_, block.f_82481_, 2, 0.4, 0.4, 0.4, 0.0);
        level.m_6263_(null, block.f_82479_, block.f_82480_, block.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5F, 1.1F);
        // Entities within 4 blocks of the block's centre (16 squared) take 10 damage, but only if
        // alreadyHit had not yet seen them, so one set shared across several detonations allows a
        // single hit.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(pos).m_82400_(4.0),
                e -> e != this && e.m_6084_() && e.m_20238_(block) <= 16.0)) {
            if (alreadyHit.add(e)) {
                e.m_6469_(this.m_269291_().m_269036_(this, this), 10.0F);
            }
        }
        // Shards leave in random horizontal directions at 0.6 to 1.0 speed with 0.1 to 0.6 upward
        // lift.
        for (int i = 0; i < shards; i++) {
            BoneShrapnelEntity shard = new BoneShrapnelEntity(level, this);
            shard.m_6034_(block.f_82479_, block.f_82480_, block.f_82481_);
            double yaw = f_19796_.m_188500_() * Math.PI * 2.0;
            double speed = 0.6 + f_19796_.m_188500_() * 0.4;
            shard.m_20334_(Math.cos(yaw) * speed, 0.1 + f_19796_.m_188500_() * 0.5, Math.sin(yaw) * speed);
            level.m_7967_(shard);
        }
    }

    private void tickBlast(ServerLevel level) {
        // Ends early if the chosen block has been removed in the meantime.
        if (blastTarget == null || !level.m_8055_(blastTarget).m_60713_(Blocks.f_50453_)) {
            endAttack();
            return;
        }
        // For 20 ticks a dust line is drawn every other tick, about three particles per block of
        // distance; the detonation then uses 16 shards and a fresh hit set.
        if (attackTicks < 20) {
            if (attackTicks % 2 == 0) {
                Vec3 from = eye();
                Vec3 line = Vec3.m_82512_(blastTarget).m_82546_(from);
                ParticleBatch batch = new ParticleBatch(level);
                int steps = (int) (line.m_82553_() * 3.0);
                for (int i = 0; i <= steps; i++) {
                    Vec3 p = from.m_82549_(line.m_82490_(i / (double) Math.max(1, steps)));
                    batch.add(SOUL_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
                }
                batch.send();
            }
            return;
        }
        detonate(level, blastTarget, 16, new HashSet<>());
        endAttack();
    }

    private void tickDetonations(ServerLevel level) {
        // Drains up to 12 queued blocks per tick with one shared hit set, so each entity takes at
        // most one 10-point hit per tick; 60 queued blocks take 5 ticks.
        Set<LivingEntity> hit = new HashSet<>();
        for (int i = 0; i < 12 && !boneDetonations.isEmpty(); i++) {
            BlockPos pos = boneDetonations.poll();
            if (level.m_8055_(pos).m_60713_(Blocks.f_50453_)) {
                detonate(level, pos, 3, hit);
            }
        }
    }

    /** One pillar under the target and four more around it, each starting a little later. */
    private void summonPillars(ServerLevel level, LivingEntity t) {
        // With addPillar's base of 16, the pillars start after 16, 19, 22, 25 and 28 ticks; the
        // four outer ones land 2.5 to 6 blocks from the target.
        addPillar(level, t.m_20185_(), t.m_20186_(), t.m_20189_(), 0);
        for (int i = 0; i < 4; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2.0;
            double radius = 2.5 + f_19796_.m_188500_() * 3.5;
            addPillar(level, t.m_20185_() + Math.cos(angle) * radius, t.m_20186_(), t.m_20189_() + Math.sin(angle) * radius, 3 + i * 3);
        }
        level.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11708_, SoundSource.HOSTILE, 2.0F, 0.5F);
    }

    /**
     * Drops up to 12 blocks while the block below has an empty collision shape; if it is still
     * unsupported after that, no pillar is added.
     */
    private void addPillar(ServerLevel level, double x, double y, double z, int extraDelay) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        // Drop down onto the first solid floor below.
        for (int i = 0; i < 12 && pos.m_123342_() > level.m_141937_()
                && level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_(); i++) {
            pos.m_122184_(0, -1, 0);
        }
        if (level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()) {
            return;
        }
        pillars.add(new Pillar(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 16 + extraDelay));
    }

    private void tickPillars(ServerLevel level) {
        if (pillars.isEmpty()) {
            return;
        }
        ParticleBatch batch = new ParticleBatch(level);
        pillars.removeIf(pillar -> {
            // While the delay counts down, soul particles mark the base.
            if (pillar.delay > 0) {
                pillar.delay--;
                batch.add(ParticleTypes.f_123745_, pillar.x + 0.5, pillar.baseY + 0.1, pillar.z + 0.5, 2, 0.3, 0.05, 0.3, 0.01);
                return false;
            }
            // Past zero the delay keeps going negative and a block is placed on even values (0,
            // -2, -4 and so on), so five blocks take nine ticks.
            if (pillar.delay-- % 2 != 0) {
                return false; // rises a block every other tick
            }
            BlockPos pos = new BlockPos(pillar.x, pillar.baseY + pillar.built, pillar.z);
            BlockState there = level.m_8055_(pos);
            // Only positions passing m_60795_ or m_247087_ can be built into.
            if (!there.m_60795_() && !there.m_247087_()) {
                return true; // solid blocks stop the pillar
            }
            level.m_7731_(pos, Blocks.f_50453_.m_49966_(), 3);
            level.m_5594_(null, pos, SoundEvents.f_11711_, SoundSource.HOSTILE, 1.2F, 0.6F);
            // Entities in the new block are lifted to its top; a ServerPlayer goes through
            // m_6021_, other entities through m_6027_.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(pos).m_82377_(0.1, 0, 0.1), e -> e != this && e.m_6084_())) {
                double top = pos.m_123342_() + 1.0;
                if (e instanceof ServerPlayer player) {
                    player.m_6021_(e.m_20185_(), top, e.m_20189_());
                } else {
                    e.m_6027_(e.m_20185_(), top, e.m_20189_());
                }
                // Each entity takes 8 damage only once per pillar, tracked by UUID, even though it
                // is lifted every step.
                if (pillar.hit.add(e.m_20148_())) {
                    strike(e, 8.0F);
                }
            }
            return ++pillar.built >= 5;
        });
        batch.send();
    }

    /**
     * x, z and baseY are block coordinates; built counts placed blocks from 0 to 5, and delay
     * counts down to start and then serves as the rise clock.
     */
    private static final class Pillar {
        final int x;
        final int z;
        final int baseY;
        int built;
        int delay;
        final Set<UUID> hit = new HashSet<>();

        Pillar(int x, int baseY, int z, int delay) {
            this.x = x;
            this.baseY = baseY;
            this.z = z;
            this.delay = delay;
        }
    }

    /**
     * current is the last entity struck; hit holds every entity the chain has struck, in order, so
     * none is struck twice.
     */
    private static final class Chain {
        LivingEntity current;
        final Set<LivingEntity> hit = new LinkedHashSet<>();
        long nextBounce;
    }

    private void tickSpikes(ServerLevel level, LivingEntity t) {
        // One spike on ticks 1, 6, 11, 16 and 21, so five in all, aimed 0.4 below the target's eye
        // and launched with 1.8 and 1.0.
        if ((attackTicks - 1) % 5 != 0) {
            return;
        }
        BoneSpikeEntity spike = new BoneSpikeEntity(level, this);
        Vec3 from = eye();
        spike.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        Vec3 dir = t.m_146892_().m_82492_(0, 0.4, 0).m_82546_(from).m_82541_();
        spike.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.8F, 1.0F);
        level.m_7967_(spike);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12382_, SoundSource.HOSTILE, 2.0F, 0.6F);
        if (++shotsFired >= 5) {
            endAttack();
        }
    }
}
