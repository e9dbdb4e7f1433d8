/*
 * Declares the state and tuning for a boss mob built on the pathfinding mob base. It has enum sets
 * for its teleport phases, its running attack, the move kinds it remembers and a four-step
 * vanishing sequence, along with tick-based timing and distance constants. Synced data keys carry
 * the animation, beam width, spitting, copying and platform position to clients, and per-instance
 * fields hold cooldowns, targets and fight bookkeeping. The constructor starts the mob at full
 * health, rules hazard path types out of pathfinding and installs a look control that reads the
 * current attack. Small helpers smooth incoming damage once per tick, create the learning helper
 * lazily and expose synced or local flags.
 */
package com.allenia.goldswands.entity;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Most int fields and constants here count game ticks at 20 per second, as the note on
 * TELEPORT_OUT_TICKS shows: 32 ticks is 1.6 seconds.
 */
public class DracosisBossEntity extends PathfinderMob
        implements IDracosisSoulBound, IGoldsWandsBoss {

    /**
     * Held in teleportPhase, which starts at NONE, so a new entity begins outside any teleport.
     */
    private enum TeleportPhase { NONE, OUT, IN }

    /**
     * Names the attack now running, held in attack. NONE means idle, and the look control in the
     * constructor depends on that exact value.
     */
    private enum Attack {
        NONE, BARRAGE, WHIP, JUMP, SLAM, BLAST, PORTAL, ABSORB, SPIT, BEAM_CHARGE, BEAM_FIRE,
        DET_CHARGE, DETONATE, CHARGE, LIFE_STEAL, ENERGY, MELEE, COPY, AMBUSH, RISE
    }

    /**
     * Coarser than Attack: one BEAM or DETONATION entry stands for both the charge and the fire
     * attacks of that kind. The recentMoves deque stores values of this type.
     */
    private enum Move {
        BARRAGE, WHIP, JUMP, SLAM, BLAST, BEAM, DETONATION, PORTAL, CHARGE, LIFE_STEAL, ENERGY,
        MELEE, AMBUSH, RISE, COPY
    }

    /**
     * Held in levelField, which starts at NONE.
     */
    private enum LevelField { NONE, VANISHING, HIDDEN, RETURNING }

    public static final String MODEL = "dracosis_boss";

    public static final float MAX_HEALTH = 10_370f;

    public static final String DORMANT_ANIMATION = "Dormant";

    public static final String WALK_ANIMATION = "Walk";

    public static final String PEACEFUL_ANIMATION = "Cute Lil Face UWU";

    /* ---- Synced state ---------------------------------------------------- */
    private static final EntityDataAccessor<Integer> ANIMATION =
            SynchedEntityData.m_135353_(DracosisBossEntity.class,
                    EntityDataSerializers.f_135028_);

    /**
     * Registered on this class with the same Integer serializer as ANIMATION and BEAM_WIDTH, so
     * each key gets its own slot in the entity's synced data.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_SEQ =
            SynchedEntityData.m_135353_(DracosisBossEntity.class,
                    EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> BEAM_WIDTH =
            SynchedEntityData.m_135353_(DracosisBossEntity.class,
                    EntityDataSerializers.f_135028_);

    /**
     * Static and not final, so every boss instance shares this one list and the chain-length list
     * below it.
     */
    private static List<String> animationNames;
    private static List<Float> animationChainLengths;

    private final List<BlockPos> lineupButtons = new ArrayList<>();
    private int beforePeaceful = -1;

    /* ---- Client-side animation clock ------------------------------------ */
    private int animationStartTick;

    public static final String TELEPORT_OUT_ANIMATION = "Teleport Out";
    public static final String TELEPORT_IN_ANIMATION = "Teleport In";
    /**
     * The two clip lengths differ: 32 ticks out and 44 ticks in, which is 2.2 seconds.
     */
    private static final int TELEPORT_OUT_TICKS = 32;  // 1.6s
    private static final int TELEPORT_IN_TICKS = 44;   // 2.2s
    /**
     * Tick 22 falls inside the 32-tick out clip, leaving 10 ticks, and tick 18 falls inside the
     * 44-tick in clip.
     */
    private static final int SUBMERGED_FROM_OUT_TICK = 22;
    private static final int SUBMERGED_UNTIL_IN_TICK = 18;
    /**
     * 1200 ticks is one minute.
     */
    private static final int BORED_AFTER_TICKS = 1200;
    private static final double BORED_SEARCH_RADIUS = 48.0;
    private static final double TARGET_RANGE = 2048.0;
    private static final double CLOSE_ENOUGH = 3.0;
    /**
     * KEEP_MIN 12 and KEEP_MAX 20 form a distance band. KITE_TRIGGER at 8 lies below the band and
     * KITE_TO at 16 lies inside it.
     */
    private static final double KEEP_MIN = 12.0;
    private static final double KEEP_MAX = 20.0;
    private static final double KITE_TRIGGER = 8.0;
    private static final double KITE_TO = 16.0;
    private static final double RANGED_CLOSE_IN_TELEPORT = 10.0;
    private static final int KITE_REST_TICKS = 60;
    private int kiteCooldown;
    private double walkSpeedEma = 0.15;
    private static final double MIN_TELEPORT_MOVE = 4.0;
    private static final int TELEPORT_CHASE_COOLDOWN = 0;

    private TeleportPhase teleportPhase = TeleportPhase.NONE;
    private boolean departing;
    private static final double DEPART_DISTANCE = 24.0;
    private int teleportTick;
    private Vec3 teleportTarget;
    /** Ticks until the next chase-assist blink is allowed. */
    private int teleportChaseCooldown;
    /**
     * A tick counter and a flag; both start at zero or false for a new entity.
     */
    private int dormantTicks;
    private boolean bored;

    /* ---- Countdown-call + bored-idle -------------------------------------- */
    public static final String CALL_ANIMATION = "Call of the Fallen";
    /**
     * The summon tick, 60, lands inside the 100-tick call clip. The 6000-tick call cooldown is
     * five minutes.
     */
    private static final int CALL_TICKS = 100;
    private static final int CALL_SUMMON_TICK = 60;
    private static final int CALL_COOLDOWN = 6000;
    /**
     * Both are fractions, and the low mark of 0.40 sits below the 0.75 mark.
     */
    private static final float LOW_HP = 0.40f;
    private static final float WANTS_HEAL_HP = 0.75f;
    private static final double CROWDED = 8.0;
    private static final int RECALL_BELOW_ALLIES = 3;
    private static final int DRACOSIAN_MOBS_PER_CALL = 6;
    private static final int CLONES_PER_CALL = 8;

    public static final String MEDITATION_ANIMATION = "Meditation";
    private static final int MEDITATION_BASE_LEVEL = 5;
    /**
     * One third of a health point per tick is 20/3, about 6.67 points per second at 20 ticks per
     * second.
     */
    private static final float MEDITATION_BASE_HEAL_PER_TICK = 1f / 3f;
    /**
     * 20 * 60 is 1200 ticks, one minute.
     */
    private static final int MEDITATION_DOUBLE_TICKS = 20 * 60;
    private int meditationDoublings;
    private int meditationCleanTicks;
    private boolean meditationHealing;
    /** Smoothed rate of incoming damage. */
    private float incomingDamagePerTick;
    /**
     * Gathers damage within a single tick. tickMeditationDamage folds it into
     * incomingDamagePerTick and then zeroes it.
     */
    private float damageThisTick;
    private static final double SAFE_DISTANCE = 16.0;
    private static final double THREAT_DISTANCE = 6.0;
    private static final double DODGE_DISTANCE = 8.0;
    private static final double SECOND_SUN_HEARING = 64.0;
    private static final double RETREAT_DISTANCE = 18.0;
    private static final String MEDITATION_EFFECT_KEY = "dracosis_meditation";
    private int callTick = -1;
    private int callCooldown;
    private boolean meditating;
    /**
     * Allies are kept as UUIDs, not entity references, so an entry can outlive the entity it
     * names.
     */
    private final List<UUID> allies = new ArrayList<>();

    public static final String BARRAGE_ANIMATION = "Sword Barrage";
    public static final String WHIP_ANIMATION = "Sword Wave Attack";
    public static final String JUMP_ANIMATION = "Jump in Battle";
    /**
     * A key into the damage-type registry in the goldswands namespace. It names a data-driven
     * damage type and does not hold one, so it must be looked up in a level's registry before use.
     */
    public static final ResourceKey<DamageType> WHIP_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("goldswands", "dracosis_whip"));
    public static final ResourceKey<DamageType> SLAM_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("goldswands", "dracosis_slam"));
    public static final float DAMAGE_MULTIPLIER = 3.0f;
    private boolean detonatingNow;
    public static final float WHIP_DAMAGE_AMOUNT = 30.0f;
    public static final float JUMP_DAMAGE_AMOUNT = 15.0f;
    private static final int BARRAGE_TICKS = 72;
    private static final int WHIP_TICKS = 52;
    private static final int JUMP_TICKS = 64;
    private static final double BARRAGE_LAUNCH_START = 1.4;
    private static final double BARRAGE_LAUNCH_STEP = 0.6;
    private static final int BARRAGE_COOLDOWN = 120;
    /**
     * Two constants in one declaration; jump waits 300 ticks against whip's 200.
     */
    private static final int WHIP_COOLDOWN = 200, JUMP_COOLDOWN = 300;
    private static final int ATTACK_GAP = 30;
    private static final float BARRAGE_PREFERENCE = 0.65f;
    private static final double BARRAGE_RANGE = 24.0;
    /**
     * The whip may start at 7 blocks, 1.8 beyond its 5.2-block reach.
     */
    private static final double WHIP_REACH = 5.2;
    private static final double WHIP_START_RANGE = 7.0;
    private static final double JUMP_REACH = 4.8;
    private static final int JUMP_HIT_TICK = 22;
    private static final int BLOCK_CHARGE_TICKS = 400;
    public static final int WHIP_EXTRA_SHIELD_DAMAGE = 60;
    private static final double CHARGE_STEP = 0.25;
    private static final double CHARGE_DAMAGE_PER_BLOCK = 2.0;
    private static final int CHARGE_MAX_TICKS = 80;
    private static final int CHARGE_COOLDOWN = 160;
    private static final double LIFE_STEAL_RANGE = 8.0;
    /** Cosine of the life-steal cone's half angle (60 degrees). */
    private static final double LIFE_STEAL_COS = Math.cos(Math.toRadians(60.0));
    /**
     * The life-steal clip is 52 ticks long, and its hit lands at tick 30.
     */
    private static final float LIFE_STEAL_DAMAGE = 30.0f;
    private static final int LIFE_STEAL_HIT_TICK = 30;
    private static final int LIFE_STEAL_COOLDOWN = 240;
    private static final int ENERGY_COOLDOWN = 120;
    private static final int MELEE_TICKS = 120;
    private static final int MELEE_COOLDOWN = 300;
    private static final int LIFE_STEAL_TICKS = 52;
    private static final int ENERGY_FIRE_TICK = 12;
    private static final int ENERGY_TICKS = 24;
    /**
     * The chop at tick 11 falls inside each 24-tick strike loop.
     */
    private static final int STRIKE_LOOP_TICKS = 24;
    private static final int STRIKE_CHOP_TICK = 11;
    public static final String CHARGE_ANIMATION = "Charge";
    public static final String LIFE_STEAL_ANIMATION = "Life Steal";
    public static final String ENERGY_ANIMATION = "Destruction Energy";
    public static final String STRIKE_ANIMATION = "Sword Strike";
    private static final float MELEE_DAMAGE = 15.0f;
    private int chargeCooldown;
    private int lifeStealCooldown;
    private int energyCooldown;
    private int meleeCooldown;
    private Vec3 chargeDest = null;
    private Vec3 chargeLast = null;
    private double chargeTravelled;
    private int chargeStuck;
    /**
     * A direct entity reference, unlike the UUID-keyed fields elsewhere in this class.
     */
    private DracosisEnergyProjectile liveEnergy;
    public static final String ATTACK_BLOCK_ANIMATION = "Attack Block";
    private static final int PORTAL_TICKS = 50;
    private static final int PORTAL_FIRE_TICK = 14;
    /**
     * Boolean keys use a separate serializer from the Integer keys above. isSpitting and isCopying
     * read these.
     */
    private static final EntityDataAccessor<Boolean> SPITTING =
            SynchedEntityData.m_135353_(DracosisBossEntity.class,
                    EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> COPYING =
            SynchedEntityData.m_135353_(DracosisBossEntity.class,
                    EntityDataSerializers.f_135035_);
    /**
     * A double-ended queue of Move values, so entries can be added or removed at either end.
     */
    private final ArrayDeque<Move> recentMoves = new ArrayDeque<>();
    private static final float DECOY_MIN_HIT = 40.0f;
    private static final int DECOY_COOLDOWN = 600;
    private static final int DECOY_HIDDEN_TICKS = 20;
    private int decoyCooldown;
    /**
     * Starts at -1, apart from the zero that other counters start at.
     */
    private int decoyHiddenTicks = -1;
    @Nullable
    private UUID decoyVictim;
    @Nullable
    private UUID ambushTarget;
    private boolean ambushFollowUp;
    private static final int RISE_STRIKES = 3;
    private static final float RISE_DAMAGE = 12.0f;
    private static final double RISE_RADIUS = 1.8;
    private static final int RISE_COOLDOWN = 400;
    private int riseStrikesLeft;
    private int riseCooldown;
    @Nullable
    private UUID riseTarget;
    private static final int TRAP_TICKS = 60;
    private static final int TRAP_COOLDOWN = 300;
    private static final double TRAP_RADIUS = 1.3;
    @Nullable
    private Vec3 trapPos;
    private int trapTicks;
    private int trapCooldown;
    public static final String COPY_CASTER_NAME = "[Dracosis]";
    private static final double COPY_SIGHT = 48.0;
    private static final double COPY_RANGE = 32.0;
    private static final int COPY_COOLDOWN = 160;
    private int copyCooldown;
    @Nullable
    private String copyKey;
    /**
     * Tags are stored per string key. A second put with the same key replaces the earlier tag.
     */
    private final Map<String, CompoundTag> copyShadows = new HashMap<>();
    @Nullable
    private ServerPlayer copyCaster;
    private final Set<UUID> imitationSaidTo = new HashSet<>();
    private static final float BOSS_BATTLE_BONUS = 200.0f;
    private static final int SWAT_COOLDOWN = 80;
    /**
     * Float values per UUID. A missing key simply has no entry; it is not zero.
     */
    private final Map<UUID, Float> threat = new HashMap<>();
    @Nullable
    private UUID swatTarget;
    private int swatCooldown;
    private boolean beamAfterGuard;
    private boolean beamNext;
    private float beamChargeTaken;
    private boolean beamChargeMagicHit;
    /**
     * 0.03 is 3 percent.
     */
    private static final float BEAM_PUNISH_FRACTION = 0.03f;

    public static final String DEFEAT_ANIMATION = "Defeat";
    /**
     * Speaking at tick 30 and scattering at tick 230 are 200 ticks, or ten seconds, apart.
     */
    private static final int DEFEAT_SPEAK_TICK = 30;
    private static final int DEFEAT_SCATTER_TICK = 230;
    public static final String DEFEAT_LINE =
            "That's enough, "
            + "you truly are a champion of the ages. "
                    + "... But can you finish what you've started? Free the rest of me, "
                    + "and let's see if you can keep up next time.";
    /** -1 = standing. */
    private int defeatTick = -1;
    /**
     * defeatTick, documented above, is what isDefeated tests; this flag is separate from it.
     */
    private boolean defeatDone;
    @Nullable
    private DamageSource defeatSource;

    public static final String SLAM_ANIMATION = "Main Scene";
    private static final int SLAM_TICKS = 76;
    /**
     * The hit tick, 41, falls inside the 76-tick slam clip.
     */
    private static final int SLAM_HIT_TICK = 41;
    public static final float SLAM_DAMAGE_AMOUNT = 25f;
    private static final int SLAM_COOLDOWN = 240;
    /**
     * The trigger range of 3 is smaller than the 5.5 slam radius, so the area reaches past the
     * distance that starts the slam.
     */
    private static final double SLAM_TRIGGER_RANGE = 3.0;
    private static final double SLAM_RADIUS = 5.5;
    private static final double SLAM_KNOCKBACK = 3.0;
    private int slamCooldown;
    public static final ResourceKey<DamageType> MANA_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("goldswands", "dracosis_mana"));

    public static final String BLAST_ANIMATION = "Mana Blast";
    public static final String BEAM_CHARGE_ANIMATION = "Mana Beam Charge";
    public static final String BEAM_FIRE_ANIMATION = "Mana Beam Fire";
    public static final String DET_CHARGE_ANIMATION = "Detonation Charge";
    public static final String DET_ANIMATION = "Detonation";
    private static final int BLAST_TICKS = 18;
    private static final int BLAST_FIRE_TICK = 7;
    /**
     * At 2 per blast, a full pool of 25 covers 12 blasts with 1 left over. blastMana starts full.
     */
    private static final int BLAST_POOL = 25;
    private static final int BLAST_MANA_COST = 2;
    private static final int BLAST_REGEN_DELAY = 60;
    private int blastMana = BLAST_POOL;
    private int blastRegenDelay;
    /**
     * At 5.0 per tick, reaching DETONATION_MANA of 1000 takes 200 ticks, or ten seconds. At 0.46
     * per tick the same total would need about 2174 ticks.
     */
    private static final double CHARGE_PER_TICK = 0.46;
    public static final double DETONATION_CHARGE_PER_TICK = 5.0;
    private static final float BEAM_MAX_DAMAGE = 1000f;
    private static final double BEAM_MIN_RANGE = 5.0;
    private static final float BEAM_TRACK_DEGREES = 6.0f;
    private static final int BEAM_FIRE_TICKS = 32;
    public static final int DETONATION_MANA = 1000;
    public static final double DETONATION_RADIUS = 256.0;
    private static final float DETONATION_BREAK_FRACTION = 0.05f;
    private static final float BLAST_PROOF_RESISTANCE = 600.0f;
    private float detonationChargeDamage;
    private static final int DET_TICKS = 48;
    private static final int DET_FIRE_TICK = 10;
    /**
     * Typed long like nextDetonationAllowed and MAGIC_MEMORY_TICKS, so it adds to a long tick
     * count without widening.
     */
    private static final long DETONATION_REST = 1200L;
    private double chargedMana;
    private float beamDamage;
    private int hurtWhileCharging;
    private int noSightTicks;
    private boolean detonationClipWanted;
    private long nextDetonationAllowed;
    private static final int BLOCK_LOCKOUT = 200;
    private static final int SPIT_DELAY = 20; // 1s
    private static final long MAGIC_MEMORY_TICKS = 200L;
    private static final double LEARNED_GIVE_UP = 0.15;
    private int magicBlockTicks;
    private int blockLockout;
    private int rodBlockTicks;
    private static final int ROD_IMMUNITY_TICKS = 100;
    private Holder<DamageType> absorbedType;
    private float absorbedAmount;
    private int absorbedAt;
    /**
     * Maps each source UUID to a long tick value; a second put for the same UUID overwrites the
     * first.
     */
    private final Map<UUID, Long> lastMagicFrom = new HashMap<>();
    /**
     * The look control reads this field live on every call, so any change here changes head pitch
     * handling at once.
     */
    private Attack attack = Attack.NONE;
    private int attackTick;
    private LivingEntity attackTarget;
    private int barrageCooldown;
    private int whipCooldown;
    private int jumpCooldown;
    private int attackGap;
    private final Set<UUID> attackHits = new HashSet<>();
    private float whipYaw;
    private Vec3 dodgeStart;
    private Vec3 dodgeFwd;
    private Vec3 dodgeRight;
    private static final String BEATEN_KEY = "goldswands_dracosis_beaten";
    private static final String CURSED_WINS_KEY = "goldswands_dracosis_cursed_steel_wins";
    private static final String TOTAL_WINS_KEY = "goldswands_dracosis_wins";
    private static final double VICTORY_RADIUS = 128.0;
    private final Set<UUID> fighters = new HashSet<>();
    private boolean arrivalChecked;
    /** Created lazily by {@link #brain()}. */
    @Nullable
    private DracosisLearning brain;
    /**
     * A show flag plus three Float coordinates make up the platform position sent to clients; the
     * three coordinates use the Float serializer.
     */
    private static final EntityDataAccessor<Boolean> PLATFORM_SHOWN =
            SynchedEntityData.m_135353_(DracosisBossEntity.class,
                    EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> PLATFORM_X =
            SynchedEntityData.m_135353_(DracosisBossEntity.class,
                    EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> PLATFORM_Y =
            SynchedEntityData.m_135353_(DracosisBossEntity.class,
                    EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> PLATFORM_Z =
            SynchedEntityData.m_135353_(DracosisBossEntity.class,
                    EntityDataSerializers.f_135029_);
    public static final float PLATFORM_SCALE = 2.0f;
    private static final double PLATFORM_RADIUS = 2.75;
    @Nullable
    private Vec3 platform;
    private String previewClip;
    private int previewTick;
    /**
     * Built in a field initializer, which runs after the superclass constructor returns and before
     * the constructor body. That is why m_5446_() can already be called on this entity here. The
     * bar is purple and shows progress.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Starts at -1, a value no real elapsed time in seconds takes.
     */
    private float clientPrevSeconds = -1.0f;
    private final DracosisNiceTry niceTry = new DracosisNiceTry();
    private LevelField levelField = LevelField.NONE;
    @Nullable
    private UUID levelFieldTarget;
    private int levelFieldTick;
    private final Set<UUID> levelledAgainst = new HashSet<>();
    private static final float LEVEL_FIELD_HP = 0.5f;
    private static final double LEVEL_FIELD_HIDE_DISTANCE = 24.0;
    private static final int LEVEL_FIELD_HIDDEN_TICKS = 40;
    private static final int LEVEL_FIELD_MAX_BUFFS = 2;
    private static final int LEVEL_FIELD_STUN_TICKS = 20;
    private static final float LEVEL_FIELD_BREAK_DAMAGE = 4.0f;
    private int levelFieldStun;
    private static final int ALLIES_PER_CALL = 4;
    private long pressingUntil;
    private boolean pressingNow;
    @Nullable
    private UUID pressingFor;
    @Nullable
    private Vec3 riseAimStart;
    @Nullable
    private Vec3 riseAimFwd;
    /**
     * Set.of builds an immutable set. It throws at class initialisation if any key is null or
     * listed twice, so each entry must stay distinct.
     */
    private static final Set<ResourceKey<DamageType>> POSITIONAL_HAZARDS = Set.of(DamageTypes.f_268631_,
            DamageTypes.f_268546_, DamageTypes.f_268434_, DamageTypes.f_268612_, DamageTypes.f_268585_,
            DamageTypes.f_268469_, DamageTypes.f_268722_, DamageTypes.f_268444_, DamageTypes.f_268669_,
            DamageTypes.f_268513_, DamageTypes.f_268659_, DamageTypes.f_268526_, DamageTypes.f_268613_);
    private boolean caughtFall;
    private static final double SENSE_SPELL_RANGE = 48.0;
    private static final double SENSE_AIM_DOT = 0.85;
    @Nullable
    private Vec3 beamTargetLast;
    @Nullable
    private UUID detonationTargetId;
    private boolean detonationBrokenByMagic;
    @Nullable
    private String aimMove;
    private Vec3 aimStart;
    private Vec3 aimFwd;
    private Vec3 aimRight;
    private int aimImpactTick;
    private static final double EVADE_DISTANCE = 32.0;
    private static final float TACTIC_WORKED_HEAL = 0.05f;
    @Nullable
    private String healTactic;
    @Nullable
    private LivingEntity healTacticTarget;
    /**
     * Starts at -1, which no real health value takes.
     */
    private float healTacticStartHp = -1.0f;
    private boolean resumeMeditation;
    /**
     * ESCAPE_WORKS is 1/3, about 0.333, matching one success out of the 3.0 in ESCAPE_TRIES.
     */
    private static final double ESCAPE_TRIES = 3.0;
    private static final double ESCAPE_WORKS = 1.0 / 3.0;
    @Nullable
    private UUID nemesis;
    @Nullable
    private UUID crossDimTarget;
    private int crossDimCooldown;
    /**
     * Chunk tickets of this type are ordered by their Integer value and expire after 200 ticks,
     * ten seconds.
     */
    private static final TicketType<Integer> ARRIVAL_TICKET = TicketType.m_9465_("goldswands_dracosis_arrival",
            Integer::compareTo, 200);
    @Nullable
    private UUID sparringPartner;
    private int sparringMissingTicks;
    /**
     * Starts at -1, like defeatTick, rather than at a real tick.
     */
    private int counteredTick = -1;

    /** Folds this tick's damage into the smoothed rate, then resets it. */
    private void tickMeditationDamage() {
        // Keeps 95% of the old rate and adds 5% of this tick. From 0, a tick with 20 damage gives
        // 1.0, and the next quiet tick gives 0.95. Call it once per tick, since a second call
        // would decay the rate twice.
        incomingDamagePerTick = incomingDamagePerTick * 0.95f + damageThisTick * 0.05f;
        damageThisTick = 0.0f;
    }

    public boolean isDetonatingNow() {
        return detonatingNow;
    }

    public boolean isSpitting() {
        // Reads the synced value from the entity data, so the client sees what the server last
        // set.
        return this.f_19804_.m_135370_(SPITTING);
    }

    public boolean isCopying() {
        return this.f_19804_.m_135370_(COPYING);
    }

    public Vec3 portalCentre() {
        // Converts a fixed model-space offset into a world position, so the point moves and turns
        // with the body.
        return modelToWorld(-0.3, 1.3, -1.7);
    }

    public boolean isDefeated() {
        // Any tick count from 0 up counts as defeated; only the starting -1 means standing.
        return this.defeatTick >= 0;
    }

    public DracosisLearning brain() {
        // The first call creates the helper with this entity, and later calls return that same
        // instance.
        if (brain == null) {
            brain = new DracosisLearning(this);
        }
        return brain;
    }

    public DracosisBossEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Sets current health to the maximum the attributes give, so a freshly made boss starts
        // full.
        m_21153_(m_21233_());
        // Never path through hazards.
        for (BlockPathTypes hazard : new BlockPathTypes[]{BlockPathTypes.LAVA, BlockPathTypes.DAMAGE_FIRE,
                BlockPathTypes.DANGER_FIRE, BlockPathTypes.DAMAGE_OTHER, BlockPathTypes.DANGER_OTHER,
                BlockPathTypes.POWDER_SNOW, BlockPathTypes.DANGER_POWDER_SNOW}) {
            // Both the DAMAGE and the DANGER variants are listed, so cells next to fire or other
            // hazards are avoided as well as the hazard cells themselves.
            m_21441_(hazard, -1.0f);
        }
        // An anonymous subclass, so it can read the enclosing boss's attack field directly on
        // every look update.
        this.f_21365_ = new LookControl(this)
        {
            @Override
            protected boolean m_8106_() {
                // Only reset the head's pitch while no attack is running.
                return attack == Attack.NONE;
            }
        };
    }
}
