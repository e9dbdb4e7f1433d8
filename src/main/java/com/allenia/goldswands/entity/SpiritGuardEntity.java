/*
 * Runs a flying boss on the server tick. m_8024_ updates both boss bars, applies fatigue from time
 * to time, picks a target and steers within a tether around home. It then advances the pillar and
 * bone-detonation queues, and either continues the current attack or counts down to the next one.
 * Incoming damage goes through m_6475_, which sends hits into a separate shield pool after each
 * quarter-health threshold; when that pool empties, every nearby bone block is queued for
 * staggered explosions. Attack state is set by startAttack and cleared only by endAttack, and
 * shield progress, home and per-player tallies are saved in the entity's tag.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.SpellDamageState;
import com.allenia.goldswands.spells.SpellKillCredit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Spirit Guard boss. It flies freely, hovering a little ahead of and
 * above its target, tethered to a radius around its home block.
 *
 * Each time it loses a quarter of its health it raises a shield (up to three
 * times). While shielded, damage goes to the shield instead: physical hits at
 * half strength, magic at a fifth. A broken shield detonates the bone blocks
 * around its home.
 *
 * Attacks, never the same one twice in a row:
 *  - a zigzag beam to a bone block near the target, which then explodes into
 *    shrapnel;
 *  - pillars of bone that rise under and around the target, lifting and
 *    hurting whatever stands there;
 *  - bone spikes, only while unshielded;
 *  - a tracking cone of flame, once all three shields are broken.
 * Every 60 seconds survival players within 50 blocks are given Mining
 * Fatigue III for five minutes.
 */
public class SpiritGuardEntity extends Monster implements IGoldsWandsBoss {

    /**
     * Also the base for the shield math: thresholds and pool sizes are fractions of this constant,
     * not of the live max-health attribute.
     */
    public static final double MAX_HEALTH = 800.0;
    public static final int XP_REWARD = 1000;
    /**
     * Shield flag kept in the entity's synched data and defined in m_8097_; the persistence
     * methods save and restore it alongside shieldHealth.
     */
    private static final EntityDataAccessor<Boolean> SHIELDED =
            SynchedEntityData.m_135353_(SpiritGuardEntity.class, EntityDataSerializers.f_135035_);

    /**
     * steer clamps the hover point to this horizontal distance from home, and clamps height
     * separately to between 1 and 16 blocks above it.
     */
    private static final double ARENA_RADIUS = 12.0;    // around the home block
    private static final double TARGET_RANGE = 40.0;
    private static final double MOVE_SPEED = 0.3;       // flying
    private static final double HOVER_ABOVE = 1.5;      // above the target's eyes
    private static final double HOVER_AHEAD = 2.5;      // blocks ahead of the player's look

    /**
     * Cooldown ticks after an attack, indexed by shields raised: 100 before any shield, then 80
     * and 60, and 40 once all three have been raised.
     */
    private static final int[] ATTACK_INTERVAL = {100, 80, 60, 40};
    /**
     * Shields rise a quarter of MAX_HEALTH apart and each holds that much: thresholds at 600, 400
     * and 200, each pool 200.
     */
    private static final float SHIELD_FRACTION = 0.25F;
    /**
     * A 10-point physical hit removes 5 from the shield and a 10-point magic hit only 2, so a 200
     * pool takes 400 physical or 1000 magic damage.
     */
    private static final float SHIELD_PHYSICAL = 0.5F;   // multiplier on physical hits
    private static final float SHIELD_MAGIC = 0.2F;      // multiplier on magic hits
    /**
     * The attackTicks value at which tickBlast stops drawing the beam and detonates the block.
     */
    private static final int BLAST_TELEGRAPH = 25;       // ~1.25s of beam
    private static final float BLAST_DAMAGE = 6.0F;
    private static final double BLAST_RADIUS = 3.0;
    private static final int SHRAPNEL_COUNT = 12;
    /**
     * Half-width in x and z of the box findBoneBlock scans around the target; y always spans 6
     * either way.
     */
    private static final int BONE_SEARCH = 10;

    private static final int PILLAR_TELEGRAPH = 20;   // ~1s of particles before rising
    private static final int PILLAR_HEIGHT = 5;
    /**
     * After the telegraph a pillar gains one block every 2 ticks, so 5 blocks finish 9 ticks after
     * it starts rising.
     */
    private static final int PILLAR_RISE_TICKS = 2;   // ticks per block risen
    private static final float PILLAR_DAMAGE = 4.0F;

    /**
     * With these values tickSpikes fires at attackTicks 1, 7 and 13 and ends the attack at 18.
     */
    private static final int SPIKE_SHOTS = 3;
    private static final int SPIKE_GAP = 6;           // ticks between spikes
    private static final double SPIKE_SPEED = 1.6;

    /**
     * Damage is dealt every 10th tick of the flame, so a target can take up to six pulses.
     */
    private static final int FLAME_TICKS = 60;
    private static final double FLAME_RANGE = 10.0;
    /**
     * Minimum dot product between flameAim and the unit direction to an entity for that entity to
     * count as inside the cone.
     */
    private static final double FLAME_CONE_COS = 0.9;
    private static final float FLAME_DAMAGE = 2.0F;

    /**
     * Checked once per 1200-tick cycle, offset per boss by the value added in m_8024_.
     */
    private static final int FATIGUE_PERIOD = 1200;
    private static final int FATIGUE_DURATION = 6000;   // 5 minutes
    private static final int FATIGUE_AMPLIFIER = 2;     // Mining Fatigue III
    private static final double FATIGUE_RANGE = 50.0;

    private static final DustParticleOptions SOUL_DUST =
            new DustParticleOptions(new Vector3f(0.3F, 0.85F, 0.9F), 1.2F);

    /**
     * NONE means idle: m_8024_ then counts down attackCooldown instead of calling tickAttack.
     */
    private enum Attack { NONE, BLAST, PILLARS, SPIKES, FLAME }

    /**
     * Health bar; its progress is refreshed every AI tick as m_21223_ over m_21233_.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            m_5446_(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Shield bar, visible only while a shield is up; raiseShield, breakShield and the load method
     * toggle it.
     */
    private final ServerBossEvent shieldEvent = new ServerBossEvent(
            Component.m_237115_("boss.goldswands.spirit_guard.shield"),
            BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Anchor for the tether, the target search and the detonation cylinder. It is set at spawn or
     * on the first AI tick, so findTarget and steer can assume it is non-null.
     */
    @Nullable
    private BlockPos home;

    /**
     * Shields raised so far, 0 to 3. It drives the next threshold, the cooldown table and
     * finalPhase, and never goes back down.
     */
    private int shieldsRaised = 0;
    /**
     * Remaining pool of the current shield; it only matters while SHIELDED is true.
     */
    private float shieldHealth = 0.0F;
    /**
     * Shields broken per player; reaching 3 awards shattered_ward.
     */
    private final Map<UUID, Integer> shieldsBrokenBy = new HashMap<>();
    /**
     * Players who landed a non-spell melee or arrow hit; read at death to decide the
     * i_alone_am_the_honored_one award.
     */
    private final Set<UUID> physicalAttackers = new HashSet<>();

    /**
     * Starts at 60, so the first attack comes 60 AI ticks after a target is found.
     */
    private int attackCooldown = 60;
    private Attack attack = Attack.NONE;
    /**
     * Removed from the next attack's options when more than one option remains.
     */
    private Attack lastAttack = Attack.NONE;
    /**
     * Ticks since the current attack began; it is incremented before each attack tick runs, so the
     * first tick sees 1.
     */
    private int attackTicks = 0;

    @Nullable
    private BlockPos blastTarget;

    /**
     * A pending or rising bone pillar, advanced by tickPillars until it is blocked or fully built.
     */
    private static final class Pillar {
        final int x, z, baseY;
        /**
         * Blocks placed so far; the next one goes at baseY + built.
         */
        int built = 0;
        /**
         * Telegraph countdown while positive; afterwards it keeps falling into negative values and
         * paces the rise.
         */
        int delay;
        /**
         * Entities this pillar has already damaged, so lifting the same entity again never hurts
         * it twice.
         */
        final Set<UUID> hit = new HashSet<>();

        Pillar(int x, int baseY, int z, int delay) {
            this.x = x;
            this.baseY = baseY;
            this.z = z;
            this.delay = delay;
        }
    }

    private final List<Pillar> pillars = new ArrayList<>();

    /**
     * Bone blocks waiting to explode, nearest to the boss first, drained DETONATIONS_PER_TICK at a
     * time.
     */
    private final ArrayDeque<BlockPos> boneDetonations = new ArrayDeque<>();
    private static final int DETONATIONS_PER_TICK = 12;
    private static final int DETONATION_SHRAPNEL = 3;

    /**
     * Current flame direction as a unit vector; set when FLAME starts and eased toward the target
     * on each tick.
     */
    @Nullable
    private Vec3 flameAim;

    /**
     * Sets the experience reward and the m_20242_ and f_19794_ flags; the shield bar starts hidden
     * because no shield is up yet.
     */
    public SpiritGuardEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = XP_REWARD;
        this.m_20242_(true);
        this.f_19794_ = true;
        shieldEvent.m_8321_(false);
    }

    /**
     * Health, follow range and speed come from the constants above; the 1.0 value is fixed here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, TARGET_RANGE)
                .m_22268_(Attributes.f_22279_, MOVE_SPEED);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the shield flag with a default of false, so a fresh boss starts unshielded.
        this.f_19804_.m_135372_(SHIELDED, false);
    }

    public boolean isShielded() {
        return this.f_19804_.m_135370_(SHIELDED);
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Keeps any home already loaded from saved data, and only derives one from the spawn
        // position when none exists.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        if (this.home == null) {
            this.home = this.m_20183_().m_7495_();
        }
        return result;
    }

    // --- despawn, push and fall immunity -----------------------------------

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
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Empty override, so the superclass handling for this call never runs for the boss.
     */
    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    // --- boss bar ---------------------------------------------------------

    @Override
    public void m_6457_(ServerPlayer player) {
        // Each player is added to both bars on top of the superclass call; the shield bar still
        // shows only when made visible.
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

    // --- persistence ------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves shield state and per-player tallies, so a reload resumes mid-fight with the same
        // pool and advancement progress.
        super.m_7380_(tag);
        if (this.home != null) {
            tag.m_128365_("Home", NbtUtils.m_129224_(this.home));
        }
        tag.m_128405_("ShieldsRaised", this.shieldsRaised);
        tag.m_128350_("ShieldHealth", this.shieldHealth);
        tag.m_128379_("Shielded", isShielded());
        // Broken-shield counts are keyed by the player's UUID string.
        CompoundTag broken = new CompoundTag();
        this.shieldsBrokenBy.forEach((id1, n) -> broken.m_128405_(id1.toString(), n));
        tag.m_128365_("ShieldsBrokenBy", broken);
        ListTag physical = new ListTag();
        for (UUID id : this.physicalAttackers) {
            physical.add(NbtUtils.m_129226_(id));
        }
        tag.m_128365_("PhysicalAttackers", physical);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Home is optional in the tag; without it the first AI tick derives one from the current
        // position.
        if (tag.m_128441_("Home")) {
            this.home = NbtUtils.m_129239_(tag.m_128469_("Home"));
        }
        this.shieldsRaised = tag.m_128451_("ShieldsRaised");
        this.shieldHealth = tag.m_128457_("ShieldHealth");
        this.f_19804_.m_135381_(SHIELDED, tag.m_128471_("Shielded"));
        // The shield bar's visibility is not saved itself, so it is rebuilt from the restored
        // flag.
        shieldEvent.m_8321_(isShielded());
        CompoundTag broken = tag.m_128469_("ShieldsBrokenBy");
        for (String id : broken.m_128431_()) {
            shieldsBrokenBy.put(UUID.fromString(id), broken.m_128451_(id));
        }
        for (Tag id : tag.m_128437_("PhysicalAttackers", 11)) {
            physicalAttackers.add(NbtUtils.m_129233_(id));
        }
    }

    // --- damage model -----------------------------------------------------

    private float shieldMax() {
        // 200 with the constants above.
        return (float) (MAX_HEALTH * SHIELD_FRACTION);
    }

    private float nextShieldThreshold() {
        // Health at which the next shield rises: 600 with none raised, 400 after one and 200 after
        // two. After three it would give 0, but m_6475_ stops checking at three.
        return (float) (MAX_HEALTH * (1.0F - SHIELD_FRACTION * (shieldsRaised + 1)));
    }

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // Hits rejected by m_6673_ are dropped before anything else, including attacker tracking.
        if (this.m_6673_(source)) {
            return;
        }
        // Attackers are recorded even when the shield takes the hit.
        noteAttacker(source);

        // Sources in the f_268738_ tag skip the shield entirely and also never trigger a new one
        // below.
        if (isShielded() && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // A hit counts as magic if SpellDamageState reports a spell in progress or the source
            // carries the f_268731_ tag.
            boolean magic = SpellDamageState.isArmed()
                    || source.m_269533_(DamageTypeTags.f_268731_);
            // The Forge hurt hook runs here because this branch returns before the superclass
            // call. Listeners may lower or cancel the amount, and zero or less leaves the shield
            // untouched.
            amount = ForgeHooks.onLivingHurt(this, source, amount);
            if (amount <= 0.0F) {
                return;
            }
            // Only a player source is passed on, so only players earn credit for a break.
            damageShield(amount * (magic ? SHIELD_MAGIC : SHIELD_PHYSICAL),
                    source.m_7639_() instanceof ServerPlayer p ? p : null);
            return;
        }

        // Unshielded hits take the normal path; the threshold check below runs after health has
        // changed.
        super.m_6475_(source, amount);

        // crossing the next threshold pins health there and raises a shield
        if (shieldsRaised < 3 && m_21223_() <= nextShieldThreshold()
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // Example: at 610 health a 50-point hit leaves 560, which is pinned back to 600, and
            // shield one rises. A single huge hit can therefore cross at most one threshold.
            m_21153_(nextShieldThreshold());
            raiseShield();
        }
    }

    private void damageShield(float amount, @Nullable ServerPlayer attacker) {
        // Damage beyond what is left in the pool is not carried over to health; breakShield resets
        // the pool to 0.
        shieldHealth -= amount;
        if (m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11710_, SoundSource.HOSTILE, 1.5F, 0.7F);
            if (shieldHealth <= 0.0F) {
                breakShield(level);
                // only player-broken shields count toward the advancement
                if (attacker != null) {
                    // merge counts breaks per player across all three shields.
                    int broken = shieldsBrokenBy.merge(attacker.m_20148_(), 1, Integer::sum);
                    if (broken >= 3) {
                        ModAdvancements.award(attacker, "shattered_ward", "done");
                    }
                }
            }
        }
    }

    /** Records players who hit with melee or arrows rather than spells. */
    private void noteAttacker(DamageSource source) {
        // Only hits whose causing entity is a server player are tracked.
        if (source.m_7639_() instanceof ServerPlayer player) {
            Entity direct = source.m_7640_();
            boolean spell = SpellDamageState.isArmed()
                    || SpellKillCredit.isSpellHit(source);
            // Physical means the player struck directly or through an arrow with no spell flag
            // set; other indirect hits are never recorded.
            if (!spell && (direct == player || direct instanceof AbstractArrow)) {
                physicalAttackers.add(player.m_20148_());
            }
        }
    }

    private void raiseShield() {
        // Refills the pool to 200 and shows a full shield bar.
        shieldsRaised++;
        shieldHealth = shieldMax();
        this.f_19804_.m_135381_(SHIELDED, true);
        shieldEvent.m_142711_(1.0F);
        shieldEvent.m_8321_(true);
        // raising a shield cancels spikes and flame
        if (attack == Attack.SPIKES || attack == Attack.FLAME) {
            // Spikes and flame are offered only while unshielded, so an active one is cut short;
            // blast and pillars continue.
            endAttack();
        }
        if (m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11711_, SoundSource.HOSTILE, 3.0F, 0.5F);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12376_, SoundSource.HOSTILE, 2.0F, 0.6F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50453_.m_49966_()),
                    m_20185_(), m_20186_() + m_20206_() / 2.0, m_20189_(), 60, 0.8, 1.0, 0.8, 0.1);
        }
    }

    private void breakShield(ServerLevel level) {
        // Zeroing the pool discards any negative remainder.
        shieldHealth = 0.0F;
        this.f_19804_.m_135381_(SHIELDED, false);
        shieldEvent.m_8321_(false);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12347_, SoundSource.HOSTILE, 3.0F, 0.6F);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12424_, SoundSource.HOSTILE, 2.0F, 0.5F);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50453_.m_49966_()),
                m_20185_(), m_20186_() + m_20206_() / 2.0, m_20189_(), 120, 1.0, 1.2, 1.0, 0.2);
        // Only queues the blocks; the explosions themselves happen over the following ticks in
        // tickBoneDetonations.
        queueBoneDetonations(level);
    }

    /**
     * Queues every bone block in a cylinder around home for detonation,
     * nearest to the boss first.
     */
    private void queueBoneDetonations(ServerLevel level) {
        // Uses the boss's own position if home is still unset.
        BlockPos centre = this.home != null ? this.home : m_20183_();
        int r = 14;
        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Keeps a circle of radius 14 in x and z; the height range is uneven, from 6 below
                // to 22 above the centre.
                if (dx * dx + dz * dz > r * r) {
                    continue;
                }
                for (int dy = -6; dy <= 22; dy++) {
                    pos.m_122178_(centre.m_123341_() + dx, centre.m_123342_() + dy,
                            centre.m_123343_() + dz);
                    if (level.m_8055_(pos).m_60713_(Blocks.f_50453_)) {
                        found.add(pos.m_7949_());
                    }
                }
            }
        }
        BlockPos me = m_20183_();
        // Sorted by distance to the boss at the moment of breaking, so the explosions ripple
        // outward from it.
        found.sort(Comparator.comparingDouble(b -> b.m_123331_(me)));
        boneDetonations.addAll(found);
    }

    /** Drains the queue a few blocks per tick, so the detonations spread in waves. */
    private void tickBoneDetonations(ServerLevel level) {
        if (boneDetonations.isEmpty()) {
            return;
        }
        // Shared by all of this tick's detonations, so an entity caught by several blasts in one
        // wave is damaged once; each tick starts a new set.
        Set<LivingEntity> hit = new HashSet<>();
        ParticleBatch batch = new ParticleBatch(level);
        Vec3 sound = null;
        // Example: 30 queued blocks explode as 12, 12 and then 6 over three ticks.
        for (int i = 0; i < DETONATIONS_PER_TICK && !boneDetonations.isEmpty(); i++) {
            BlockPos bp = boneDetonations.poll();
            // Blocks mined or replaced since queuing are skipped, but they still use up a slot of
            // this tick's budget.
            if (!level.m_8055_(bp).m_60713_(Blocks.f_50453_)) {
                continue;   // no longer a bone block
            }
            Vec3 block = Vec3.m_82512_(bp);
            level.m_7731_(bp, Blocks.f_50016_.m_49966_(), 3);
            batch.add(ParticleTypes.f_123813_, block.f_82479_, block.f_82480_, block.f_82481_, 1, 0.3, 0.3, 0.3, 0.0);
            batch.add(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50453_.m_49966_()),
                    block.f_82479_, block.f_82480_, block.f_82481_, 12, 0.4, 0.4, 0.4, 0.2);
            // The sound plays once per tick, at the first block exploded, not at each block.
            if (sound == null) {
                sound = block;
            }
            // The box is widened by 3, then the squared-distance test against 9 trims it to a
            // 3-block sphere around the block centre.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(bp).m_82400_(3.0),
                    e -> e != this && e.m_6084_() && e.m_20238_(block) <= 9.0)) {
                if (hit.add(e)) {
                    e.m_6469_(m_269291_().m_269036_(this, this), BLAST_DAMAGE);
                }
            }
            for (int k = 0; k < DETONATION_SHRAPNEL; k++) {
                BoneShrapnelEntity shard = new BoneShrapnelEntity(level, this);
                shard.m_6034_(block.f_82479_, block.f_82480_, block.f_82481_);
                // Each shard flies in a random horizontal direction at speed 0.6 to 1.0, with an
                // upward component of 0.1 to 0.6.
                double yaw = m_217043_().m_188500_() * Math.PI * 2.0;
                double up = 0.1 + m_217043_().m_188500_() * 0.5;
                double speed = 0.6 + m_217043_().m_188500_() * 0.4;
                shard.m_20334_(Math.cos(yaw) * speed, up, Math.sin(yaw) * speed);
                level.m_7967_(shard);
            }
        }
        batch.send();
        if (sound != null) {
            level.m_6263_(null, sound.f_82479_, sound.f_82480_, sound.f_82481_,
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, 1.1F);
            level.m_6263_(null, sound.f_82479_, sound.f_82480_, sound.f_82481_,
                    SoundEvents.f_12381_, SoundSource.HOSTILE, 1.5F, 0.5F);
        }
    }

    /** The last stand begins once all three shields have broken. */
    private boolean finalPhase() {
        // True only once the third shield has been raised and broken; until then FLAME is never
        // offered.
        return shieldsRaised >= 3 && !isShielded();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // A killer who never hit physically earns the award; physicalAttackers is read before the
        // superclass call runs.
        if (this.f_20888_ instanceof ServerPlayer killer
                && !physicalAttackers.contains(killer.m_20148_())) {
            ModAdvancements.award(killer, "i_alone_am_the_honored_one", "done");
        }
        super.m_6667_(source);
        if (m_9236_() instanceof ServerLevel level) {
            // Removes the fatigue effect from every player in the level through ModEffectStacking,
            // not only from those in range.
            for (ServerPlayer player : level.m_6907_()) {
                ModEffectStacking.clearEffect(player, MobEffects.f_19599_);
            }
        }
    }

    // --- AI ---------------------------------------------------------------

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Covers bosses that skipped m_6518_ and had no saved home, so home is non-null for
        // findTarget and steer below.
        if (this.home == null) {
            this.home = m_20183_().m_7495_();
        }
        bossEvent.m_142711_(m_21223_() / m_21233_());
        if (isShielded()) {
            // Clamped to the 0 to 1 range the bar expects.
            shieldEvent.m_142711_(Mth.m_14036_(shieldHealth / shieldMax(), 0.0F, 1.0F));
        }

        // Adding m_19879_() to f_19797_ shifts, per boss, which tick of the 1200-tick cycle fires.
        if ((this.f_19797_ + this.m_19879_()) % FATIGUE_PERIOD == 0) {
            curseNearbyPlayers(level);
        }

        // The target is recomputed every tick and may be null; steering, pillars and detonations
        // still run in that case.
        LivingEntity target = findTarget(level);
        this.m_6710_(target);
        steer(target);
        tickPillars(level);
        tickBoneDetonations(level);

        // The cooldown only counts down while idle with a target, so it pauses while no one is in
        // range.
        if (attack != Attack.NONE) {
            tickAttack(level, target);
        } else if (target != null && --attackCooldown <= 0) {
            startAttack(level, target);
        }
    }

    private void curseNearbyPlayers(ServerLevel level) {
        // Range is measured from the boss, not from home, comparing squared distance against 50
        // squared, alongside the f_8941_ check.
        for (ServerPlayer player : level.m_8795_(
                p -> p.m_20280_(this) < FATIGUE_RANGE * FATIGUE_RANGE && p.f_8941_.m_9294_())) {
            MobEffectInstance current = player.m_21124_(MobEffects.f_19599_);
            // The grant and its sound are skipped when the player already has the effect at
            // amplifier 2 or above and the m_267633_ check with 1199 is false.
            if (current == null || current.m_19564_() < FATIGUE_AMPLIFIER || current.m_267633_(FATIGUE_PERIOD - 1)) {
                ModEffectStacking.grant(player, "spirit_guard_fatigue",
                        new MobEffectInstance(MobEffects.f_19599_, FATIGUE_DURATION, FATIGUE_AMPLIFIER));
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11880_, SoundSource.HOSTILE, 1.0F, 0.6F);
            }
        }
    }

    /**
     * The last attacker while it is still valid; otherwise the nearest
     * non-creative, non-spectator player to home within range.
     */
    @Nullable
    private LivingEntity findTarget(ServerLevel level) {
        // A recent attacker keeps priority while it is alive, in the same level, and not a
        // creative or spectator player; attackers that are not players also qualify.
        LivingEntity attacker = this.m_21188_();
        if (attacker != null && attacker != this && attacker.m_6084_()
                && attacker.m_9236_() == level
                && (!(attacker instanceof Player p) || !p.m_7500_() && !p.m_5833_())) {
            return attacker;
        }
        Vec3 centre = Vec3.m_82512_(home);
        Player best = null;
        // Starting bestDist at 40 squared limits the search to TARGET_RANGE around home, not
        // around the boss.
        double bestDist = TARGET_RANGE * TARGET_RANGE;
        for (Player player : level.m_6907_()) {
            if (player.m_6084_() && !player.m_7500_() && !player.m_5833_()) {
                double d = player.m_20238_(centre);
                if (d < bestDist) {
                    bestDist = d;
                    best = player;
                }
            }
        }
        return best;
    }

    private void steer(@Nullable LivingEntity target) {
        Vec3 desired;
        if (target != null) {
            // Hover point is 2.5 blocks along the target's horizontal look and 1.5 above its eyes,
            // less half the boss height. A look straight up or down has no horizontal part, so the
            // ahead offset is dropped.
            Vec3 look = target.m_20154_();
            Vec3 ahead = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            ahead = ahead.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : ahead.m_82541_().m_82490_(HOVER_AHEAD);
            desired = new Vec3(target.m_20185_() + ahead.f_82479_,
                    target.m_20188_() + HOVER_ABOVE - m_20206_() / 2.0,
                    target.m_20189_() + ahead.f_82481_);
        } else {
            // With no target the boss drifts back to 6 blocks above home.
            desired = Vec3.m_82539_(home).m_82520_(0.0, 6.0, 0.0);
        }

        // tether to the battlefield
        Vec3 centre = Vec3.m_82539_(home);
        Vec3 flat = new Vec3(desired.f_82479_ - centre.f_82479_, 0.0, desired.f_82481_ - centre.f_82481_);
        // Example: a desired point 20 blocks east of home is pulled in to 12 east.
        if (flat.m_82553_() > ARENA_RADIUS) {
            flat = flat.m_82541_().m_82490_(ARENA_RADIUS);
        }
        double y = Mth.m_14008_(desired.f_82480_, home.m_123342_() + 1.0, home.m_123342_() + 16.0);
        desired = new Vec3(centre.f_82479_ + flat.f_82479_, y, centre.f_82481_ + flat.f_82481_);

        Vec3 toward = desired.m_82546_(m_20182_());
        double dist = toward.m_82553_();
        // Speed is the smaller of 0.3 and a quarter of the distance, so the boss slows inside 1.2
        // blocks; at 0.8 away it moves 0.2. Within 0.1 it stops pushing.
        Vec3 wanted = dist < 0.1 ? Vec3.f_82478_ : toward.m_82490_(Math.min(MOVE_SPEED, dist * 0.25) / dist);
        // The new velocity keeps 60% of the old and adds 40% of the wanted one, which smooths
        // turns.
        m_20256_(m_20184_().m_82490_(0.6).m_82549_(wanted.m_82490_(0.4)));

        if (target != null) {
            double dx = target.m_20185_() - m_20185_();
            double dz = target.m_20189_() - m_20189_();
            // Faces the target horizontally; the same yaw also goes to f_20883_ and f_20885_ so
            // they turn together.
            float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F;
            m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
    }

    /**
     * Middle of the boss's height, used as the origin for beams, spikes and flame.
     */
    private Vec3 eye() {
        return new Vec3(m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_());
    }

    private int attackInterval() {
        // The index is clamped to the last entry, so it never reads past the 40-tick value.
        return ATTACK_INTERVAL[Math.min(shieldsRaised, ATTACK_INTERVAL.length - 1)];
    }

    // --- attacks ----------------------------------------------------------

    private void startAttack(ServerLevel level, LivingEntity target) {
        List<Attack> options = new ArrayList<>();
        // BLAST is offered only when a bone block lies in the search box around the target.
        if (findBoneBlock(level, target) != null) {
            options.add(Attack.BLAST);
        }
        // pillars are always available
        options.add(Attack.PILLARS);
        if (!isShielded()) {
            options.add(Attack.SPIKES);
            if (finalPhase()) {
                options.add(Attack.FLAME);
            }
        }
        // no two of the same move in a row
        if (options.size() > 1) {
            // List.remove(Object) drops lastAttack if present. With a single option it is kept, so
            // a shielded boss with no bone nearby repeats PILLARS. Example: unshielded, not in the
            // final phase, no bone, last PILLARS leaves only SPIKES.
            options.remove(lastAttack);
        }
        // Random pick among the remaining options.
        attack = options.get(m_217043_().m_188503_(options.size()));
        lastAttack = attack;
        attackTicks = 0;
        switch (attack) {
            case BLAST -> {
                // Searched again to record the exact block the beam aims at.
                blastTarget = findBoneBlock(level, target);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_12404_, SoundSource.HOSTILE, 3.0F, 0.6F);
            }
            case PILLARS -> summonPillars(level, target);
            case FLAME -> {
                // The first aim points straight at the target's eyes; tickFlame then eases it
                // toward the target.
                flameAim = target.m_146892_().m_82546_(eye()).m_82541_();
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_11705_, SoundSource.HOSTILE, 3.0F, 0.5F);
            }
            default -> {
            }
        }
    }

    private void endAttack() {
        attack = Attack.NONE;
        // Every end of an attack, including a cancel by a new shield, restarts the cooldown from
        // the table for the current shield count.
        attackCooldown = attackInterval();
        blastTarget = null;
        flameAim = null;
    }

    private void tickAttack(ServerLevel level, @Nullable LivingEntity target) {
        attackTicks++;
        switch (attack) {
            case BLAST -> tickBlast(level);
            case PILLARS -> {
                if (attackTicks >= PILLAR_TELEGRAPH) {
                    endAttack();   // pillars keep rising on their own
                }
            }
            case FLAME -> tickFlame(level, target);
            case SPIKES -> tickSpikes(level, target);
            // NONE or any other value just resets the state.
            default -> endAttack();
        }
    }

    /** Nearest bone block to the target within a small box. */
    @Nullable
    private BlockPos findBoneBlock(ServerLevel level, LivingEntity target) {
        // Scans a 21 by 13 by 21 box around the target's block; on a tie the first block found is
        // kept.
        BlockPos origin = target.m_20183_();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -BONE_SEARCH; dx <= BONE_SEARCH; dx++) {
            for (int dy = -6; dy <= 6; dy++) {
                for (int dz = -BONE_SEARCH; dz <= BONE_SEARCH; dz++) {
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

    private void tickBlast(ServerLevel level) {
        // The attack ends with no effect if the block is gone, for example after a shield-break
        // detonation.
        if (blastTarget == null || !level.m_8055_(blastTarget).m_60713_(Blocks.f_50453_)) {
            endAttack();
            return;
        }
        Vec3 block = Vec3.m_82512_(blastTarget);
        if (attackTicks < BLAST_TELEGRAPH) {
            // The beam is redrawn every other tick during the 25-tick telegraph.
            if (attackTicks % 2 == 0) {
                zigzagBeam(level, eye(), block);
            }
            return;
        }
        // At tick 25 the block is removed, living entities within 3 blocks take 6 damage each, and
        // 12 shards scatter.
        level.m_7731_(blastTarget, Blocks.f_50016_.m_49966_(), 3);
        level.m_8767_(ParticleTypes.f_123813_, block.f_82479_, block.f_82480_, block.f_82481_, 3, 0.5, 0.5, 0.5, 0.0);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50453_.m_49966_()),
                block.f_82479_, block.f_82480_, block.f_82481_, 40, 0.4, 0.4, 0.4, 0.2);
        level.m_6263_(null, block.f_82479_, block.f_82480_, block.f_82481_,
                SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, 1.1F);
        level.m_6263_(null, block.f_82479_, block.f_82480_, block.f_82481_,
                SoundEvents.f_12381_, SoundSource.HOSTILE, 2.0F, 0.5F);
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(blastTarget).m_82400_(BLAST_RADIUS),
                e -> e != this && e.m_6084_() && e.m_20238_(block) <= BLAST_RADIUS * BLAST_RADIUS)) {
            e.m_6469_(m_269291_().m_269036_(this, this), BLAST_DAMAGE);
        }
        for (int i = 0; i < SHRAPNEL_COUNT; i++) {
            BoneShrapnelEntity shard = new BoneShrapnelEntity(level, this);
            shard.m_6034_(block.f_82479_, block.f_82480_, block.f_82481_);
            double yaw = m_217043_().m_188500_() * Math.PI * 2.0;
            double up = 0.1 + m_217043_().m_188500_() * 0.5;
            double speed = 0.6 + m_217043_().m_188500_() * 0.4;
            shard.m_20334_(Math.cos(yaw) * speed, up, Math.sin(yaw) * speed);
            level.m_7967_(shard);
        }
        endAttack();
    }

    /** Zigzag line of soul dust from one point to another. */
    private void zigzagBeam(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 line = to.m_82546_(from);
        double length = line.m_82553_();
        // Points closer than 0.1 draw nothing, which avoids dividing by a near-zero length.
        if (length < 0.1) {
            return;
        }
        Vec3 dir = line.m_82490_(1.0 / length);
        // A cross product with up gives a horizontal sideways axis; a vertical line has none, so x
        // is used instead.
        Vec3 side = dir.m_82537_(new Vec3(0.0, 1.0, 0.0));   // sideways, horizontal-ish
        if (side.m_82556_() < 1.0E-4) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.m_82541_();
        ParticleBatch batch = new ParticleBatch(level);
        // Four points per block; a 5-block beam, for example, uses 21 points.
        int steps = (int) (length * 4.0);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            // The sign flips every two points, and the sine envelope makes the offset zero at both
            // ends and 0.35 at the middle.
            double zig = ((i / 2) % 2 == 0 ? 1 : -1) * 0.35 * Math.sin(t * Math.PI);
            Vec3 p = from.m_82549_(line.m_82490_(t)).m_82549_(side.m_82490_(zig));
            batch.add(SOUL_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        batch.add(ParticleTypes.f_123746_, to.f_82479_, to.f_82480_ + 0.5, to.f_82481_, 2, 0.3, 0.2, 0.3, 0.01);
        batch.send();   // all particles in one batch
    }

    private void summonPillars(ServerLevel level, LivingEntity target) {
        // One pillar rises right under the target with the base delay, then two at random angles
        // 2.5 to 5 blocks out, rising 4 and 8 ticks later.
        addPillar(level, target.m_20185_(), target.m_20186_(), target.m_20189_(), 0);
        for (int i = 0; i < 2; i++) {
            double a = m_217043_().m_188500_() * Math.PI * 2.0;
            double r = 2.5 + m_217043_().m_188500_() * 2.5;
            addPillar(level, target.m_20185_() + Math.cos(a) * r, target.m_20186_(),
                    target.m_20189_() + Math.sin(a) * r, 4 + i * 4);
        }
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11708_, SoundSource.HOSTILE, 2.0F, 0.5F);
    }

    /**
     * Adds a pillar on the ground below the given point: particles rise from
     * the floor first, then bone blocks are placed block by block. Anything
     * standing in a new block is lifted onto it and hurt once.
     */
    private void addPillar(ServerLevel level, double x, double y, double z, int extraDelay) {
        // Walks down at most 12 blocks, never past the level minimum, while the block below fails
        // the ground test, so a pillar lands on the floor under a jumping target.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        for (int i = 0; i < 12 && pos.m_123342_() > level.m_141937_()
                && level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_(); i++) {
            pos.m_122184_(0, -1, 0);
        }
        if (level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()) {
            return;   // no ground under the column (target airborne/over an edge)
        }
        // Total delay is the 20-tick telegraph plus the stagger.
        pillars.add(new Pillar(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), PILLAR_TELEGRAPH + extraDelay));
    }

    private void tickPillars(ServerLevel level) {
        if (pillars.isEmpty()) {
            return;
        }
        ParticleBatch batch = new ParticleBatch(level);
        // removeIf lets each pillar drop itself once it is blocked or finished; the rest stay for
        // the next tick.
        pillars.removeIf(pillar -> {
            if (pillar.delay > 0) {
                pillar.delay--;
                batch.add(ParticleTypes.f_123745_,
                        pillar.x + 0.5, pillar.baseY + 0.1, pillar.z + 0.5, 2, 0.3, 0.05, 0.3, 0.01);
                return false;
            }
            // Post-decrement with Java's signed remainder: delay 0 builds and becomes -1; -1 % 2
            // is -1, so that tick waits; -2 builds. This gives one block every 2 ticks.
            if (pillar.delay-- % PILLAR_RISE_TICKS != 0) {
                return false;
            }
            BlockPos pos = new BlockPos(pillar.x, pillar.baseY + pillar.built, pillar.z);
            BlockState there = level.m_8055_(pos);
            // Air and blocks passing m_247087_ are overwritten; anything else stops the pillar.
            if (!there.m_60795_() && !there.m_247087_()) {
                return true;   // blocked by something solid: the pillar stops here
            }
            level.m_7731_(pos, Blocks.f_50453_.m_49966_(), 3);
            level.m_5594_(null, pos, SoundEvents.f_11711_, SoundSource.HOSTILE, 1.2F, 0.6F);
            batch.add(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50453_.m_49966_()),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 8, 0.3, 0.1, 0.3, 0.1);
            // lift whatever stands in the new block onto its top
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(pos).m_82377_(0.1, 0.0, 0.1),
                    e -> e != this && e.m_6084_())) {
                // Each entity in the new block is moved onto its top; players go through m_6021_
                // and other entities through m_6027_.
                double top = pos.m_123342_() + 1.0;
                if (e instanceof ServerPlayer player) {
                    player.m_6021_(e.m_20185_(), top, e.m_20189_());
                } else {
                    e.m_6027_(e.m_20185_(), top, e.m_20189_());
                }
                // Damage lands once per entity per pillar, even though later blocks may lift the
                // same entity again.
                if (pillar.hit.add(e.m_20148_())) {
                    e.m_6469_(m_269291_().m_269333_(this), PILLAR_DAMAGE);
                }
            }
            pillar.built++;
            return pillar.built >= PILLAR_HEIGHT;   // fully risen: done
        });
        batch.send();
    }

    /** Fires bone spikes at the target at a fixed interval. */
    private void tickSpikes(ServerLevel level, @Nullable LivingEntity target) {
        // A lost target ends the spikes at once, even mid-volley.
        if (target == null) {
            endAttack();
            return;
        }
        // attackTicks is already 1 on the first call, so the first spike fires on the first tick.
        if ((attackTicks - 1) % SPIKE_GAP == 0) {
            BoneSpikeEntity spike = new BoneSpikeEntity(level, this);
            Vec3 from = eye();
            spike.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
            // Aims at a point 0.4 below the target's eyes.
            Vec3 dir = target.m_146892_().m_82492_(0.0, 0.4, 0.0).m_82546_(from).m_82541_();
            spike.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, (float) SPIKE_SPEED, 1.0F);
            level.m_7967_(spike);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12382_, SoundSource.HOSTILE, 2.0F, 0.6F);
        }
        if (attackTicks >= SPIKE_GAP * SPIKE_SHOTS) {
            endAttack();
        }
    }

    private void tickFlame(ServerLevel level, @Nullable LivingEntity target) {
        if (target != null && flameAim != null) {
            // Each tick the aim blends 85% of the old direction with 15% toward the target, so it
            // lags a moving target; it is renormalised to stay a unit vector.
            Vec3 want = target.m_146892_().m_82492_(0.0, 0.3, 0.0).m_82546_(eye()).m_82541_();
            flameAim = flameAim.m_82490_(0.85).m_82549_(want.m_82490_(0.15)).m_82541_();
        }
        if (flameAim == null) {
            endAttack();
            return;
        }
        // Emission starts half the boss's width out along the aim.
        Vec3 from = eye().m_82549_(flameAim.m_82490_(m_20205_() * 0.5));
        ParticleBatch batch = new ParticleBatch(level);
        for (int i = 0; i < 12; i++) {
            // Twelve particles at random distances up to 10, with a spread that grows to 2 at full
            // range.
            double d = m_217043_().m_188500_() * FLAME_RANGE;
            double spread = d * 0.2;
            batch.add(ParticleTypes.f_123745_,
                    from.f_82479_ + flameAim.f_82479_ * d + (m_217043_().m_188500_() - 0.5) * spread,
                    from.f_82480_ + flameAim.f_82480_ * d + (m_217043_().m_188500_() - 0.5) * spread,
                    from.f_82481_ + flameAim.f_82481_ * d + (m_217043_().m_188500_() - 0.5) * spread,
                    1, 0.0, 0.0, 0.0, 0.02);
        }
        batch.send();
        if (attackTicks % 4 == 0) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0F, 0.5F);
        }
        if (attackTicks % 10 == 0) {
            // Every 10 ticks, entities in the bounding box grown by 10 are tested for range, cone
            // and a clear line.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(FLAME_RANGE),
                    e -> e != this && e.m_6084_())) {
                Vec3 to = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0).m_82546_(from);
                double dist = to.m_82553_();
                // Example: a target 30 degrees off the aim gives a dot of about 0.87, which is
                // below 0.9, so it is skipped.
                if (dist > FLAME_RANGE || dist < 0.001 || to.m_82490_(1.0 / dist).m_82526_(flameAim) < FLAME_CONE_COS) {
                    continue;
                }
                // Any block collider between the flame origin and the target's middle stops the
                // damage; fluids are ignored.
                if (level.m_45547_(new ClipContext(from, from.m_82549_(to),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() != HitResult.Type.MISS) {
                    continue;
                }
                // Fire is set only if the damage actually landed.
                if (e.m_6469_(m_269291_().m_269333_(this), FLAME_DAMAGE)) {
                    e.m_20254_(4);
                }
            }
        }
        // The tick at 60 still runs its damage pulse before the attack ends.
        if (attackTicks >= FLAME_TICKS) {
            endAttack();
        }
    }
}
