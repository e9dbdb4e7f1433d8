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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.allenia.goldswands.client.DracosisClientEffects;
import com.allenia.goldswands.domain.DracosisDomain;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import org.joml.Vector3f;
import com.mojang.authlib.GameProfile;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.DracosianSpells;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.CursedSteelArmorEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;
import com.allenia.goldswands.spells.MagmaKingEvents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.FallingBlockEntity;
import com.allenia.goldswands.items.SecondSunEvents;
import com.allenia.goldswands.spells.ManaBurst;
import com.allenia.goldswands.spells.SpellKillCredit;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraftforge.common.ToolActions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import com.allenia.goldswands.items.SecondSunBlast;
import com.allenia.goldswands.spells.CurrentSpellKey;
import net.minecraft.world.entity.projectile.Projectile;
import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.pathfinder.Path;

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

    /*
     * Runs a large boss mob on both sides of the game. Per-entity synced data carries the current clip
     * index, a sequence counter, the beam width, two action flags and the platform position. A lazily
     * loaded static table of clip names and chain lengths comes from the model's JSON resource. The
     * per-tick step m_8107_ first lets niceTry, the defeat sequence and the decoy trick claim the
     * tick, in that order. After that, the client passes the current clip and its time window to the
     * client effects. The server swaps the peaceful pose in and out, holds the platform, updates the
     * boss bar, counts down every cooldown, runs the attack and then the AI and helper ticks. Target
     * and movement goals all gate on canAct, and most of them also gate on sparring.
     */

    /**
     * Adds two attribute values, 0.25 and 2048.0, on top of the plain mob defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 2048.0);
    }


    /** Max health of 10370 plus whatever the given max health adds over the attribute's base. */
    public float maxHealthFor(float vanillaMaxHealth) {

        // With a base of 20 and a given max of 40, the bonus is 20 and the result is 10390. With
        // no attribute instance the result is 10370, and the floor of 1 holds even if the bonus is
        // hugely negative.
        AttributeInstance attr = m_21051_(Attributes.f_22276_);
        double bonus = attr == null ? 0.0 : vanillaMaxHealth - attr.m_22115_();
        return (float) Math.max(1.0, 10370 + bonus);
    }

    /**
     * Movement goals go to f_21345_ and target goals to f_21346_. Within each selector a lower
     * number has higher priority, so floating comes before closing in and wandering.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new CloseInGoal());
        this.f_21345_.m_25352_(5, new BoredWanderGoal());
        this.f_21346_.m_25352_(1, new RetaliateGoal());
        this.f_21346_.m_25352_(2, new HuntPlayersGoal());
        this.f_21346_.m_25352_(3, new HuntBossesGoal());
        this.f_21346_.m_25352_(4, new BoredHuntGoal());
    }

    /**
     * Reads the clip names and chain lengths from the bbmodel once.
     */
    public static synchronized List<String> animationNames() {
        // The method is synchronized and fills both static lists in one pass, so the lists are
        // built only once even when called from several threads.
        if (animationNames == null) {
            List<String> names = new ArrayList<>();
            List<Float> lengths = new ArrayList<>();
            List<String> nexts = new ArrayList<>();
            List<Boolean> loops = new ArrayList<>();
            // Classpath resource; the leading slash makes the path absolute rather than relative
            // to this class's package.
            String path = "/assets/goldswands/bbmodels/dracosis_boss.json";
            try (InputStream is = DracosisBossEntity.class.getResourceAsStream(path)) {
                // If the resource is missing, every list stays empty. The name list is then empty
                // and clipIndex returns -1 for every clip.
                if (is != null) {
                    JsonObject root = JsonParser.parseReader(
                            new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement element : root.getAsJsonArray("animations")) {
                        JsonObject obj = element.getAsJsonObject();
                        names.add(obj.get("name").getAsString());
                        lengths.add(obj.get("length").getAsFloat());
                        nexts.add(obj.has("next") ? obj.get("next").getAsString() : null);
                        // A clip counts as looping only when it has a "loop" field whose string
                        // value is exactly "loop".
                        loops.add(obj.has("loop") && "loop".equals(obj.get("loop").getAsString()));
                    }
                }
            } catch (IOException ignored) {
            }
            // Maps each name to its index; if two clips share a name, the later index wins.
            Map<String, Integer> index = new HashMap<>();
            for (int i = 0; i < names.size(); i++) {
                index.put(names.get(i), i);
            }
            List<Float> chains = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                float total = 0;
                int guard = 0;
                Integer n;
                // Walks the next-chain from clip i, adding each non-looping length, and stops at a
                // looping clip, a missing or unknown next name, or after 16 steps. For example, A
                // (1.0, next B) then B (0.5, next C) with C looping gives A a chain of 1.5. A
                // cycle of A (1) and B (2) is cut at 16 steps, giving 8×1 + 8×2 = 24.
                for (int k = i; guard < 16 && k >= 0; k = n == null ? -1 : n, guard++) {
                    if (loops.get(k)) {
                        break;
                    }
                    total += lengths.get(k);
                    n = nexts.get(k) == null ? null : index.get(nexts.get(k));
                }
                chains.add(loops.get(i) ? 0.0f : total);
            }
            // animationChainLengths is only assigned here, so it stays null until animationNames()
            // has run once.
            animationNames = Collections.unmodifiableList(names);
            animationChainLengths = Collections.unmodifiableList(chains);
        }
        return animationNames;
    }

    /**
     * The index of an animation by exact name, or -1 when the model doesn't have one.
     */
    private static int clipIndex(String name) {
        // Linear search on every call; with duplicate names it returns the first match.
        return animationNames().indexOf(name);
    }


    /**
     * Registers the synced defaults: clip 0, sequence 0, beam 60, both flags false and the
     * platform hidden at the origin.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ANIMATION, 0);
        this.f_19804_.m_135372_(ANIMATION_SEQ, 0);
        this.f_19804_.m_135372_(BEAM_WIDTH, 60);
        this.f_19804_.m_135372_(SPITTING, false);
        this.f_19804_.m_135372_(COPYING, false);
        this.f_19804_.m_135372_(PLATFORM_SHOWN, false);
        this.f_19804_.m_135372_(PLATFORM_X, 0f);
        this.f_19804_.m_135372_(PLATFORM_Y, 0f);
        this.f_19804_.m_135372_(PLATFORM_Z, 0f);
    }

    /**
     * True while the platform is shown.
     */
    public boolean isPlatformShown() {
        return this.f_19804_.m_135370_(PLATFORM_SHOWN);
    }

    /**
     * The center of the standing platform.
     */
    public Vec3 platformCentre() {
        // Built from the synced floats, so a client can read it; it still returns the old centre
        // after the platform is hidden.
        return new Vec3(this.f_19804_.m_135370_(PLATFORM_X),
                this.f_19804_.m_135370_(PLATFORM_Y),
                this.f_19804_.m_135370_(PLATFORM_Z));
    }

    /**
     * True when the block just below {@code feet} has a collision shape.
     */
    private boolean groundBelow(Vec3 feet) {
        // Samples half a block under the feet, so an entity standing on a block's top face checks
        // that block rather than the air it stands in.
        BlockPos below = BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ - 0.5, feet.f_82481_);
        return !this.m_9236_().m_8055_(below).m_60812_(this.m_9236_(), below).m_83281_();
    }

    /**
     * Stands him on a platform at {@code at}, with gravity off.
     */
    private void openPlatform(Vec3 at) {
        // Sets no visibility flag; tickPlatform shows the platform on the next tick unless a
        // teleport is under way.
        this.platform = at;
        this.m_20242_(true);
        this.f_19804_.m_135381_(PLATFORM_X, (float) at.f_82479_);
        this.f_19804_.m_135381_(PLATFORM_Y, (float) at.f_82480_);
        this.f_19804_.m_135381_(PLATFORM_Z, (float) at.f_82481_);
    }

    /**
     * Removes the platform and turns gravity back on.
     */
    private void closePlatform() {
        // Returns early when no platform is up, so repeated calls change nothing.
        if (this.platform == null) {
            return;
        }
        this.platform = null;
        this.m_20242_(false);
        this.f_19804_.m_135381_(PLATFORM_SHOWN, false);
    }

    /**
     * Runs every server tick before the attack logic, so any pathing started while on the platform
     * is cancelled.
     */
    private void tickPlatform() {
        if (this.platform == null) {
            return;
        }
        double dx = this.m_20185_() - this.platform.f_82479_;
        double dz = this.m_20189_() - this.platform.f_82481_;
        // Closes once he drifts more than 2.75 blocks horizontally from the centre. For example,
        // dx = 2 and dz = 2 gives 8, which is more than 7.5625, so the platform closes.
        if (dx * dx + dz * dz > 2.75 * 2.75) {
            closePlatform();
            return;
        }
        // Rewritten every tick, so a teleport hides the platform and it reappears once the
        // teleport phase returns to NONE.
        this.f_19804_.m_135381_(PLATFORM_SHOWN, this.teleportPhase == TeleportPhase.NONE);
        // Hold him on the platform: no pathing, no sinking below it, no fall damage.
        this.m_21573_().m_26573_();
        Vec3 v = this.m_20184_();
        // Any downward speed is clamped to 0, and if he has dropped below the platform's height
        // his Y is snapped back up to it.
        if (this.m_20186_() < this.platform.f_82480_ || v.f_82480_ < 0) {
            super.m_20256_(new Vec3(v.f_82479_, Math.max(0, v.f_82480_), v.f_82481_));
            if (this.m_20186_() < this.platform.f_82480_) {
                this.m_6034_(this.m_20185_(), this.platform.f_82480_, this.m_20189_());
            }
        }
        // These two calls run every tick while the platform is up, not only on landing.
        this.m_6853_(true);
        this.f_19789_ = 0;
    }

    /**
     * The beam's synced width.
     */
    public int getBeamWidth() {
        return this.f_19804_.m_135370_(BEAM_WIDTH);
    }

    public int getAnimation() {
        return this.f_19804_.m_135370_(ANIMATION);
    }

    /**
     * The sequence counter changes even when the index doesn't, so replaying the same clip still
     * triggers a data update and restarts the clip clock on clients.
     */
    public void setAnimation(int index) {
        this.f_19804_.m_135381_(ANIMATION, index);
        this.f_19804_.m_135381_(ANIMATION_SEQ, this.f_19804_.m_135370_(ANIMATION_SEQ) + 1);
        this.animationStartTick = this.f_19797_;
    }

    /**
     * While the peaceful pose is active, the request is stored as the clip to resume when the pose
     * ends instead of being played now.
     */
    public void requestAnimation(int index) {
        if (this.beforePeaceful >= 0) {
            this.beforePeaceful = index;
        } else {
            setAnimation(index);
        }
        // Lineup dummies remember the clip so tickPreview can play its effects.
        if (isLineupDummy()) {
            List<String> names = animationNames();
            // An out-of-range index clears the preview, so tickPreview plays nothing.
            this.previewClip = index >= 0 && index < names.size() ? names.get(index) : null;
            this.previewTick = 0;
        }
    }

    /**
     * Plays a previewed clip's effects on a lineup dummy.
     */
    private void tickPreview() {
        // The preview clock stops while the peaceful pose is active and continues from the same
        // tick once the pose ends.
        if (this.previewClip == null || this.beforePeaceful >= 0) {
            return;
        }
        this.previewTick++;
        switch (this.previewClip) {
            case "Sword Barrage" -> {
                // One harmless sword per slot, 0.6 seconds apart, in an arc above him.
                for (int i = 0; i < 4; i++) {
                    // Launch ticks are 28, 40, 52 and 64 for slots 0 to 3.
                    if (this.previewTick == (int) Math.round((1.4 + 0.6 * i) * 20)) {
                        // Sideways offsets are -0.9, -0.3, 0.3 and 0.9. Heights run from 2.75 at
                        // the outer slots up to about 2.87 for the two middle slots, giving an
                        // arc.
                        double mx = -0.9 + 0.6 * i;
                        double my = 2.75 + 0.18 * (1 - Math.abs(i - 1.5) / 1.5);
                        double mz = 0.6;
                        DracosisSwordEntity sword = DracosisSwordEntity.launch(
                                this.m_9236_(), this, i, this.modelToWorld(mx, my, mz), null);
                        sword.setHarmless();
                        this.m_9236_().m_7967_(sword);
                    }
                }
            }
            default -> {
            }
        }
    }

    private void beamSounds() {
    }

    /**
     * True while the peaceful pose overrides the animation.
     */
    public boolean isPeacefulPose() {
        return this.beforePeaceful >= 0;
    }

    /**
     * Restarts the client animation clock whenever the clip changes.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (ANIMATION.equals(key) || ANIMATION_SEQ.equals(key)) {
            this.animationStartTick = this.f_19797_;
            this.clientPrevSeconds = -1;
        }
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        // Lineup dummies never add a player to the bar, but the removal below always runs.
        super.m_6457_(player);
        if (!isLineupDummy()) {
            this.bossEvent.m_6543_(player);
        }
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        super.m_6593_(name);
        // Reads the display name back from m_5446_ after the change, so the bar always shows the
        // same name as the entity.
        this.bossEvent.m_6456_(this.m_5446_());
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        // When niceTry claims the tick, only the boss bar is updated; defeat, attacks and AI all
        // wait.
        if (!this.m_9236_().m_5776_() && this.niceTry.tick(this)) {
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
            return;
        }
        // Defeat runs before the decoy trick.
        if (!this.m_9236_().m_5776_() && this.defeatTick >= 0) {
            tickDefeat();
            return;
        }
        // tickDecoy may end the trick by setting -1. In that case the rest of this tick still runs
        // instead of returning.
        if (!this.m_9236_().m_5776_() && this.decoyHiddenTicks >= 0) {
            tickDecoy();
            if (this.decoyHiddenTicks >= 0) {
                return;
            }
        }

        // On the client, prev and now bound the slice of clip time that passed since the last
        // tick; prev is -1 right after a clip change. DistExecutor keeps the client effects class
        // from being loaded on a dedicated server.
        if (this.m_9236_().m_5776_()) {
            List<String> names = animationNames();
            int index = getAnimation();
            String clip = index >= 0 && index < names.size() ? names.get(index) : null;
            float now = getAnimationSeconds(0);
            float prev = this.clientPrevSeconds;
            this.clientPrevSeconds = now;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    DracosisClientEffects.tick(this, clip, prev, now));
        } else {
            boolean peaceful = this.m_9236_().m_46791_() == Difficulty.PEACEFUL;
            // When the pose starts, the current clip is saved, with a negative clip saved as 0. If
            // the model has no such clip, nothing is saved and the pose never starts.
            if (peaceful && this.beforePeaceful < 0) {
                int cute = clipIndex("Cute Lil Face UWU");
                if (cute >= 0) {
                    this.beforePeaceful = getAnimation() >= 0 ? getAnimation() : 0;
                    setAnimation(cute);
                }
            } else if (!peaceful && this.beforePeaceful >= 0) {
                int back = this.beforePeaceful;
                this.beforePeaceful = -1;
                setAnimation(back);
            }
            // Applied on every peaceful tick, so a target or call picked up meanwhile is dropped
            // again straight away.
            if (peaceful) {
                this.m_6710_(null);
                this.m_21573_().m_26573_();
                this.dormantTicks = 0;
                this.bored = false;
                stopMeditating(false);
                this.callTick = -1;
            }
            tickPlatform();
            tickMeditationDamage();
            if (!isLineupDummy() && !peaceful) {
                tickFallCatch();
                tickFallingBlocks();
                tickSecondSun();
            }
            if (!this.arrivalChecked) {
                checkReturnAgainstCursedSteel();
            }

            // A boss at 5185 of 10370 health shows a half-full bar.
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
            if (isLineupDummy()) {
                // Lineup dummies show no boss bar.
                this.bossEvent.m_7706_();
            }

            // The teleport is ticked before the cooldowns count down, and the call runs after its
            // cooldown has been decremented.
            tickTeleport();
            if (this.teleportChaseCooldown > 0) {
                this.teleportChaseCooldown--;
            }
            if (this.callCooldown > 0) {
                this.callCooldown--;
            }
            tickCall();
            if (this.barrageCooldown > 0) {
                this.barrageCooldown--;
            }
            if (this.whipCooldown > 0) {
                this.whipCooldown--;
            }
            if (this.jumpCooldown > 0) {
                this.jumpCooldown--;
            }
            if (this.chargeCooldown > 0) {
                this.chargeCooldown--;
            }
            if (this.lifeStealCooldown > 0) {
                this.lifeStealCooldown--;
            }
            if (this.energyCooldown > 0) {
                this.energyCooldown--;
            }
            if (this.meleeCooldown > 0) {
                this.meleeCooldown--;
            }
            if (this.attackGap > 0) {
                this.attackGap--;
            }
            if (this.magicBlockTicks > 0) {
                this.magicBlockTicks--;
            }
            if (this.rodBlockTicks > 0) {
                this.rodBlockTicks--;
            }
            if (this.blockLockout > 0) {
                this.blockLockout--;
            }
            if (this.slamCooldown > 0) {
                this.slamCooldown--;
            }
            if (this.decoyCooldown > 0) {
                this.decoyCooldown--;
            }
            if (this.riseCooldown > 0) {
                this.riseCooldown--;
            }
            if (this.trapCooldown > 0) {
                this.trapCooldown--;
            }
            if (this.copyCooldown > 0) {
                this.copyCooldown--;
            }
            if (this.swatCooldown > 0) {
                this.swatCooldown--;
            }
            if (this.crossDimCooldown > 0) {
                this.crossDimCooldown--;
            }
            // While a beam charges after a guard, the running block timers hold.
            if (this.attack == Attack.BEAM_CHARGE && this.beamAfterGuard) {
                if (this.rodBlockTicks > 0) {
                    this.rodBlockTicks++;
                }
                if (this.magicBlockTicks > 0) {
                    this.magicBlockTicks++;
                }
            }
            tickBlastMana();

            // Cleared before tickAttack, so peaceful bosses and dummies never advance an attack.
            if (peaceful || isLineupDummy()) {
                this.attack = Attack.NONE;
            }
            tickAttack();
            if (isLineupDummy()) {
                tickPreview();
            }

            if (!isLineupDummy() && !peaceful) {
                // Only grounded walking along a path feeds the walk-speed average.
                if (this.teleportPhase == TeleportPhase.NONE && this.m_20096_() && this.m_21573_().m_26572_()) {
                    // Horizontal distance from last tick's position. The 0.01 to 2.0 window drops
                    // standing still and large jumps. For example, 0.15 with v = 0.25 becomes
                    // 0.1425 + 0.0125 = 0.155.
                    double v = Math.sqrt((this.m_20185_() - this.f_19854_) * (this.m_20185_() - this.f_19854_)
                            + (this.m_20189_() - this.f_19856_) * (this.m_20189_() - this.f_19856_));
                    if (v > 0.01 && v < 2.0) {
                        this.walkSpeedEma = this.walkSpeedEma * 0.95 + v * 0.05;
                    }
                }

                // The brain sees the current target before its own tick runs.
                this.brain().noteTarget(this.m_5448_());

                this.brain().tick();
                tickSparring();
                tickStayLoadedWhenFar();
                tickDodge();
                tickBoredom();

                tickAllies();
                tickMeditation();
                tickLevelTheField();
                tickThreat();
                tickSnare();
                tickTrap();
                tickCopyCaster();

                // Runs last, after movement and every helper, so the clip it picks reflects this
                // tick's state.
                tickLocomotionClip();
            }
        }
    }

    /**
     * Begins the defeat sequence, clearing every attack, trick and target first.
     */
    private void startDefeat(DamageSource source) {
        // Health is held at 1 so the sequence can play out; tickDefeat sets it to 0 at the end.
        this.defeatTick = 0;
        this.defeatSource = source;
        this.m_21153_(1.0F);
        // A detonation that is still charging is recorded as ended before the attack state is
        // wiped.
        if (this.attack == Attack.DET_CHARGE) {
            recordDetonationEnd(true);
        }
        this.attack = Attack.NONE;
        this.attackTarget = null;
        this.f_19804_.m_135381_(SPITTING, false);
        if (this.meditating) {
            stopMeditating(false);
        }
        this.callTick = -1;
        endLevelField();
        this.decoyHiddenTicks = -1;
        this.riseStrikesLeft = 0;
        this.trapPos = null;
        this.teleportPhase = TeleportPhase.NONE;
        this.teleportTarget = null;
        this.m_6842_(false);
        m_6710_(null);
        this.m_21573_().m_26573_();
        int clip = clipIndex("Defeat");
        if (clip >= 0) {
            setAnimation(clip);
        }
        // Played at half pitch.
        this.m_5496_(SoundEvents.f_11668_, 1.0F, 0.5F);
    }

    /**
     * One tick of the defeat sequence: rising particles, a last line at tick 30,
     * then scatter and die at tick 230.
     */
    private void tickDefeat() {
        // Navigation and target are cleared again on every tick, so no goal can resume during the
        // sequence.
        this.defeatTick++;
        this.m_21573_().m_26573_();
        // Sinks slowly until grounded.
        this.m_20256_(Vec3.f_82478_.m_82520_(0.0, this.m_20096_() ? 0.0 : -0.08, 0.0));
        m_6710_(null);
        this.bossEvent.m_142711_(0.0F);
        // Keeps the player's kill credit alive through the sequence.
        if (this.f_20888_ != null) {
            this.f_20889_ = 100;
        }
        // Purple dust every third tick, growing denser toward the end.
        if (this.m_9236_() instanceof ServerLevel sl && this.defeatTick % 3 == 0) {
            DustParticleOptions purple = new DustParticleOptions(new Vector3f(0.55f, 0.15f, 0.85f), 1.2f);
            // The particle count grows from 2 at tick 3, to about 7 at tick 117, to 11 near tick
            // 228.
            double flake = Math.min(1.0, this.defeatTick / 230.0);
            sl.m_8767_(purple, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    (int) (2 + 10 * flake), 0.5, 0.9, 0.5, 0.0);
        }
        if (this.defeatTick == 30) {
            DracosisTricks.say(this, "That's enough, you truly are a champion of the ages. ... But can you finish what you've started? Free the rest of me, and let's see if you can keep up next time.");
        }
        // Setting defeatTick to -1 stops m_8107_ from routing here again. The domain hook and
        // defeatDone are set before death, and the stored source, or a fallback from m_269291_, is
        // used for the death.
        if (this.defeatTick >= 230) {
            scatter();
            DracosisDomain.onDracosisDeath(this);
            this.defeatDone = true;
            this.defeatTick = -1;
            DamageSource src = this.defeatSource != null ? this.defeatSource : this.m_269291_().m_269264_();
            this.defeatSource = null;
            this.m_21153_(0.0F);
            this.m_6667_(src);
        }
    }

    /**
     * Fights back against whoever hurt him, but only while canAct holds, he isn't sparring and the
     * attacker doesn't pass isFly.
     */
    private class RetaliateGoal extends HurtByTargetGoal {

        RetaliateGoal() {
            super(DracosisBossEntity.this);
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && !DracosisBossEntity.this.isSparring()
                    && !DracosisBossEntity.this.isFly(DracosisBossEntity.this.m_21188_())
                    && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            // Keeping the target depends only on keepsTarget, not on the checks used to start.
            return DracosisBossEntity.this.keepsTarget();
        }
    }

    private class HuntPlayersGoal extends NearestAttackableTargetGoal<Player> {

        HuntPlayersGoal() {
            // The true flag requires line of sight to the player before targeting.
            super(DracosisBossEntity.this, Player.class, true);
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && !DracosisBossEntity.this.isSparring() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return DracosisBossEntity.this.keepsTarget();
        }
    }

    /**
     * Targets bosses on the other side while he has no target, within a wide, flat box.
     */
    private class HuntBossesGoal extends NearestAttackableTargetGoal<LivingEntity> {

        /**
         * Candidates are checked on a random interval of 10, need line of sight and need not be
         * reachable. The predicate keeps only bosses that DracosisAllies places on another side.
         */
        HuntBossesGoal() {
            super(DracosisBossEntity.this, LivingEntity.class, 10, true, false,
                    e -> DracosisAllies.isBoss(e) && !DracosisAllies.sameSide(DracosisBossEntity.this, e));
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && !DracosisBossEntity.this.isSparring()
                    && DracosisBossEntity.this.m_5448_() == null && super.m_8036_();
        }

        @Override
        protected AABB m_7255_(double range) {
            // The range passed in is ignored: the box reaches 48 blocks out horizontally but only
            // 4 up or down.
            return this.f_26135_.m_20191_().m_82377_(48, 4, 48);
        }
    }

    /**
     * Strolls around while bored and without a target.
     */
    private class BoredWanderGoal extends WaterAvoidingRandomStrollGoal {

        BoredWanderGoal() {
            // Walks at full speed with a chance of 0.
            super(DracosisBossEntity.this, 1.0, 0.0F);
            this.m_25746_(20);
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && DracosisBossEntity.this.bored
                    && DracosisBossEntity.this.m_5448_() == null && super.m_8036_();
        }

        /**
         * Boredom is checked only when the goal starts, so a stroll already under way finishes
         * even if he stops being bored. A new target still ends it.
         */
        @Override
        public boolean m_8045_() {
            return DracosisBossEntity.this.canAct() && DracosisBossEntity.this.m_5448_() == null
                    && super.m_8045_();
        }
    }

    /*
     * Runs a boss mob's defensive tricks, threat bookkeeping and spell copying on the server. Incoming
     * damage can trigger a decoy that hides the boss for a second and then puts it behind the
     * attacker. Webs, heavy slowness or drains make it teleport away. A threat table, decayed once a
     * second, decides whether a secondary attacker is a nuisance worth a quick swat. Enemy spells seen
     * within 48 blocks are counted in DracosisMemoryStore. They are later picked by weight and cast
     * through a fake player whose beneficial effects and new summons are handed to the boss.
     */

    /** Scatter-cloud on death: purple dust, smoke and sound. */
    private void scatter() {
        // Particles and sounds are sent from the server level only, so on a client this does
        // nothing.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        DustParticleOptions purple = new DustParticleOptions(new Vector3f(0.6F, 0.2F, 1.0F), 2.0F);
        sl.m_8767_(purple, m_20185_(), m_20186_() + 1.1, m_20189_(),
                260, 0.7, 1.1, 0.7, 0.15);
        sl.m_8767_(new DustParticleOptions(new Vector3f(0.95F, 0.2F, 0.8F), 1.5F), m_20185_(), m_20186_() + 1.1, m_20189_(),
                120, 0.9, 1.2, 0.9, 0.2);
        sl.m_8767_(ParticleTypes.f_123789_,
                m_20185_(), m_20186_() + 1.1, m_20189_(), 160, 0.6, 1.0, 0.6, 0.25);
        sl.m_8767_(ParticleTypes.f_123771_,
                m_20185_(), m_20186_() + 1.1, m_20189_(), 40, 0.6, 1.0, 0.6, 0.1);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12052_,
                SoundSource.HOSTILE, 2.0F, 0.6F);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12404_,
                SoundSource.HOSTILE, 2.0F, 0.7F);
    }

    /**
     * Replaces the usual death animation. On the server the boss is removed right away with reason
     * KILLED. The removed check stops the cloud from playing twice, and a finished defeat sequence
     * skips the cloud entirely.
     */
    @Override
    protected void m_6153_() {
        if (m_9236_().m_5776_()) return;
        if (m_213877_()) return;
        if (!defeatDone) scatter();
        this.m_142687_(Entity.RemovalReason.KILLED);
    }

    /** Turns a big hit, or a spell it sees coming, into a decoy: it hides
     *  and later reappears behind the attacker. */
    private boolean tryDecoy(DamageSource source, float amount) {
        // Rejects the decoy while on cooldown, for a lineup dummy, on the client, or once defeat
        // has begun.
        if (decoyCooldown > 0 || isLineupDummy() || m_9236_().m_5776_() || defeatTick >= 0) return false;
        if (levelField != LevelField.NONE || teleportPhase != TeleportPhase.NONE || callTick >= 0) return false;
        if (attack == Attack.DET_CHARGE || attack == Attack.BEAM_FIRE) return false;
        // Only damage caused by a living entity that is neither the boss nor on its side can
        // trigger a decoy. That attacker later becomes the reappearance victim.
        if (!(source.m_7639_() instanceof LivingEntity from) || from == this || DracosisAllies.sameSide(this, from)) return false;
        if (source.m_269533_(DamageTypeTags.f_268738_)) return false;
        // The boss "predicts" a hit of 40 or more, or a magic hit from someone it senses aiming a
        // spell at it. For example, 39 non-magic damage does not trigger a decoy, but 40 does.
        boolean predict = amount >= 40.0F
                || (isMagic(source) && sensesSpellAimedAtMe(from));
        if (!predict) return false;
        // 600 ticks before the next decoy. The hide counter starts at 0 and tickDecoy counts it
        // up.
        decoyCooldown = 600;
        decoyHiddenTicks = 0;
        decoyVictim = from.m_20148_();
        // Any running attack or meditation is ended first, so nothing resumes while the boss is
        // hidden.
        if (attack != Attack.NONE) endAttack();
        if (meditating) stopMeditating(false);
        DracosisTricks.say(this, "What!? I don't believe it!");
        if (m_9236_() instanceof ServerLevel sl) {
            DustParticleOptions p = new DustParticleOptions(new Vector3f(0.6F, 0.2F, 1.0F), 1.6F);
            sl.m_8767_(p, m_20185_(), m_20186_() + 1.1, m_20189_(), 160, 0.5, 1.0, 0.5, 0.05);
            sl.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 1.1, m_20189_(), 30, 0.4, 0.8, 0.4, 0.02);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12331_, SoundSource.HOSTILE, 1.6F, 0.6F);
        }
        // Turns the boss invisible and stops its pathing. Returning true tells the caller the hit
        // was turned into the decoy.
        m_6842_(true);
        m_21573_().m_26573_();
        return true;
    }

    /** The decoy hides, then the real one appears BEHIND whoever struck it. */
    private void tickDecoy() {
        // Holds the boss in place every hidden tick. It reappears on the 20th call, once the
        // counter goes from 19 to 20.
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        if (++decoyHiddenTicks < 20) return;
        decoyHiddenTicks = -1;
        m_6842_(false);
        // The victim is resolved from its stored UUID. If it is gone or dead, the boss just
        // becomes visible again where it stands.
        LivingEntity v = decoyVictim != null && m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(decoyVictim) instanceof LivingEntity le && le.m_6084_() ? le : null;
        decoyVictim = null;
        if (v == null) return;
        Vec3 spot = behind(v);
        double dx = v.m_20185_() - spot.f_82479_, dz = v.m_20189_() - spot.f_82481_;
        // Yaw that faces the victim. For the victim due +z of the spot, dx=0 and dz=1, so atan2
        // gives 90 degrees and the yaw is 0, which faces +z.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);
        closePlatform();
        // The old platform is closed before moving. A new one is opened at the spot only when
        // there is no ground below it.
        m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, yaw, 0.0F);
        if (!groundBelow(spot)) openPlatform(spot);
        m_5616_(yaw);
        m_5618_(yaw);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123789_, spot.f_82479_, spot.f_82480_ + 1.1, spot.f_82481_, 60, 0.4, 0.9, 0.4, 0.1);
        }
        DracosisTricks.say(this, "Kidding! It's just as I predicted.");
        m_6710_(v);
        // Zeroing the gap and flagging the ambush lets the boss attack the victim at once.
        attackGap = 0;
        ambushFollowUp = true;
        tryStartAttack(v);
    }

    /** Who the threat of an attacker is booked on: a mage's body or a
     *  golem's owner, else the attacker itself. */
    private static LivingEntity threatOwner(LivingEntity attacker) {
        // A fake player's threat is booked on the body that MageEntity.bodyOf returns for it.
        // Otherwise the golem owner is used, or the attacker itself when there is no owner.
        if (attacker instanceof FakePlayer fp) {
            return MageEntity.bodyOf(fp);
        }
        LivingEntity o = GolemUtil.getOwner(attacker);
        return o != null ? o : attacker;
    }

    private float threatOf(@Nullable LivingEntity e) {
        if (e == null) return 0.0F;
        // Bosses get a flat 200 on top of their stored threat. A null entity counts as 0.
        return threat.getOrDefault(e.m_20148_(), 0.0F) + (DracosisAllies.isBoss(e) ? 200.0F : 0.0F);
    }

    /** Once a second: decay every entry and drop the faint ones. */
    private void tickThreat() {
        // Runs on every 20th tick. Each entry is multiplied by 0.9 and dropped below 0.5, so a
        // lone entry of 10 with no new threat is gone after 29 seconds.
        if (f_19797_ % 20 != 0) return;
        threat.replaceAll((k, v) -> v * 0.9F);
        threat.values().removeIf(v -> v < 0.5F);
    }

    /** A "fly" is an attacker other than the current target whose threat
     *  doesn't exceed the target's. */
    private boolean isFly(@Nullable LivingEntity e) {
        // There is never a fly when the boss has no target, keepsTarget() is false, or it is
        // sparring.
        LivingEntity t = m_5448_();
        if (e == null || t == null || e == t || !keepsTarget() || isSparring()) return false;
        LivingEntity who = threatOwner(e);
        // An attacker whose threat is booked on the current target, such as the target's golem, is
        // not a fly.
        if (who == t) return false;
        // Ties count as flies. For example, with the target at 30 threat and the attacker at 12,
        // the attacker is a fly. At 31 it is not.
        return threatOf(who) <= threatOf(t);
    }

    /** Starts a quick attack on the pending swat target, if one fits. */
    private boolean trySwat() {
        if (swatTarget == null || swatCooldown > 0 || attack != Attack.NONE || !canSwat()) return false;
        LivingEntity fly = m_9236_() instanceof ServerLevel sl && sl.m_8791_(swatTarget) instanceof LivingEntity le
                && le.m_6084_() && m_6779_(le) ? le : null;
        // The pending target is cleared before the checks, so a swat that does not fit is dropped
        // rather than retried.
        swatTarget = null;
        if (fly == null) return false;
        double dist = m_20270_(fly);
        boolean sees = m_142582_(fly);
        // Chosen in order. SLAM if within 4 blocks and slam is ready. Otherwise BLAST if visible
        // within 30 blocks with at least 2 mana. Otherwise ENERGY if visible, off cooldown and no
        // projectile is alive. For example, at 10 blocks, in sight and with 25 mana, it picks
        // BLAST.
        Attack swat = dist <= 4.0 && slamCooldown <= 0 ? Attack.SLAM
                : sees && dist <= 30.0 && blastMana >= 2 ? Attack.BLAST
                : sees && energyCooldown <= 0 && (liveEnergy == null || !liveEnergy.m_6084_()) ? Attack.ENERGY
                : null;
        if (swat == null) return false;
        swatCooldown = 80;
        startAttack(swat, fly);
        return true;
    }

    private boolean canSwat() {
        return levelField == LevelField.NONE && levelFieldStun <= 0 && teleportPhase == TeleportPhase.NONE
                && !meditating && callTick < 0 && defeatTick < 0;
    }

    /** Escapes webs and heavy slowness: blocks with a portal when rooted,
     *  otherwise teleports to a safe spot nearby. */
    private void tickSnare() {
        // Checked every 5th tick, and only once DracosisTricks knows "SNARE".
        if (f_19797_ % 5 != 0 || !DracosisTricks.knows("SNARE")) return;
        if (teleportPhase != TeleportPhase.NONE || callTick >= 0 || attack == Attack.DET_CHARGE) return;
        BlockPos feet = m_20183_();
        boolean webbed = false;
        // The block at the feet and the two above are checked, so a blocking block at head height
        // also counts as webbed.
        for (BlockPos p : new BlockPos[]{feet, feet.m_7494_(), feet.m_6630_(2)}) {
            BlockState s = m_9236_().m_8055_(p);
            if (s.m_60713_(Blocks.f_50033_) || s.m_60713_(Blocks.f_152499_) || s.m_60713_(Blocks.f_50685_)) {
                webbed = true;
            }
        }
        MobEffectInstance slow = m_21124_(MobEffects.f_19597_);
        // Amplifier 2 or higher is the third level of slowness or worse.
        boolean rooted = slow != null && slow.m_19564_() >= 2;
        // When rooted and idle with a block ready, a portal block is preferred over teleporting.
        // It returns right away, so the two never happen together.
        if (rooted && attack == Attack.NONE && blockReady() && magicBlockTicks <= 0) {
            startAttack(Attack.PORTAL, m_5448_());
            return;
        }
        // The escape spot is searched within 8 blocks. If none is found, the boss stays snared.
        if (webbed || rooted) {
            Vec3 spot = safeSpotNear(m_20182_(), 8.0);
            if (spot == null) return;
            if (attack != Attack.NONE) endAttack();
            if (meditating) pauseMeditation();
            startTeleport(spot);
        }
    }

    /** Breaks a drain by teleporting 8 blocks to the side of the attacker's
     *  line. */
    private void breakDrain(DamageSource source) {
        if (!DracosisTricks.knows("DRAIN") || teleportPhase != TeleportPhase.NONE || callTick >= 0) return;
        if (attack == Attack.DET_CHARGE || !(source.m_7639_() instanceof LivingEntity from)) return;
        // Horizontal line from the attacker to the boss. If the two are stacked vertically it
        // falls back to the x axis.
        Vec3 line = m_20182_().m_82546_(from.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (line.m_82556_() < 0.0001) {
            line = new Vec3(1.0, 0.0, 0.0);
        }
        // (-z, 0, x) is perpendicular to the line, normalized and scaled to 8 either way by a coin
        // flip. For an attacker due west, the line is +x and the boss jumps 8 blocks toward +z or
        // -z.
        Vec3 side = new Vec3(-line.f_82481_, 0.0, line.f_82479_).m_82541_()
                .m_82490_(m_217043_().m_188499_() ? 8.0 : -8.0);
        if (attack != Attack.NONE) endAttack();
        if (meditating) pauseMeditation();
        startTeleport(groundAt(m_20182_().m_82549_(side)));
    }

    /**
     * Images that exist only as decoys: mirror clones flagged decoy-only and mage decoy images.
     */
    private static boolean isDecoy(LivingEntity e) {
        return e instanceof MirrorCloneEntity clone && clone.isDecoyOnly()
                || e instanceof MageEntity mage && mage.isDecoyImage();
    }

    /** Lays a dodge-trap where the target is predicted to move. */
    private void openDodgeTrap(LivingEntity t, String move) {
        // Only one trap exists at a time. It is never laid for a lineup dummy or while on
        // cooldown.
        if (trapCooldown > 0 || trapPos != null || isLineupDummy()) return;
        Vec3 spot = predictedSpot(t, move);
        // A prediction within 2 blocks of where the target already stands is not worth a trap.
        if (spot.m_82554_(t.m_20182_()) < 2.0) return;
        // The trap lives for 60 ticks and blocks another for 300.
        trapPos = groundAt(spot);
        trapTicks = 60;
        trapCooldown = 300;
        m_9236_().m_6263_(null, trapPos.f_82479_, trapPos.f_82480_, trapPos.f_82481_, SoundEvents.f_12288_,
                SoundSource.HOSTILE, 0.4F, 1.6F);
    }

    private void tickTrap() {
        if (trapPos == null) return;
        // Counting down first means the trap is cleared on its 60th call.
        if (--trapTicks <= 0) {
            trapPos = null;
            return;
        }
        // Particles are drawn every other tick as 12 dust points on a 1.3-block ring. The ring
        // advances 0.15 radians per tick.
        if (m_9236_() instanceof ServerLevel sl && trapTicks % 2 == 0) {
            DustParticleOptions purple = new DustParticleOptions(new Vector3f(0.6F, 0.2F, 1.0F), 1.0F);
            // rotating ring of dust around the trap
            for (int i = 0; i < 12; i++) {
                double a = 6.283185307179586 * i / 12.0 + f_19797_ * 0.15;
                sl.m_8767_(purple, trapPos.f_82479_ + Math.cos(a) * 1.3, trapPos.f_82480_ + 0.1,
                        trapPos.f_82481_ + Math.sin(a) * 1.3, 1, 0.0, 0.0, 0.0, 0.0);
            }
            sl.m_8767_(ParticleTypes.f_123789_, trapPos.f_82479_, trapPos.f_82480_ + 0.2, trapPos.f_82481_, 3, 0.4,
                    0.05, 0.4, 0.02);
        }
        // The box reaches 1.3 blocks sideways and 1.5 up and down around the trap. The
        // horizontal-distance test below trims the box corners, so the trigger area is a circle.
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, new AABB(trapPos, trapPos).m_82377_(1.3, 1.5, 1.3))) {
            // Skips the boss, the dead, allies and anything it cannot attack.
            if (e == this || !e.m_6084_() || DracosisAllies.sameSide(this, e) || !m_6779_(e)
                    || e.m_20182_().m_82546_(trapPos).m_165924_() > 1.3) continue;
            // The landing spot is 3 blocks ahead along the boss's yaw, dropped to ground level.
            Vec3 front = m_20182_().m_82549_(Vec3.m_82498_(0.0F, m_146908_()).m_82490_(3.0));
            Vec3 out = groundAt(front);
            if (m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123789_, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 40, 0.4, 0.8,
                        0.4, 0.1);
                server.m_8767_(ParticleTypes.f_123760_, out.f_82479_, out.f_82480_ + 1.0, out.f_82481_, 40, 0.4, 0.8,
                        0.4, 0.3);
            }
            // the victim lands in front of it, facing it
            double dx = m_20185_() - out.f_82479_;
            double dz = m_20189_() - out.f_82481_;
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            // The victim is teleported with zeroed motion, and hurtMarked is set so the new
            // velocity is sent to its client.
            e.m_6021_(out.f_82479_, out.f_82480_, out.f_82481_);
            e.m_146922_(yaw);
            e.m_5616_(yaw);
            e.m_20256_(Vec3.f_82478_);
            e.f_19864_ = true;
            // 20 ticks of slowness at amplifier 1, granted under the "dracosis_dodge_trap" source
            // through ModEffectStacking.
            ModEffectStacking.grant(e, "dracosis_dodge_trap", new MobEffectInstance(MobEffects.f_19597_, 20, 1));
            m_9236_().m_6263_(null, out.f_82479_, out.f_82480_, out.f_82481_, SoundEvents.f_11852_,
                    SoundSource.HOSTILE, 1.0F, 0.6F);
            // Only the first entity that qualifies is caught, because the trap is cleared and the
            // method returns.
            trapPos = null;
            if (attack == Attack.NONE) {
                attackGap = 0;
            }
            return;
        }
    }

    /** Remembers spells cast by enemies within sight so it can copy them. */
    public void onSpellSeen(LivingEntity caster, String key) {
        // Ignores empty keys, spells MageSpellPool cannot cast, and anything seen after defeat has
        // begun.
        if (key == null || key.isEmpty() || defeatTick >= 0 || !MageSpellPool.canCast(key)) return;
        if (caster == this || DracosisAllies.sameSide(this, caster)) return;
        // A player caster is mapped to the body MageEntity.bodyOf returns, so range and sight are
        // measured from that body.
        LivingEntity body = caster instanceof Player p ? MageEntity.bodyOf(p) : caster;
        // It must be in the same level, within 48 blocks and in line of sight.
        if (body.m_9236_() != m_9236_() || body.m_20270_(this) > 48.0 || !m_142582_(body)) return;
        DracosisMemoryStore m = DracosisMemoryStore.get();
        // Two counters are kept: a global one that makes the spell copyable, and a per-opponent
        // one that later gives it a pick bonus and triggers the imitation line.
        m.add("global|copy|" + key, 1.0);
        m.add("opp:" + DracosisMemoryStore.opponentKey(body) + "|copyfrom|" + key, 1.0);
    }

    private List<String> copiedSpells() {
        List<String> out = new ArrayList<>();
        // Keys come from the global copy rows with the prefix removed. Spells no longer castable
        // are filtered out.
        for (String k : DracosisMemoryStore.get().rowsStartingWith("global|copy|").keySet()) {
            String key = k.substring("global|copy|".length());
            if (MageSpellPool.canCast(key)) out.add(key);
        }
        return out;
    }

    /** The fake player that casts copied spells on its behalf. */
    private ServerPlayer copyCaster(ServerLevel level) {
        // The fake player is tied to a level, so a new one is fetched when the boss has moved to
        // another level.
        if (copyCaster == null || copyCaster.m_9236_() != level) {
            copyCaster = FakePlayerFactory.get(level,
                    new GameProfile(m_20148_(), "[Dracosis]"));
            copyCaster.m_143403_(GameType.CREATIVE);
            copyCaster.m_150110_().f_35934_ = false;
        }
        return copyCaster;
    }

    /** Weighted pick across the ready copied spells: threat stats raise a
     *  spell's weight, spells copied from this opponent get a bonus. */
    @Nullable
    private String pickCopy(LivingEntity t) {
        // Returns null on the client, with nothing copied, or when no copied spell is ready.
        if (!(m_9236_() instanceof ServerLevel sl)) return null;
        List<String> keys = copiedSpells();
        if (keys.isEmpty()) return null;
        ServerPlayer caster = copyCaster(sl);
        DracosisMemoryStore m = DracosisMemoryStore.get();
        String opp = "opp:" + DracosisMemoryStore.opponentKey(t);
        double total = 0;
        double[] w = new double[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            // Each spell keeps its own shadow tag, which is what its readiness and cooldown are
            // checked against.
            CompoundTag shadow = copyShadows.computeIfAbsent(k, x -> new CompoundTag());
            // A spell that is not ready keeps weight 0, so it can never be picked.
            if (!MageSpellPool.isSpellReady(k, shadow, caster, sl.m_46467_())) continue;
            // Base 20, plus the global threat stat, plus twice the opponent's threat stat, plus 40
            // if copied from this opponent. For example, a spell with zero stats copied from the
            // target weighs 60.
            w[i] = 20
                    + m.stat("global|threat|spell:" + k, 2)[1]
                    + 2.0 * m.stat(opp + "|threat|spell:" + k, 2)[1]
                    + (m.stat(opp + "|copyfrom|" + k, 1)[0] > 0 ? 40 : 0);
            total += w[i];
        }
        if (total <= 0) return null;
        // Roulette pick. With weights 20 and 60, a roll of 0.3 gives r=24; after the first spell
        // r=4, after the second -36, so the second spell is chosen.
        double r = m_217043_().m_188500_() * total;
        for (int i = 0; i < keys.size(); i++) {
            r -= w[i];
            if (r <= 0 && w[i] > 0) return keys.get(i);
        }
        return null;
    }

    /** Casts the copied spell through its fake player, then keeps the
     *  beneficial effects and the summons the cast produced. */
    private void castCopy(LivingEntity t) {
        if (copyKey == null || !(m_9236_() instanceof ServerLevel sl)) return;
        // copyKey must be set beforehand. The fake player is placed at the boss's position and
        // rotation, then aimed at the point MageEntity.aimPointFor gives for this spell and
        // target.
        String key = copyKey;
        ServerPlayer caster = copyCaster(sl);
        caster.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        caster.m_7618_(EntityAnchorArgument.Anchor.EYES, MageEntity.aimPointFor(key, t));
        CompoundTag shadow = copyShadows.computeIfAbsent(key, x -> new CompoundTag());
        // Mob UUIDs within 24 blocks are recorded before the cast, so summons created by it can be
        // told apart afterwards.
        Set<UUID> before = new HashSet<>();
        for (Mob mob : sl.m_45976_(Mob.class,
                m_20191_().m_82400_(24.0))) before.add(mob.m_20148_());
        // The cast uses the spell's shadow state, so its cooldowns are kept apart from other
        // casters.
        MageSpellPool.tryCast(key, sl, caster, MageSpellPool.shadowStack(key, shadow));
        DracosianSpells.recordCast(this, key);
        // once per opponent, when the spell was copied from them
        boolean imitation = DracosisMemoryStore.get().stat(
                "opp:" + DracosisMemoryStore.opponentKey(t) + "|copyfrom|" + key, 1)[0] > 0;
        // Set.add is false for an opponent already told, so the line is said once per opponent.
        if (imitation && imitationSaidTo.add(t.m_20148_())) {
            DracosisTricks.say(this, "Imitation IS the sincerest form of flattery.");
        }
        // beneficial effects the spell put on the caster move to the boss;
        // the caster is cleared of all of them
        for (MobEffectInstance e : List.copyOf(caster.m_21220_())) {
            // The effect list is copied before the loop because effects are removed from the
            // caster inside it. Beneficial ones are granted to the boss under a source key for the
            // spell.
            if (e.m_19544_().m_19486_()) {
                ModEffectStacking.grant(this,
                        "dracosis_copy:" + key,
                        new MobEffectInstance(e));
            }
            caster.m_21195_(e.m_19544_());
        }

        // new mobs owned by it after the cast become its allies
        for (Mob mob : sl.m_45976_(Mob.class,
                m_20191_().m_82400_(24.0))) {
            // Mobs that existed before the cast and the boss itself are skipped.
            if (before.contains(mob.m_20148_())) continue;
            if (mob == this) continue;
            LivingEntity owner = GolemUtil.getOwner(mob);
            // Owners are matched by identity or by UUID. The fake caster's profile shares the
            // boss's UUID, so summons owned by it also count.
            if (owner != this && (owner == null || !owner.m_20148_().equals(m_20148_())))
                continue;
            // Bound mobs join the side of the boss, and their UUIDs are kept as this fight's
            // allies.
            DracosisAllies.bind(mob, this);
            allies.add(mob.m_20148_());
        }
        // empty the caster's inventory
        for (int i = 0; i < caster.m_150109_().m_6643_(); i++) caster.m_150109_().m_6836_(i, ItemStack.f_41583_);
    }

    /*
     * Runs a boss mob as a set of small state machines, advanced by the tick helpers here. They cover
     * teleporting, calling allies, a hide-and-return move that strips a strong target's buffs, and a
     * delayed defeat. The fields attack, teleportPhase, callTick and meditating are shared between
     * them, and each routine checks the others before it starts, so only one runs at a time.
     * summonTheFallen ranks possible allies by the learning brain's scores and raises the best. The
     * overridden m_6667_ first passes through niceTry and the defeat sequence, and only then records
     * wins and awards advancements to every player who fought.
     */

    /**
     * A call lasts 100 ticks and summons on tick 60, then call starts are blocked for 6000 ticks.
     * MAX_ALLIES only gates starting a call, and one call may raise up to four allies.
     */
    private static final int CALL_ANIM = 100;
    private static final int CALL_SUMMON_AT = 60;
    private static final int CALL_MIN_GAP = 6000;
    private static final int MAX_ALLIES = 3;

    /**
     * Keeps copyCaster on the boss's coordinates and aimed at a living target. It also bumps its
     * tick counter and posts START and END player tick events, so per-player tick handlers also
     * run for this caster each boss tick.
     */
    private void tickCopyCaster() {
        if (copyCaster == null) return;
        copyCaster.m_6034_(m_20185_(), m_20186_(), m_20189_());
        LivingEntity t = m_5448_();
        if (t != null && t.m_6084_()) {
            copyCaster.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, t.m_146892_());
        }
        copyCaster.f_19797_++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, copyCaster));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, copyCaster));
    }

    /**
     * Static, so a target that is removed here becomes eligible again for every loaded boss at
     * once.
     */
    public static void forgetLevelledTarget(java.util.UUID who) {
        for (DracosisBossEntity d : EntityIndex.loaded(DracosisBossEntity.class)) {
            d.levelledAgainst.remove(who);
        }
    }

    /**
     * A stun takes priority over everything: it skips the state machine for that tick and only
     * emits particles every fourth tick.
     */
    private void tickLevelTheField() {
        if (levelFieldStun > 0) {
            levelFieldStun--;
            m_21573_().m_26573_();
            if (m_9236_() instanceof net.minecraft.server.level.ServerLevel sl && f_19797_ % 4 == 0) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, m_20185_(), m_20186_() + 2.2, m_20189_(), 4, 0.4, 0.1, 0.4, 0.05);
            }
            return;
        }
        LivingEntity t = m_5448_();
        switch (levelField) {
            // Starts only with a living target, no attack, teleport or call running, a first use
            // against this target, health at or below half (150 of 300) and a target that
            // DracosisEnergySense judges overwhelming.
            case NONE -> {
                if (t == null || !t.m_6084_() || attack != Attack.NONE || teleportPhase != TeleportPhase.NONE || callTick >= 0) return;
                if (levelledAgainst.contains(t.m_20148_())) return;
                if (m_21223_() > m_21233_() * 0.5f) return;
                if (!DracosisEnergySense.overwhelming(t)) return;
                Vec3 hide = spotAwayFrom(t, 24.0, true);
                if (hide == null) return;
                // resumeMeditation is cleared so meditation does not come back while the boss is
                // hidden.
                if (meditating) stopMeditating(false);
                resumeMeditation = false;
                // If the teleport refuses, nothing is recorded and the checks run again on a later
                // tick.
                if (!startTeleport(hide)) return;
                levelledAgainst.add(t.m_20148_());
                levelFieldTarget = t.m_20148_();
                levelField = LevelField.VANISHING;
            }
            // Waits until the teleport finishes, then hides the boss and holds still.
            case VANISHING -> {
                if (teleportPhase != TeleportPhase.NONE) return;
                levelField = LevelField.HIDDEN;
                levelFieldTick = 0;
                m_6842_(true);
                m_21573_().m_26573_();
            }
            // If the victim is lost, the move ends. On the 40th hidden tick the boss reappears,
            // targets the victim and teleports behind them.
            case HIDDEN -> {
                m_21573_().m_26573_();
                LivingEntity v = levelFieldVictim();
                if (v == null) { endLevelField(); return; }
                if (++levelFieldTick < 40) return;
                m_6842_(false);
                m_6710_(v);
                if (!startTeleport(behind(v))) { endLevelField(); return; }
                levelField = LevelField.RETURNING;
            }
            // Strips the victim only if they are within 8 blocks once the teleport lands; the
            // state always ends here.
            case RETURNING -> {
                if (teleportPhase != TeleportPhase.NONE) return;
                LivingEntity v = levelFieldVictim();
                if (v != null && v.m_20270_(this) < 8.0) levelTheField(v);
                endLevelField();
            }
        }
    }

    /**
     * Returns null off the server, or unless the stored UUID resolves to a living entity in this
     * same level.
     */
    @Nullable
    private LivingEntity levelFieldVictim() {
        if (levelFieldTarget == null || !(m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return null;
        return sl.m_8791_(levelFieldTarget) instanceof LivingEntity v && v.m_6084_() && v.m_9236_() == m_9236_() ? v : null;
    }

    /**
     * Cancels the move, stuns the boss for 20 ticks and ends any attack, so tickLevelTheField sits
     * in its stun branch until the stun runs out.
     */
    private void interruptLevelField() {
        endLevelField();
        levelFieldStun = 20;
        if (attack != Attack.NONE) endAttack();
        m_21573_().m_26573_();
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12644_, SoundSource.HOSTILE, 1.2f, 1.6f);
    }

    private void endLevelField() {
        levelField = LevelField.NONE;
        levelFieldTarget = null;
        m_6842_(false);
    }

    /**
     * Clears at most the first two entries in the order DracosisEnergySense.problems gives them.
     * With three problems, the first two are cleared and the player reads "your A and B are gone";
     * with none, the player reads "nothing to take".
     */
    private void levelTheField(LivingEntity v) {
        java.util.List<DracosisEnergySense.Buff> worst = DracosisEnergySense.problems(v);
        java.util.List<String> taken = new java.util.ArrayList<>();
        for (int i = 0; i < Math.min(2, worst.size()); i++) {
            worst.get(i).clear().run();
            taken.add(worst.get(i).name());
        }
        if (m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            var purple = new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.6f, 0.2f, 1.0f), 2.0f);
            sl.m_8767_(purple, v.m_20185_(), v.m_20227_(0.5), v.m_20189_(), 120, 1.2, 1.2, 1.2, 0.0);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_, v.m_20185_(), v.m_20227_(0.5), v.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, v.m_20185_(), v.m_20227_(0.5), v.m_20189_(), 80, 0.8, 1.0, 0.8, 0.6);
            sl.m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(), SoundEvents.f_12049_, SoundSource.HOSTILE, 2.0f, 0.5f);
            sl.m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 2.0f, 0.6f);
        }
        if (v instanceof Player p) {
            String what = taken.isEmpty() ? "nothing to take" : "your " + String.join(" and ", taken) + " are gone";
            p.m_5661_(Component.m_237113_("Dracosis levels the field: " + what + ".").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), false);
        }
    }

    /**
     * Prunes allies first, so the list stays bounded; off the server it returns an empty list
     * without pruning.
     */
    private List<Mob> liveAllies() {
        List<Mob> out = new ArrayList<>();
        if (!(m_9236_() instanceof ServerLevel sl)) return out;
        allies.removeIf(id -> !(sl.m_8791_(id) instanceof Mob ally) || !ally.m_6084_());
        for (UUID id : allies) {
            if (sl.m_8791_(id) instanceof Mob a) out.add(a);
        }
        return out;
    }

    /**
     * Refreshes ally orders every 10 ticks, passing the current target, which may be null.
     */
    private void tickAllies() {
        if (f_19797_ % 10 != 0) return;
        LivingEntity target = m_5448_();
        for (Mob ally : liveAllies()) {
            DracosisAllies.assist(ally, target);
        }
    }

    /**
     * True when the enemy is a mob whose own target is on the boss's side, meaning an ally already
     * has its attention.
     */
    private boolean isBusyWithAlly(LivingEntity enemy) {
        return enemy instanceof Mob m && m.m_5448_() != null && DracosisAllies.sameSide(this, m.m_5448_());
    }

    /**
     * While a call plays, it freezes navigation and steps the counter, summoning once at tick 60
     * and ending at 100. New calls are checked every 20 ticks. At 35% health a call starts
     * whenever there are fewer than three allies. At 70% health the target must also be within 8
     * blocks and not already busy with an ally.
     */
    private void tickCall() {
        if (callTick >= 0) {
            m_21573_().m_26573_();
            callTick++;
            if (callTick == CALL_SUMMON_AT) summonTheFallen();
            if (callTick >= CALL_ANIM) callTick = -1;
            return;
        }
        if (!canAct() || callCooldown > 0) return;
        if (f_19797_ % 20 != 0) return;
        LivingEntity target = m_5448_();
        if (target == null) return;
        float hp = m_21223_() / m_21233_();
        boolean low = hp < 0.40f;
        boolean needsDistraction = hp < 0.75f && m_20270_(target) <= 8.0 && !isBusyWithAlly(target);
        if ((low || needsDistraction) && liveAllies().size() < MAX_ALLIES) startCall();
    }

    /**
     * Without a "Call of the Fallen" clip nothing happens, and the cooldown is not set.
     */
    private void startCall() {
        int clip = clipIndex("Call of the Fallen");
        if (clip < 0) return;
        stopMeditating(false);
        callTick = 0;
        callCooldown = CALL_MIN_GAP;
        m_21573_().m_26573_();
        setAnimation(clip);
    }

    /**
     * Returns whether a call actually began; on the client it always returns false.
     */
    public boolean forceCall() {
        if (m_9236_().m_5776_() || beforePeaceful >= 0 || isCalling() || teleportPhase != TeleportPhase.NONE) return false;
        startCall();
        return isCalling();
    }
    public boolean isCalling() { return callTick >= 0; }

    /**
     * Candidates are three fixed ally types, every boss type in killedBossTypes, and a mirror
     * clone for each stored player-kill snapshot. Each is scored by brain().allyScore against the
     * current target. The top four by score are raised, and only those that spawned are reported
     * to onAllyRaised.
     */
    public void summonTheFallen() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // One possible ally to raise, ranked by how well it has fared against the current target
        record Candidate(String kind, EntityType<?> type, @Nullable CompoundTag snapshot, double score) {}
        LivingEntity against = m_5448_();
        List<Candidate> all = new ArrayList<>();
        for (EntityType<?> t : List.of(ModEntities.DRACOSIAN_STRIKER.get(), ModEntities.DRACOSIAN_BOAR.get(), ModEntities.STONEBIRD.get())) {
            String kind = "mob:" + ForgeRegistries.ENTITY_TYPES.getKey(t);
            all.add(new Candidate(kind, t, null, brain().allyScore(kind, against)));
        }
        for (EntityType<?> boss : DracosisMemoryStore.get().killedBossTypes()) {
            String kind = "mob:" + ForgeRegistries.ENTITY_TYPES.getKey(boss);
            all.add(new Candidate(kind, boss, null, brain().allyScore(kind, against)));
        }
        for (net.minecraft.nbt.CompoundTag snap : DracosisMemoryStore.get().playerKillSnapshots()) {
            // Clone kinds are keyed by the Owner UUID when present, otherwise by Name.
            String kind = "clone:" + (snap.m_128403_("Owner") ? snap.m_128342_("Owner") : snap.m_128461_("Name"));
            all.add(new Candidate(kind, ModEntities.MIRROR_CLONE.get(), snap, brain().allyScore(kind, against)));
        }
        // Descending by score; List.sort is stable, so ties keep insertion order with the fixed
        // types first.
        all.sort((a, b) -> Double.compare(b.score(), a.score()));
        for (int i = 0; i < Math.min(4, all.size()); i++) {
            Candidate c = all.get(i);
            Mob raised = summonAlly(level, c.type(), c.snapshot());
            if (raised != null) DracosisLearning.onAllyRaised(raised, c.kind(), against);
        }
    }

    /**
     * An entity that is not a Mob is discarded. A clone with a snapshot copies it; any other mob
     * gets spawn setup and is bound to this boss.
     */
    @Nullable
    private Mob summonAlly(ServerLevel level, EntityType<?> type, net.minecraft.nbt.CompoundTag cloneSnapshot) {
        Entity e = type.m_20615_(level);
        if (!(e instanceof Mob mob)) { if (e != null) e.m_146870_(); return null; }
        Vec3 spot = summonSpot(level, mob);
        mob.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, m_217043_().m_188501_() * 360.0f, 0.0f);
        if (cloneSnapshot != null && mob instanceof MirrorCloneEntity clone) {
            clone.copyFromSnapshot(cloneSnapshot, this);
        } else {
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            DracosisAllies.bind(mob, this);
        }
        if (mob instanceof DracosianBoarEntity boar) boar.setMindControlled(true);
        mob.m_21530_();
        // An ally is tracked and given orders only after the level accepted it.
        if (!level.m_7967_(mob)) return null;
        allies.add(mob.m_20148_());
        level.m_8767_(ParticleTypes.f_123745_, spot.f_82479_, spot.f_82480_ + 0.5, spot.f_82481_, 25, mob.m_20205_() / 2.0f, mob.m_20206_() / 2.0f, mob.m_20205_() / 2.0f, 0.03);
        DracosisAllies.assist(mob, m_5448_());
        return mob;
    }

    /**
     * Tries 16 random angles at radius 3 to 7 plus the mob's width (3.6 to 7.6 for a width of
     * 0.6). Each angle is scanned from 3 blocks above down to 4 below for a solid top face with
     * room for the mob. If nothing fits, the fallback is half a block above the boss.
     */
    private Vec3 summonSpot(ServerLevel level, Mob mob) {
        for (int attempt = 0; attempt < 16; attempt++) {
            double ang = m_217043_().m_188500_() * Math.PI * 2;
            double r = 3.0 + m_217043_().m_188500_() * 4.0 + mob.m_20205_();
            double x = m_20185_() + Math.cos(ang) * r;
            double z = m_20189_() + Math.sin(ang) * r;
            for (int dy = 3; dy >= -4; dy--) {
                BlockPos feet = BlockPos.m_274561_(x, m_20186_() + dy, z);
                if (!level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) continue;
                if (!level.m_45756_(mob, mob.m_6972_(mob.m_20089_()).m_20384_(x, feet.m_123342_(), z))) continue;
                return new Vec3(x, feet.m_123342_(), z);
            }
        }
        return m_20182_().m_82520_(0.0, 0.5, 0.0);
    }

    /**
     * Creates the PlayerPersisted subtag on first use, so callers can read and write it without
     * null checks.
     */
    private static net.minecraft.nbt.CompoundTag persisted(Player p) {
        net.minecraft.nbt.CompoundTag root = p.getPersistentData();
        if (!root.m_128441_("PlayerPersisted")) root.m_128365_("PlayerPersisted", new net.minecraft.nbt.CompoundTag());
        return root.m_128469_("PlayerPersisted");
    }

    /**
     * arrivalChecked is set first, so the check is marked done even when it exits early. It scans
     * players within 256 blocks (squared distance 65536) who carry the beaten flag.
     */
    private void checkReturnAgainstCursedSteel() {
        arrivalChecked = true;
        if (isLineupDummy() || !(m_9236_() instanceof ServerLevel level)) return;
        double r = 256.0;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20280_(this) > r * r || p.m_5833_()) continue;
            if (!persisted(p).m_128471_("goldswands_dracosis_beaten")) continue;
            if (CursedSteelArmorEvents.hasFullSet(p)) ModAdvancements.award(p, "death_wish_ii_he_returns", "returned");
        }
    }

    /**
     * The niceTry handler sees health lost since hitHealthBefore, clamped at zero: 40 before and
     * -5 now counts as 40. On the server, the first call starts the defeat and returns without the
     * normal path, as do later calls until defeatDone. Lineup dummies and sparring skip straight
     * through.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (!m_9236_().m_5776_() && niceTry.hitHealthBefore > 0.0f) {
            float lost = niceTry.hitHealthBefore - Math.max(0.0f, m_21223_());
            Entity by = niceTry.hitBy;
            // Reset so the same hit is never counted twice.
            niceTry.hitHealthBefore = -1.0f;
            if (niceTry.onDamage(this, by, lost)) return;
        }
        if (!m_9236_().m_5776_() && !defeatDone && !isLineupDummy() && !isSparring()) {
            if (defeatTick < 0) startDefeat(source);
            return;
        }
        super.m_6667_(source);
        if (m_9236_().m_5776_() || isLineupDummy()) return;
        if (attack == Attack.DET_CHARGE) recordDetonationEnd(true);
        brain().commitAll(true);
        // The killing player is credited even if they were not in fighters yet.
        if (source.m_7639_() instanceof ServerPlayer killer) fighters.add(killer.m_20148_());
        if (!(m_9236_() instanceof ServerLevel level)) return;
        for (UUID id : fighters) {
            // Only living players in this level within 128 blocks are credited.
            if (!(level.m_46003_(id) instanceof ServerPlayer p) || !p.m_6084_() || p.m_20280_(this) > 128 * 128) continue;
            net.minecraft.nbt.CompoundTag data = persisted(p);
            // Wins 1, 2 and 3 unlock successive advancements. A full cursed-steel set also sets
            // the beaten flag that checkReturnAgainstCursedSteel reads, and counts separate wins
            // for a second-win award.
            int wins = data.m_128451_("goldswands_dracosis_wins") + 1;
            data.m_128405_("goldswands_dracosis_wins", wins);
            ModAdvancements.award(p, "overpower", "won");
            if (wins >= 2) ModAdvancements.award(p, "adapt", "won");
            if (wins >= 3) ModAdvancements.award(p, "overcome", "won");
            if (CursedSteelArmorEvents.hasFullSet(p)) {
                data.m_128379_("goldswands_dracosis_beaten", true);
                ModAdvancements.award(p, "lucky_try", "beaten");
                int cursedWins = data.m_128451_("goldswands_dracosis_cursed_steel_wins") + 1;
                data.m_128405_("goldswands_dracosis_cursed_steel_wins", cursedWins);
                if (cursedWins >= 2) ModAdvancements.award(p, "absolute_adaptation", "adapted");
            }
        }
    }

    public boolean isAttacking() { return attack != Attack.NONE; }
    public boolean isChargingMana() { return attack == Attack.BEAM_CHARGE || attack == Attack.DET_CHARGE; }

    /**
     * The decision is rerolled when 60 ticks pass or the target changes. It needs health above 30%
     * and a roll below urgency × 0.6, so an urgency of 0.5 presses 30% of the time.
     */
    private boolean pressing(LivingEntity t) {
        if (isLineupDummy()) return false;
        long now = m_9236_().m_46467_();
        if (now >= pressingUntil || !t.m_20148_().equals(pressingFor)) {
            pressingFor = t.m_20148_();
            pressingUntil = now + 60;
            pressingNow = m_21223_() > m_21233_() * 0.30f
                    && m_217043_().m_188501_() < brain().urgency(t) * 0.6f;
        }
        return pressingNow;
    }

    String simAttackName() { return attack.name(); }

    /**
     * Builds a one-line summary of the fight state, with the target's distance and the boss's
     * position and health.
     */
    String simState() {
        LivingEntity t = m_5448_();
        return "atk=" + attack + " tp=" + teleportPhase + "/" + teleportTick + " med=" + meditating
                + " call=" + callTick + " departing=" + departing + " bored=" + bored
                + " canAct=" + canAct() + " gap=" + attackGap + " kiteCd=" + kiteCooldown
                + " absorbed=" + (absorbedType != null) + " magicBlk=" + magicBlockTicks
                + " target=" + (t == null ? "null" : t.m_7755_().getString() + "@"
                        + String.format("%.1f", m_20270_(t)) + (t.f_19802_ > 10 ? "(iframes)" : ""))
                + " lastHurtBy=" + (m_21188_() == null ? "null" : m_21188_().m_7755_().getString())
                + String.format(" pos=%.1f,%.1f,%.1f hp=%.0f", m_20185_(), m_20186_(), m_20189_(), m_21223_());
    }

    public boolean hasBlockCharge() { return magicBlockTicks > 0; }
    private boolean blockReady() { return absorbedType == null && blockLockout <= 0; }

    /**
     * True when the move fills two or more of the last three slots.
     */
    private boolean boring(Move m) {
        int n = 0;
        for (Move r : recentMoves) if (r == m) n++;
        return n >= 2;
    }

    /**
     * Drops the oldest entries so at most three remain.
     */
    private void remember(Move m) {
        recentMoves.addLast(m);
        while (recentMoves.size() > 3) recentMoves.removeFirst();
    }

    /*
     * Runs a boss mob's combat brain: tryStartAttack chooses moves through fixed priority checks and
     * then a weighted random pool, scaled by the learning object from brain(). The teleport helpers
     * startAmbush, startRise and tickDodge hand off to startTeleport, and onTeleportArrived closes
     * each trip by chaining rise strikes or arming an ambush follow-up. The tick helpers (dodging,
     * fall catching, blinking from falling blocks) share one rule: none starts a teleport while
     * another is in progress or while callTick is set. All of them read and write the same attack,
     * cooldown and teleport fields, so a move started in one path blocks the others.
     */

    /**
     * Fixed at 3 whatever the boss's state.
     */
    public int m_6056_() { return 3; }

    /** Picks and starts the next attack against the target; returns whether one began. */
    private boolean tryStartAttack(LivingEntity t) {
        // Checks run cheapest first: any active field, stun, running attack or gap cancels the
        // pick before distance or sight is measured.
        if (levelField != LevelField.NONE || levelFieldStun > 0) return false;
        if (attack != Attack.NONE || attackGap > 0) return false;
        // Skips a target whose f_19802_ is over 10, so no attack is started on it yet.
        if (t.f_19802_ > 10) return false;
        double dist = this.m_20270_(t);
        boolean sees = this.m_142582_(t);
        // Something absorbed earlier is spat back once it has been held a second.
        if (absorbedType != null && f_19797_ - absorbedAt >= 20) {
            LivingEntity best = spitTarget(t);
            if (best != null) {
                startAttack(Attack.SPIT, best);
                return true;
            }
        }
        // The flag is cleared whether or not the beam fires, so a blocked beam is not retried
        // automatically.
        if (beamNext) {
            beamNext = false;
            if (sees && dist > 5.0 && dist <= 64.0 && beamGuardNeeded() == null) {
                startAttack(Attack.BEAM_CHARGE, t);
                return true;
            }
        }
        if (tryFlankShield(t)) return true;
        // The slam needs the target within 3 and its predicted spot within 5.5 of the boss, so a
        // target that is close but expected to flee is skipped.
        if (slamCooldown <= 0 && dist <= 3.0 && predictedSpot(t, "SLAM").m_82554_(this.m_20182_()) <= 5.5
                && !boring(Move.SLAM) && learnedWorth(Move.SLAM, t)) {
            startAttack(Attack.SLAM, t);
            return true;
        }
        // Being afflicted forces the portal ahead of every learned check; only boredom can stop
        // it.
        if (blockReady() && magicBlockTicks <= 0 && afflicted() && !boring(Move.PORTAL)) {
            startAttack(Attack.PORTAL, t);
            return true;
        }
        // The portal is raised against expected magic unless the target is pressing, in which case
        // it fires only if a spell seems aimed at him or another boss of this class is charging
        // mana.
        if (blockReady() && magicBlockTicks <= 0 && expectsMagicFrom(t) && !boring(Move.PORTAL)
                && learnedWorth(Move.PORTAL, t) && (!pressing(t) || sensesSpellAimedAtMe(t)
                || t instanceof DracosisBossEntity other && other.isChargingMana())) {
            startAttack(Attack.PORTAL, t);
            return true;
        }
        if (jumpCooldown <= 0 && rodBlockTicks <= 0 && brain().predictsPhysical(t) && dist <= 10.8
                && !boring(Move.JUMP) && learnedWorth(Move.JUMP, t) && !pressing(t)) {
            startAttack(Attack.JUMP, t);
            return true;
        }
        if (wantsToDetonate(t) && !boring(Move.DETONATION) && learnedWorth(Move.DETONATION, t)) {
            startAttack(Attack.DET_CHARGE, t);
            return true;
        }

        // Weighted pool of everything currently usable.
        List<Attack> pool = new ArrayList<>();
        List<Float> weights = new ArrayList<>();
        if (barrageCooldown <= 0 && sees && dist <= 24.0 && !boring(Move.BARRAGE)) {
            pool.add(Attack.BARRAGE);
            weights.add(0.4F);
        }
        if (whipCooldown <= 0 && predictedDodgeSpot(t).m_82554_(this.m_20182_()) <= 7.0 && !boring(Move.WHIP)) {
            pool.add(Attack.WHIP);
            weights.add(0.2F);
        }
        // When the beam is wanted but a trick demands a guard, the guard move takes the beam's
        // 0.15 weight instead, if that move is ready.
        if (sees && dist > 5.0 && dist <= 64.0 && !boring(Move.BEAM)) {
            Attack guard = beamGuardNeeded();
            if (guard == null) {
                pool.add(Attack.BEAM_CHARGE);
                weights.add(0.15F);
            } else if (guard == Attack.JUMP && jumpCooldown <= 0 && dist <= 10.8) {
                pool.add(Attack.JUMP);
                weights.add(0.15F);
            } else if (guard == Attack.PORTAL && blockReady() && magicBlockTicks <= 0) {
                pool.add(Attack.PORTAL);
                weights.add(0.15F);
            }
        }
        if (teleportPhase == TeleportPhase.NONE && dist >= 5.0 && dist <= 24.0 && !boring(Move.AMBUSH)) {
            pool.add(Attack.AMBUSH);
            weights.add(0.08F);
        }
        if (riseCooldown <= 0 && teleportPhase == TeleportPhase.NONE && dist >= 5.0 && dist <= 24.0
                && !boring(Move.RISE)) {
            pool.add(Attack.RISE);
            weights.add(0.08F);
        }
        if (copyCooldown <= 0 && sees && dist <= 32.0 && !boring(Move.COPY)) {
            // pickCopy may return null; copyKey is set as soon as COPY enters the pool, even if
            // another attack is rolled.
            String key = pickCopy(t);
            if (key != null) {
                copyKey = key;
                pool.add(Attack.COPY);
                weights.add(0.15F);
            }
        }
        if (sees && dist <= 30.0 && blastMana >= 2 && !boring(Move.BLAST)) {
            pool.add(Attack.BLAST);
            weights.add(0.15F);
        }
        if (jumpCooldown <= 0 && predictedSpot(t, "JUMP").m_82554_(this.m_20182_()) <= 4.8 && !boring(Move.JUMP)) {
            pool.add(Attack.JUMP);
            weights.add(0.1F);
        }
        if (chargeCooldown <= 0 && sees && dist >= 5.0 && dist <= 28.0 && !boring(Move.CHARGE)) {
            pool.add(Attack.CHARGE);
            weights.add(0.15F);
        }
        // Weight grows as m_21223_ falls relative to m_21233_: at a ratio of 0.5 it is 0.1 + 0.3 ×
        // 0.5 = 0.25, and at the 0.9 cutoff about 0.13.
        if (lifeStealCooldown <= 0 && dist <= 8.0 && this.m_21223_() <= this.m_21233_() * 0.9F && !boring(Move.LIFE_STEAL)) {
            pool.add(Attack.LIFE_STEAL);
            weights.add(0.1F + 0.3F * (1.0F - this.m_21223_() / this.m_21233_()));
        }
        // Only one energy projectile lives at a time; a new one is allowed once the stored one is
        // null or fails m_6084_.
        if (energyCooldown <= 0 && sees && dist >= 8.0 && (liveEnergy == null || !liveEnergy.m_6084_())
                && !boring(Move.ENERGY)) {
            pool.add(Attack.ENERGY);
            weights.add(0.12F);
        }
        if (meleeCooldown <= 0 && dist <= 24.0 && !boring(Move.MELEE)) {
            pool.add(Attack.MELEE);
            weights.add(0.03F);
        }
        if (pool.isEmpty()) return false;

        // Against a full ward only the barrage is pushed; otherwise only attacks that fit through a gap remain.
        if (t instanceof Player wardHolder && MagmaKingEvents.isActive(wardHolder)) {
            int up = MagmaKingEvents.shieldsUp(wardHolder);
            for (int i = pool.size() - 1; i >= 0; i--) {
                Attack a = pool.get(i);
                // With four or more shields up nothing is removed; the barrage weight is
                // multiplied by 6, so 0.4 becomes 2.4.
                if (up >= 4) {
                    if (a == Attack.BARRAGE) weights.set(i, weights.get(i) * 6.0F);
                } else if (!throughGap(wardHolder, a)) {
                    pool.remove(i);
                    weights.remove(i);
                }
            }
            if (pool.isEmpty()) return false;
        }

        // Attacks with no Move get an empty name and keep their base weight; mult is read by the
        // same index as names.
        List<String> names = new ArrayList<>();
        for (Attack a : pool) {
            Move move = moveOf(a);
            names.add(move != null ? move.name() : "");
        }
        float[] mult = brain().damageWeights(names, t);
        for (int i = 0; i < pool.size(); i++) {
            if (!names.get(i).isEmpty()) weights.set(i, weights.get(i) * mult[i]);
        }

        // The flag is spent on this pick even if the roll later fails; close strikes get six times
        // their weight and both teleport moves drop to zero, so he won't immediately blink away
        // again.
        if (ambushFollowUp) {
            ambushFollowUp = false;
            for (int i = 0; i < pool.size(); i++) {
                Attack a = pool.get(i);
                if (a == Attack.WHIP || a == Attack.MELEE || a == Attack.LIFE_STEAL || a == Attack.SLAM) {
                    weights.set(i, weights.get(i) * 6.0F);
                }
                if (a == Attack.AMBUSH || a == Attack.RISE) weights.set(i, 0.0F);
            }
        }

        float total = 0.0F;
        for (Float f : weights) {
            float w = f;
            total += w;
        }
        if (total <= 0.0F) return false;
        // Example: BARRAGE 0.4 and WHIP 0.2 give total 0.6; a roll of 0.5 leaves 0.1 after
        // BARRAGE, then -0.1 after WHIP, so WHIP is picked.
        float roll = this.m_217043_().m_188501_() * total;
        for (int i = 0; i < pool.size(); i++) {
            roll -= weights.get(i);
            // The last entry is always taken when reached, so float rounding that leaves roll
            // slightly above zero still yields a pick.
            if (!(roll <= 0.0F) && i != pool.size() - 1) continue;
            Attack pick = pool.get(i);
            if (pick == Attack.AMBUSH) return startAmbush(t);
            if (pick == Attack.RISE) return startRise(t);
            // Using the guard move now queues the beam for the next call, which the beamNext
            // branch above consumes.
            if ((pick == Attack.JUMP || pick == Attack.PORTAL) && beamGuardNeeded() == pick) beamNext = true;
            startAttack(pick, t);
            return true;
        }
        return false;
    }

    /** The move that must cover the beam first, or null when the beam is safe to fire. */
    @Nullable private Attack beamGuardNeeded() {
        // The physical guard is checked first, so when both tricks are known and neither block is
        // up, JUMP is required before PORTAL.
        if (DracosisTricks.knows("PUNISH_BEAM_PHYS") && rodBlockTicks <= 0) return Attack.JUMP;
        if (DracosisTricks.knows("PUNISH_BEAM_MAGIC") && magicBlockTicks <= 0) return Attack.PORTAL;
        return null;
    }

    private boolean startAmbush(LivingEntity t) {
        // Nothing is recorded if the teleport cannot start, and the false result lets the caller
        // try again on a later tick.
        if (!startTeleport(behind(t))) return false;
        remember(Move.AMBUSH);
        // The stored target is what onTeleportArrived looks for to arm the close-range follow-up.
        ambushTarget = t.m_20148_();
        if (!isLineupDummy()) brain().onChase(t, 116);
        return true;
    }

    private boolean startRise(LivingEntity t) {
        Vec3 spot = groundAt(predictedSpot(t, "RISE"));
        if (!startTeleport(spot)) return false;
        noteRiseAim(t);
        remember(Move.RISE);
        // Only a fresh rise sets three strikes; a chain already under way keeps its count.
        if (riseStrikesLeft <= 0) riseStrikesLeft = 3;
        riseTarget = t.m_20148_();
        openDodgeTrap(t, "RISE");
        return true;
    }

    /** Stores where the target stood and the flat direction from the boss to it. */
    private void noteRiseAim(LivingEntity t) {
        // Multiplying by (1, 0, 1) drops height, so only the ground-plane direction is kept.
        Vec3 forward = t.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        riseAimStart = t.m_20182_();
        // A target straight above or below gives an almost zero flat offset; the direction then
        // stays null and riseHit records no dodge.
        riseAimFwd = forward.m_82556_() > 1e-06 ? forward.m_82541_() : null;
    }

    private void riseHit() {
        LivingEntity t = riseTarget != null && this.m_9236_() instanceof ServerLevel serverLevel
                && serverLevel.m_8791_(riseTarget) instanceof LivingEntity living ? living : null;
        // Record how far the target moved forward and sideways since the aim, for dodge learning.
        if (t != null && !isLineupDummy() && riseAimStart != null && riseAimFwd != null) {
            Vec3 moved = t.m_20182_().m_82546_(riseAimStart).m_82542_(1.0, 0.0, 1.0);
            // right is forward turned a quarter turn in the plane: with forward (1, 0, 0), right
            // is (0, 0, 1), so a move of (2, 0, -3) records 2 forward and -3 sideways.
            Vec3 right = new Vec3(-riseAimFwd.f_82481_, 0.0, riseAimFwd.f_82479_);
            DracosisMemoryStore.get().recordDodge(t, "RISE", moved.m_82526_(riseAimFwd), moved.m_82526_(right));
        }
        // The box is widened 1.8 sideways and 1.0 up and down, and the flat-distance test below
        // trims it to a circle of 1.8 plus half the victim's width.
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82377_(1.8, 1.0, 1.8))) {
            if (e != this && e.m_6084_() && !DracosisAllies.sameSide(this, e)
                    && !(e.m_20182_().m_82546_(this.m_20182_()).m_165924_() > 1.8 + e.m_20205_() / 2.0F)) {
                e.m_6469_(damage(SLAM_DAMAGE), 12.0F);
                // The upward push is added to the victim's current motion, and f_19864_ is set for
                // the knockback.
                e.m_20256_(e.m_20184_().m_82520_(0.0, 1.1, 0.0));
                e.f_19864_ = true;
            }
        }
        if (this.m_9236_() instanceof ServerLevel sl) {
            // Particles use the block under the boss's feet, so the burst matches the ground he
            // rose from.
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, this.m_9236_().m_8055_(this.m_20183_().m_7495_())),
                    this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 40, 1.0, 0.2, 1.0, 0.2);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12601_, SoundSource.HOSTILE, 1.2F, 0.6F);
        }
    }

    private void onTeleportArrived() {
        if (ambushTarget != null) {
            ambushTarget = null;
            ambushFollowUp = true;
            // A zero gap lets tryStartAttack pick on the next call, which is where ambushFollowUp
            // is read.
            attackGap = 0;
        }
        // Decrementing before the chain check gives three arrivals from a count of 3: 3 to 2
        // chains, 2 to 1 chains, and 1 to 0 ends the run.
        if (riseStrikesLeft > 0) {
            riseStrikesLeft--;
            LivingEntity t = riseTarget != null && this.m_9236_() instanceof ServerLevel serverLevel
                    && serverLevel.m_8791_(riseTarget) instanceof LivingEntity living && living.m_6084_() ? living : null;
            // Chain the next rise strike while the target lives and nothing else is going on.
            if (riseStrikesLeft > 0 && t != null && defeatTick < 0 && attack == Attack.NONE
                    && startTeleport(groundAt(predictedSpot(t, "RISE")))) {
                noteRiseAim(t);
                return;
            }
            // Reached when the run ends or when a chain teleport can't start, the target is gone,
            // he is defeated or an attack is running; each case applies the 400-tick rise
            // cooldown.
            riseStrikesLeft = 0;
            riseTarget = null;
            riseCooldown = RISE_COOLDOWN;
        }
    }

    /** Teleports aside or in when a foe that can hit him is expected to attack. */
    private void tickDodge() {
        // A detonation charge is the only attack that may be interrupted by a dodge.
        if (teleportPhase != TeleportPhase.NONE || teleportChaseCooldown > 0 || meditating || callTick >= 0) return;
        if (attack != Attack.NONE && attack != Attack.DET_CHARGE) return;
        // Dodge checks run only on even ticks, halving the brain queries.
        if (f_19797_ % 2 != 0) return;
        List<LivingEntity> shooters = new ArrayList<>(this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(48.0),
                other -> other != this && other.m_6084_() && !DracosisAllies.sameSide(this, other) && m_6779_(other)));
        LivingEntity current = this.m_5448_();
        // The current target is added even from outside the 48-block search box or when m_6779_
        // rejects it.
        if (current != null && current.m_6084_() && !shooters.contains(current)) shooters.add(current);
        for (LivingEntity e : shooters) {
            if (!brain().shouldDodge(e)) continue;
            // A foe worth dodging becomes the target if he has none alive.
            if (this.m_5448_() == null || !this.m_5448_().m_6084_()) this.m_6710_(e);
            if (!brain().worth("DODGE", e, 0.15) || pressing(e)) continue;
            Vec3 line = this.m_20182_().m_82546_(e.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // A foe standing on the same spot gives a zero line, so a fixed direction is used to
            // keep the normalise step defined.
            if (line.m_82556_() < 0.0001) line = new Vec3(1.0, 0.0, 0.0);
            double left = brain().sampleSuccess("DODGE_LEFT", e);
            double right = brain().sampleSuccess("DODGE_RIGHT", e);
            double in = brain().sampleSuccess("DODGE_IN", e) + 0.3 * brain().urgency(e);
            // Ties go to DODGE_IN, then to DODGE_LEFT; the urgency bonus makes closing in likelier
            // as urgency grows.
            String way = in >= left && in >= right ? "DODGE_IN" : left >= right ? "DODGE_LEFT" : "DODGE_RIGHT";
            // The side spot lies 8 blocks along the line turned a quarter turn: a line of (0, 0,
            // 5) gives (-1, 0, 0), so left lands 8 blocks toward negative x and right 8 toward
            // positive x.
            Vec3 spot = way.equals("DODGE_IN") ? arrivalNear(e)
                    : groundAt(this.m_20182_().m_82549_(new Vec3(-line.f_82481_, 0.0, line.f_82479_).m_82541_()
                    .m_82490_(way.equals("DODGE_LEFT") ? 8.0 : -8.0)));
            if (startTeleport(spot)) {
                teleportChaseCooldown = 0;
                brain().onDefenseStart("DODGE", e, 62);
                brain().onDefenseStart(way, e, 62);
            }
            // Only the first foe that passes all checks is handled, even when its teleport fails
            // to start.
            return;
        }
    }

    private static boolean isPositionalHazard(DamageSource source) {
        // Damage that carries an m_7639_ value is never treated as a place hazard.
        if (source.m_7639_() != null) return false;
        for (ResourceKey<DamageType> key : POSITIONAL_HAZARDS) {
            if (source.m_276093_(key)) return true;
        }
        return false;
    }

    /** A dry, standable spot around a point — for dodging lava or a killing fall. */
    @Nullable private Vec3 safeSpotNear(Vec3 from, double radius) {
        // Twelve random angles on a circle of the given radius are tried; if all fail the result
        // is null and callers do nothing.
        for (int i = 0; i < 12; i++) {
            double angle = this.m_217043_().m_188500_() * Math.PI * 2.0;
            Vec3 probe = from.m_82520_(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
            BlockPos col = BlockPos.m_274446_(probe);
            if (!this.m_9236_().m_46805_(col)) continue;
            Vec3 ground = groundAt(probe);
            BlockPos feet = BlockPos.m_274446_(ground);
            BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
            // A spot is refused when the block below is empty, when fluid is at the feet or below,
            // when the block below is one of the listed blocks, or when the feet block has the
            // tagged type.
            if (below.m_60795_()
                    || !this.m_9236_().m_6425_(feet).m_76178_()
                    || !this.m_9236_().m_6425_(feet.m_7495_()).m_76178_()
                    || below.m_60713_(Blocks.f_50450_) || below.m_60713_(Blocks.f_50128_) || below.m_60713_(Blocks.f_152588_)
                    || this.m_9236_().m_8055_(feet).m_204336_(BlockTags.f_13076_)) continue;
            // Finally the boss's box, placed at the ground spot, must fit the space there.
            if (!this.m_9236_().m_45756_(this, this.m_6972_(this.m_20089_()).m_20384_(ground.f_82479_, ground.f_82480_, ground.f_82481_))) continue;
            return ground;
        }
        return null;
    }

    /** Blink to a safe spot nearby, dropping the current attack and any meditation. */
    private void escapeHazard() {
        if (teleportPhase != TeleportPhase.NONE || callTick >= 0) return;
        Vec3 safe = safeSpotNear(this.m_20182_(), 10.0);
        if (safe == null) return;
        // A detonation charge keeps running through the escape; any other attack is ended before
        // the blink.
        if (attack != Attack.NONE && attack != Attack.DET_CHARGE) endAttack();
        stopMeditating(false);
        startTeleport(safe);
    }

    private void tickFallCatch() {
        // The catch is skipped while a platform exists or a teleport is running, so one fall makes
        // one platform.
        if (platform == null && teleportPhase == TeleportPhase.NONE && !this.m_20096_()
                && !this.m_20069_() && !this.m_20068_() && this.f_19789_ > 2.5F) {
            // Falling: throw up a floor and catch himself.
            openPlatform(this.m_20182_());
            // Zeroing the counter after opening the platform keeps the fall from counting past the
            // catch.
            this.f_19789_ = 0.0F;
            caughtFall = true;
        }
        // Still high above the ground on the platform: teleport down to a safe spot close by.
        if (caughtFall && platform != null && teleportPhase == TeleportPhase.NONE
                && attack == Attack.NONE && f_19797_ % 10 == 0) {
            Vec3 ground = groundAt(this.m_20182_());
            if (ground.f_82480_ < this.m_20186_() - 3.0) {
                // A radius of 1 keeps the landing spot almost directly under the platform.
                Vec3 spot = safeSpotNear(this.m_20182_(), 1.0);
                if (spot != null && startTeleport(spot)) caughtFall = false;
            } else caughtFall = false;
        }
        // Once the platform is gone nothing is left to step down from, so the pending descent is
        // dropped.
        if (platform == null) caughtFall = false;
    }

    // ---- Blink away from blocks falling onto him ----
    private void tickFallingBlocks() {
        if (f_19797_ % 4 != 0 || teleportPhase != TeleportPhase.NONE || callTick >= 0) return;
        // The search box is only 2 blocks wide but 24 tall, so blocks falling from far overhead
        // are noticed early.
        for (FallingBlockEntity fb : this.m_9236_().m_45976_(FallingBlockEntity.class,
                this.m_20191_().m_82377_(2.0, 24.0, 2.0))) {
            // Only blocks more than one block above him that are falling or still count; one
            // moving up faster than 0.05 is ignored.
            if (fb.m_20186_() > this.m_20186_() + 1.0 && fb.m_20184_().f_82480_ <= 0.05) {
                escapeHazard();
                return;
            }
        }
    }

    /*
     * Runs a boss mob's combat as a state machine whose current move lives in attack, attackTick,
     * attackTarget and attackHits. startAttack checks that the move has an animation clip, resets the
     * per-move state and records the move with the learning brain; per-tick helpers such as
     * tickFragmentCharge and lifeStealHit then apply its effects; endAttack sets that move's cooldown,
     * returns attack to NONE and sets attackGap before the next move. Decision helpers such as
     * expectsMagicFrom, wantsToDetonate, tryFlankShield and spitTarget read the brain,
     * DracosisMemoryStore and the target's gear. tickSecondSun reacts to active SecondSunEvents
     * threats by guarding or teleporting out. teleportPhase, callTick and meditating gate which
     * actions may start.
     */

    /**
     * Checked only every fifth tick. For each live threat in this level, the boss raises a magic
     * guard when within radius + 64, and teleports out when within radius + 8. Example: radius 20
     * guards from 84 blocks, flees from inside 28, and lands 32 blocks from the caster on the far
     * side.
     */
    private void tickSecondSun() {
        if (f_19797_ % 5 != 0) return;
        for (SecondSunEvents.Threat t : SecondSunEvents.activeThreats()) {
            if (t.caster().m_9236_() != m_9236_() || !t.caster().m_6084_()) continue;
            double d = m_20270_(t.caster());
            if (d > t.radius() + 64) continue;
            if (magicBlockTicks <= 0) {
                // Guard lasts at least 400 ticks or 40 past the threat's end: 1000 ticks left
                // gives 1040, 100 ticks left gives 400.
                magicBlockTicks = Math.max(400, t.ticksLeft() + 40);
                // The portal only opens when nothing else is running, so an attack in progress is
                // never replaced here.
                if (attack == Attack.NONE && !meditating && callTick < 0
                        && teleportPhase == TeleportPhase.NONE) {
                    startAttack(Attack.PORTAL, t.caster());
                }
            }
            if (d < t.radius() + 8 && teleportPhase == TeleportPhase.NONE && callTick < 0) {
                Vec3 away = m_20182_().m_82546_(t.caster().m_20182_()).m_82542_(1, 0, 1);
                // When the boss stands right above the caster the horizontal offset is zero and
                // cannot be normalised, so it falls back to the +X direction.
                if (away.m_82556_() < 1.0E-4) away = new Vec3(1, 0, 0);
                Vec3 out = t.caster().m_20182_()
                        .m_82549_(away.m_82541_().m_82490_(t.radius() + 12));
                // A safe spot is only searched for when the level reports the exit position as
                // loaded; otherwise no teleport happens this check.
                Vec3 spot = m_9236_().m_46805_(BlockPos.m_274446_(out))
                        ? safeSpotNear(out, 2) : null;
                if (spot != null) {
                    // Detonation charge and an open portal keep running through the teleport; any
                    // other attack is ended first so its cooldown applies.
                    if (attack != Attack.NONE && attack != Attack.DET_CHARGE
                            && attack != Attack.PORTAL) endAttack();
                    stopMeditating(false);
                    startTeleport(spot);
                }
            }
        }
    }

    /** Ticks from the start of an attack until it lands. */
    private int impactDelay(Attack a) {
        // Delays match the tick counts passed to beginAimLearning in startAttack; BARRAGE works
        // out to 38 ticks.
        return switch (a) {
            case SLAM      -> 41;
            case JUMP      -> 22;
            case BARRAGE   -> (int) Math.round(28.0) + 10;
            case WHIP      -> 26;
            case BLAST     -> 7;
            default        -> 0;
        };
    }

    /**
     * Beam charge always counts as landing; other moves ask MagmaKingEvents whether a hit at the
     * current game time plus the move's impact delay gets through the player's gap.
     */
    private boolean throughGap(Player player, Attack a) {
        if (a == Attack.BEAM_CHARGE) return true;
        return MagmaKingEvents.landsThroughGap(player, m_20182_(),
                m_9236_().m_46467_() + impactDelay(a));
    }

    private static boolean holdsShield(LivingEntity t) {
        return t.m_21205_().canPerformAction(ToolActions.SHIELD_BLOCK)
                || t.m_21206_().canPerformAction(ToolActions.SHIELD_BLOCK);
    }

    /**
     * Teleports 3 blocks behind a shield holder, but only once shields have failed against this
     * target or globally, and only if the target is roughly facing the boss (horizontal dot of at
     * least 0.2). The exact spot is used when the boss's shape fits there at the target's height;
     * otherwise groundAt picks one.
     */
    private boolean tryFlankShield(LivingEntity target) {
        boolean knowsShields = brain().failures(target, "SHIELD") > 0
                || DracosisMemoryStore.get().stat("global|why|SHIELD", 1)[0] >= 1;
        if (!holdsShield(target) || teleportPhase != TeleportPhase.NONE || !knowsShields) return false;
        Vec3 toMe = m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
        Vec3 look = target.m_20154_().m_82542_(1, 0, 1);
        // Zero-length vectors would break normalisation, so a target directly above or looking
        // straight up or down is skipped.
        if (toMe.m_82556_() < 1.0E-4 || look.m_82556_() < 1.0E-4) return false;
        if (toMe.m_82541_().m_82526_(look.m_82541_()) < 0.2) return false;
        Vec3 behind = target.m_20182_().m_82546_(look.m_82541_().m_82490_(3.0D));
        Vec3 spot = m_9236_().m_45756_(this, m_6972_(m_20089_()).m_20384_(
                behind.f_82479_, target.m_20186_(), behind.f_82481_))
                ? new Vec3(behind.f_82479_, target.m_20186_(), behind.f_82481_) : groundAt(behind);
        return startTeleport(spot);
    }

    private boolean learnedWorth(Move m, LivingEntity target) { return true; }

    /**
     * Checks run from cheapest to costliest and the first hit wins: recent magic damage, mage or
     * charging Dracosis, brain prediction, a sensed aimed spell, and finally a held wand item.
     */
    private boolean expectsMagicFrom(LivingEntity target) {
        Long last = lastMagicFrom.get(target.m_20148_());
        if (last != null && m_9236_().m_46467_() - last <= 200) return true;
        if (target instanceof MageEntity) return true;
        if (target instanceof DracosisBossEntity other && other.isChargingMana()) return true;

        if (brain().predictsMagic(target)) return true;

        if (sensesSpellAimedAtMe(target)) return true;
        ResourceLocation held =
                ForgeRegistries.ITEMS.getKey(
                        target.m_21205_().m_41720_());
        // A wand is any item from the goldswands namespace whose path contains "wand".
        return held != null && held.m_135827_().equals("goldswands")
                && held.m_135815_().contains("wand");
    }
    /**
     * True only for a target within 48 blocks that has a ready spell, looks almost straight at the
     * boss's eyes (dot of at least 0.85), and that spell has been logged as a threat for this
     * opponent or globally.
     */
    private boolean sensesSpellAimedAtMe(LivingEntity target) {
        String key = DracosisEnergySense.readySpell(target);
        if (key == null || m_20270_(target) > 48) return false;
        Vec3 toMe = m_146892_().m_82546_(target.m_146892_());
        if (toMe.m_82556_() < 1.0E-4 || toMe.m_82541_().m_82526_(target.m_20154_()) < 0.85) return false;
        DracosisMemoryStore store = DracosisMemoryStore.get();
        return store.stat("opp:" + DracosisMemoryStore.opponentKey(target) + "|threat|spell:" + key, 2)[0] >= 1
                || store.stat("global|threat|spell:" + key, 2)[0] >= 1;
    }
    /**
     * Spell hits, the magic-bypassing tag, two vanilla magic types and MANA_DAMAGE all count as
     * magic.
     */
    private static boolean isMagic(DamageSource src) {
        return SpellKillCredit.isSpellHit(src) || src.m_269533_(DamageTypeTags.f_268731_)
                || src.m_276093_(DamageTypes.f_268515_) || src.m_276093_(DamageTypes.f_268530_)
                || src.m_276093_(MANA_DAMAGE);
    }

    /** Whether the moment is right to start the Detonation. */
    private boolean wantsToDetonate(LivingEntity target) {
        // Each check is a veto; detonation goes ahead only when the target is busy with an ally
        // while at least two allies live, or is more than 16 blocks away. Example: a target 20
        // blocks off with no vetoes returns true.
        if (m_9236_().m_46467_() < nextDetonationAllowed) return false;
        // Skipped against a target wearing four or more manaite pieces once any blocking by
        // manaite has been learned.
        if (DracosisMemoryStore.get().knowsManaiteBlocksAnyone()
                && ManaBurst.manaitePiecesWorn(target) >= 4) return false;
        if (DracosisTricks.knows("PUNISH_DETONATION") && seenByEnemy(64)) return false;
        if (expectsMagicFrom(target) && m_142582_(target)) return false;
        if (!brain().detonationSafe(target, m_21223_(), m_21233_())) return false;
        boolean shielded = liveAllies().size() >= 2 && isBusyWithAlly(target);
        boolean unbothered = m_20270_(target) > 16;
        return shielded || unbothered;
    }

    /**
     * Keeps the current target while it is alive, visible and within 30 blocks; otherwise picks
     * the nearest visible, attackable enemy in a 30-block box, or null when none qualifies.
     */
    private LivingEntity spitTarget(LivingEntity current) {
        if (current != null && current.m_6084_() && m_142582_(current) && m_20270_(current) <= 30) return current;
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(30))) {
            if (e == this || !e.m_6084_() || DracosisAllies.sameSide(this, e)
                    || !m_6779_(e) || !m_142582_(e)) continue;
            // Squared distance is enough for comparing which entity is nearest.
            double d = m_20280_(e);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }
    /**
     * Maps attack phases to the move the brain learns about; NONE, ABSORB and SPIT have no move
     * and give null.
     */
    private static Move moveOf(Attack a) {
        return switch (a) {
            case BARRAGE                      -> Move.BARRAGE;
            case WHIP                         -> Move.WHIP;
            case JUMP                         -> Move.JUMP;
            case SLAM                         -> Move.SLAM;
            case BLAST                        -> Move.BLAST;
            case BEAM_CHARGE, BEAM_FIRE       -> Move.BEAM;
            case DET_CHARGE, DETONATE         -> Move.DETONATION;
            case PORTAL                       -> Move.PORTAL;
            case CHARGE                       -> Move.CHARGE;
            case LIFE_STEAL                   -> Move.LIFE_STEAL;
            case ENERGY                       -> Move.ENERGY;
            case MELEE                        -> Move.MELEE;
            case COPY                         -> Move.COPY;
            case AMBUSH                       -> Move.AMBUSH;
            case RISE                         -> Move.RISE;
            default                           -> null;
        };
    }

    /**
     * Returns with no state changed when the move has no named clip or clipIndex finds none, so
     * callers must not assume the attack began. COPY reuses the Mana Blast clip and the portal,
     * absorb and spit phases share one clip.
     */
    private void startAttack(Attack which, LivingEntity target) {
        String n = switch (which) {
            case BARRAGE         -> "Sword Barrage";
            case WHIP            -> "Sword Wave Attack";
            case JUMP            -> "Jump in Battle";
            case SLAM            -> "Main Scene";
            case BLAST           -> "Mana Blast";
            case BEAM_CHARGE     -> "Mana Beam Charge";
            case BEAM_FIRE       -> "Mana Beam Fire";
            case PORTAL, ABSORB, SPIT -> "Attack Block";
            case DET_CHARGE      -> "Detonation Charge";
            case DETONATE        -> "Detonation";
            case CHARGE          -> "Charge";
            case LIFE_STEAL      -> "Life Steal";
            case ENERGY          -> "Destruction Energy";
            case MELEE           -> "Sword Strike";
            case COPY            -> "Mana Blast";
            default              -> null;
        };
        int clip = n == null ? -1 : clipIndex(n);
        if (clip < 0) return;
        // Records whether the beam started while a rod or magic guard was still up.
        beamAfterGuard = which == Attack.BEAM_CHARGE && (rodBlockTicks > 0 || magicBlockTicks > 0);
        f_19804_.m_135381_(COPYING, which == Attack.COPY);
        if (which == Attack.BEAM_CHARGE) { beamChargeTaken = 0; beamChargeMagicHit = false; }
        if (target != null && target != this) {
            switch (which) {
                // Opens a dodge trap for the moves the target might sidestep; Charge and Energy
                // reuse the BARRAGE label.
                case WHIP       -> openDodgeTrap(target, "WHIP");
                case BEAM_FIRE  -> openDodgeTrap(target, "BEAM");
                case CHARGE, ENERGY -> openDodgeTrap(target, "BARRAGE");
                default -> {}
            }
        }

        Move m = moveOf(which);
        // Follow-up phases are not counted again, so each beam or detonation is remembered and
        // reported once.
        if (m != null && which != Attack.BEAM_FIRE && which != Attack.DETONATE) remember(m);
        if (m != null && which != Attack.BEAM_FIRE && which != Attack.DETONATE && !isLineupDummy()) brain().onAttackStart(m.name(), target);

        attack = which;
        attackTick = 0;
        attackTarget = target;
        attackHits.clear();
        // Stops pathfinding so movement during the attack comes only from the attack's own code.
        m_21573_().m_26573_();
        if (which == Attack.PORTAL) {
            // A portal always grants a full 400-tick magic guard, overwriting any shorter one.
            magicBlockTicks = Math.max(magicBlockTicks, 400);
            if (portalCure()) brain().onPortalAbsorbed();
        }
        aimMove = null;
        if (target != null) switch (which) {
            case JUMP    -> beginAimLearning("JUMP", target, 22);
            case SLAM    -> beginAimLearning("SLAM", target, 41);
            case BARRAGE -> beginAimLearning("BARRAGE", target, (int) Math.round(28.0) + 10);
            case BEAM_FIRE -> beginAimLearning("BEAM", target, 10);
            default      -> {}
        }
        if (which == Attack.CHARGE && target != null) {
            chargeDest    = target.m_20182_();
            chargeLast    = m_20182_();
            chargeTravelled = 0;
            chargeStuck   = 0;
            m_5496_(SoundEvents.f_12363_, 2.0F, 0.6F);
        }
        if (which == Attack.LIFE_STEAL) {
            m_5496_(SoundEvents.f_215769_, 1.5F, 1.0F);
            // Life Steal cleanses every harmful effect on the boss
            for (MobEffectInstance e
                    : new ArrayList<>(m_21220_())) {
                if (e.m_19544_().m_19483_()
                        == MobEffectCategory.HARMFUL) {
                    m_21195_(e.m_19544_());
                }
            }
        }
        if (which == Attack.WHIP) aimWhip(target);
        else if (target != null) faceToward(target.m_20182_());
        // Both charged moves start their mana at 2 and reset their counters, so earlier charges
        // never leak in.
        if (which == Attack.BEAM_CHARGE) { chargedMana = 2; hurtWhileCharging = 0; noSightTicks = 0; }
        if (which == Attack.DET_CHARGE) {
            chargedMana = 2; detonationClipWanted = false; detonationChargeDamage = 0;
            detonationTargetId = target != null ? target.m_20148_() : null;
            detonationBrokenByMagic = false;
        }
        setAnimation(clip);
    }
    /**
     * Moves 0.25 blocks per tick horizontally toward chargeDest with a small downward push. Ends
     * on reaching within 0.6 blocks, after 80 ticks, or after 15 stuck ticks. The first enemy
     * touched takes 2 damage per block travelled, at least 2: a 6-block run deals 12.
     */
    private void tickFragmentCharge() {
        if (chargeDest == null) { endAttack(); return; }
        Vec3 to = chargeDest.m_82546_(m_20182_());
        to = new Vec3(to.f_82479_, 0.0, to.f_82481_);
        if (to.m_82553_() < 0.6 || attackTick >= 80) { endAttack(); return; }
        faceToward(chargeDest);
        Vec3 step = to.m_82541_().m_82490_(0.25);
        m_6478_(MoverType.SELF, new Vec3(step.f_82479_, -0.08, step.f_82481_));
        // Distance is measured from where the boss actually ended up, so blocked ticks add little
        // to chargeTravelled.
        double moved = m_20182_().m_82546_(chargeLast).m_82542_(1, 0, 1).m_82553_();
        chargeLast = m_20182_();
        chargeTravelled += moved;
        chargeStuck = moved < 0.02 ? chargeStuck + 1 : 0;
        if (chargeStuck >= 15) { endAttack(); return; }
        // The first enemy touched takes damage scaled by the distance charged
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(0.4))) {
            if (e == this || !e.m_6084_() || DracosisAllies.sameSide(this, e)) continue;
            e.m_6469_(m_269291_().m_269333_(this), (float) Math.max(2.0, 2.0 * chargeTravelled));
            e.m_147240_(1.5, m_20185_() - e.m_20185_(), m_20189_() - e.m_20189_());
            endAttack();
            return;
        }
    }

    /**
     * Splits 30 damage evenly among enemies within 8 blocks inside the front cone: three targets
     * take 10 each. The boss heals by the health they actually lost, not by the damage dealt.
     */
    private void lifeStealHit() {
        Vec3 origin = m_20182_().m_82520_(0, m_20206_() * 0.5, 0);
        Vec3 look = Vec3.m_82498_(0, m_146908_());
        List<LivingEntity> hits = new ArrayList<>();
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(8))) {
            if (e == this || !e.m_6084_() || DracosisAllies.sameSide(this, e)) continue;
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(origin);
            double d = to.m_82553_();
            if (d > 8 || d < 1.0E-4 || to.m_82541_().m_82526_(look) < LIFE_STEAL_COS) continue;
            hits.add(e);
        }
        if (hits.isEmpty()) return;
        float share = 30.0F / hits.size();
        float healed = 0;
        for (LivingEntity e : hits) {
            float before = e.m_21223_();
            e.m_6469_(m_269291_().m_269333_(this), share);
            // Uses the measured drop in health, so armour, immunity or an already-dead target
            // reduce the healing.
            healed += Math.max(0, before - e.m_21223_());
        }
        if (healed > 0) m_5634_(healed);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123798_, m_20185_(), m_20186_() + 2, m_20189_(),
                    20, 1.5, 1.0, 1.5, 0.1);
        }
    }

    /**
     * Sets the ending move's cooldown, then the gap before the next attack: 30 ticks scaled by 1 -
     * 0.8 × urgency. Urgency 0.5 gives round(30 × 0.6) = 18, urgency 1 gives 6; a lineup dummy or
     * no target gets 30.
     */
    private void endAttack() {
        switch (attack) {
            case WHIP       -> whipCooldown    = WHIP_COOLDOWN;
            case BARRAGE    -> barrageCooldown = BARRAGE_COOLDOWN;
            case CHARGE     -> { chargeCooldown = CHARGE_COOLDOWN; chargeDest = null; }
            case LIFE_STEAL -> lifeStealCooldown = LIFE_STEAL_COOLDOWN;
            case ENERGY     -> energyCooldown = ENERGY_COOLDOWN;
            case MELEE      -> meleeCooldown = MELEE_COOLDOWN;
            case COPY       -> { copyCooldown = COPY_COOLDOWN; copyKey = null; f_19804_.m_135381_(COPYING, false); }
            case SPIT       -> f_19804_.m_135381_(SPITTING, false);
            case JUMP       -> jumpCooldown    = JUMP_COOLDOWN;
            case SLAM       -> slamCooldown    = SLAM_COOLDOWN;
            case DET_CHARGE, DETONATE -> nextDetonationAllowed = m_9236_().m_46467_() + DETONATION_REST;
            default         -> {}
        }
        // Read before attack is reset to NONE; a jump or portal leading into a planned beam leaves
        // no gap at all.
        boolean guardForBeam = beamNext && (attack == Attack.JUMP || attack == Attack.PORTAL);
        if (!isLineupDummy()) brain().onAttackEnd();
        // Falls back to the current target when the attack had none, so urgency can still be
        // asked.
        LivingEntity was = attackTarget != null ? attackTarget : m_5448_();
        attack = Attack.NONE;
        attackTarget = null;
        attackGap = isLineupDummy() || was == null ? 30
                : Math.round(30.0F * (1.0F - 0.8F * (float) brain().urgency(was)));
        if (guardForBeam) attackGap = 0;
    }
    /**
     * Turns body, head and yaw together on the horizontal plane; atan2 minus 90 degrees converts
     * to the yaw convention where 0 faces +Z. Positions closer than 0.001 blocks are ignored to
     * avoid an undefined angle.
     */
    private void faceToward(Vec3 target) {
        double dx = target.f_82479_ - m_20185_();
        double dz = target.f_82481_ - m_20189_();
        if (dx * dx + dz * dz < 1e-6) return;
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        m_146922_(yaw); m_5618_(yaw); m_5616_(yaw);
    }
    /**
     * Turns at most maxStep degrees per call toward the target from the eyes; yaw goes through
     * holdYaw while pitch is set directly, so reaching the aim takes several ticks for large
     * turns.
     */
    private void aimAt(Vec3 target, float maxStep) {
        Vec3 eye = m_146892_();
        double dx = target.f_82479_ - eye.f_82479_;
        double dy = target.f_82480_ - eye.f_82480_;
        double dz = target.f_82481_ - eye.f_82481_;
        float yaw   = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        float y = Mth.m_14148_(m_6080_(), yaw, maxStep);
        holdYaw(y);
        m_146926_(Mth.m_14121_(m_146909_(), pitch, maxStep));
    }

    /*
     * The members below turn model space into the world, run the attack in progress and keep the
     * Mana Blast pool. Model space is the bbmodel's: x to his side, y up, -z straight ahead,
     * turned with the body yaw as the renderer turns the model.
     */

    /** A model-space point (blocks) as a world position, turned with the body. */
    public Vec3 modelToWorld(double mx, double my, double mz) {
        double a = Math.toRadians(180.0F - this.f_20883_);
        double x = mx * Math.cos(a) + mz * Math.sin(a);
        double z = -mx * Math.sin(a) + mz * Math.cos(a);
        return this.m_20182_().m_82520_(x, my, z);
    }

    /** Bearing in degrees of a world offset from his facing; 0 is straight ahead. */
    public double modelYawOf(Vec3 off) {
        double a = Math.toRadians(180.0F - this.f_20883_);
        double mx = off.f_82479_ * Math.cos(a) - off.f_82481_ * Math.sin(a);
        double mz = off.f_82479_ * Math.sin(a) + off.f_82481_ * Math.cos(a);
        return Math.toDegrees(Math.atan2(mx, -mz));
    }

    /** The casting hand, where the Mana Blast leaves from. */
    public Vec3 handPosition() {
        return modelToWorld(-0.35, 1.35, -0.6);
    }

    /** The cupped hands before his chest, where the Mana Beam gathers. */
    public Vec3 cuppedHands() {
        return modelToWorld(0.0, 1.2, -0.5);
    }

    /** Sets body, head and yaw to one value, so an attack keeps its heading. */
    private void holdYaw(float yaw) {
        m_146922_(yaw); m_5618_(yaw); m_5616_(yaw);
    }

    /** A hit of one of his own damage types, caused by him. */
    private DamageSource damage(ResourceKey<DamageType> type) {
        return new DamageSource(m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(type), this);
    }

    /** The Mana Blast pool refills one point every 10 ticks once 60 ticks have passed since a blast. */
    private void tickBlastMana() {
        if (blastRegenDelay > 0) blastRegenDelay--;
        else if (blastMana < BLAST_POOL && f_19797_ % 10 == 0) blastMana++;
    }

    /** Tells the brain how a detonation charge ended: broken, or carried through. */
    private void recordDetonationEnd(boolean broken) {
        if (isLineupDummy() || detonationTargetId == null || !(m_9236_() instanceof ServerLevel sl)) return;
        if (sl.m_8791_(detonationTargetId) instanceof LivingEntity t) {
            brain().recordDetonationRisk(t, broken, detonationChargeDamage, detonationBrokenByMagic);
        }
        detonationTargetId = null;
    }

    /** The detonation charge is broken: he staggers, learns and rests before trying again. */
    private void breakDetonation() {
        if (attack != Attack.DET_CHARGE) return;
        recordDetonationEnd(true);
        DracosisTricks.learn(DracosisTricks.PUNISH_DETONATION);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11668_, m_5720_(), 1.2F, 1.6F);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.4, m_20189_(), 60, 0.8, 0.8, 0.8, 0.3);
        }
        endAttack();
    }

    /** Living things on the line from {@code from} to {@code to}, nearest first, allies left out. */
    private List<LivingEntity> livingAlong(Vec3 from, Vec3 to) {
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, new AABB(from, to).m_82400_(1.0))) {
            if (e != this && e.m_6084_() && !DracosisAllies.sameSide(this, e)
                    && e.m_20191_().m_82371_(from, to).isPresent()) out.add(e);
        }
        out.sort(Comparator.comparingDouble(e -> e.m_20280_(this)));
        return out;
    }

    /** Where a line from {@code from} toward {@code to} stops on a block, within {@code range}. */
    private Vec3 lineEnd(Vec3 from, Vec3 to, double range) {
        Vec3 far = from.m_82549_(to.m_82546_(from).m_82541_().m_82490_(range));
        return m_9236_().m_45547_(new ClipContext(from, far, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_82450_();
    }

    /** Advances the attack in progress by one tick and ends it when its clip is over. */
    private void tickAttack() {
        if (attack == Attack.NONE) return;
        attackTick++;
        LivingEntity t = attackTarget != null && attackTarget.m_6084_() ? attackTarget : null;
        tickAimLearning(t);
        int length = switch (attack) {
            case BARRAGE -> BARRAGE_TICKS;
            case WHIP -> WHIP_TICKS;
            case JUMP -> JUMP_TICKS;
            case SLAM -> SLAM_TICKS;
            case BLAST, COPY -> BLAST_TICKS;
            case PORTAL, ABSORB, SPIT -> PORTAL_TICKS;
            case BEAM_FIRE -> BEAM_FIRE_TICKS;
            case DETONATE -> DET_TICKS;
            case CHARGE -> CHARGE_MAX_TICKS;
            case LIFE_STEAL -> LIFE_STEAL_TICKS;
            case ENERGY -> ENERGY_TICKS;
            case MELEE -> MELEE_TICKS;
            default -> Integer.MAX_VALUE;
        };
        switch (attack) {
            case BARRAGE -> {
                for (int i = 0; i < 4; i++) {
                    if (attackTick != (int) Math.round((BARRAGE_LAUNCH_START + BARRAGE_LAUNCH_STEP * i) * 20)) continue;
                    double mx = -0.9 + 0.6 * i, my = 2.75 + 0.18 * (1 - Math.abs(i - 1.5) / 1.5);
                    m_9236_().m_7967_(DracosisSwordEntity.launch(m_9236_(), this, i, modelToWorld(mx, my, 0.6), t));
                }
            }
            case WHIP -> { holdYaw(whipYaw); tickWhip(t); }
            case JUMP -> {
                if (attackTick == 1 && t != null) {
                    Vec3 to = t.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                    m_20256_(to.m_82490_(0.12).m_82520_(0.0, 0.9, 0.0));
                    f_19812_ = true;
                }
                if (attackTick == JUMP_HIT_TICK) {
                    rodBlockTicks = BLOCK_CHARGE_TICKS;
                    hitArc(SLAM_DAMAGE, JUMP_DAMAGE_AMOUNT, JUMP_REACH, 180.0);
                }
            }
            case SLAM -> {
                if (attackTick == SLAM_HIT_TICK) {
                    for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82377_(SLAM_RADIUS, 2.0, SLAM_RADIUS))) {
                        if (e == this || !e.m_6084_() || DracosisAllies.sameSide(this, e)
                                || e.m_20182_().m_82546_(m_20182_()).m_165924_() > SLAM_RADIUS) continue;
                        e.m_6469_(damage(SLAM_DAMAGE), SLAM_DAMAGE_AMOUNT);
                        e.m_147240_(SLAM_KNOCKBACK, m_20185_() - e.m_20185_(), m_20189_() - e.m_20189_());
                    }
                }
            }
            case BLAST -> {
                if (t != null) faceToward(t.m_20182_());
                if (attackTick == BLAST_FIRE_TICK && t != null && blastMana >= BLAST_MANA_COST) {
                    blastMana -= BLAST_MANA_COST;
                    blastRegenDelay = BLAST_REGEN_DELAY;
                    Vec3 from = handPosition();
                    List<LivingEntity> hits = livingAlong(from, lineEnd(from, t.m_146892_(), 30.0));
                    if (!hits.isEmpty()) hits.get(0).m_6469_(damage(MANA_DAMAGE), ManaBurst.damageFor(BLAST_MANA_COST) * DAMAGE_MULTIPLIER);
                }
            }
            case COPY -> { if (attackTick == BLAST_FIRE_TICK && t != null) castCopy(t); }
            case SPIT -> {
                f_19804_.m_135381_(SPITTING, true);
                if (t != null) faceToward(t.m_20182_());
                if (attackTick == PORTAL_FIRE_TICK && absorbedType != null) {
                    if (t != null) t.m_6469_(new DamageSource(absorbedType, this), absorbedAmount);
                    absorbedType = null;
                }
            }
            case BEAM_CHARGE -> {
                if (t == null) { endAttack(); return; }
                aimAt(t.m_146892_(), BEAM_TRACK_DEGREES);
                chargedMana += CHARGE_PER_TICK;
                noSightTicks = m_142582_(t) ? 0 : noSightTicks + 1;
                if (noSightTicks > 40) { endAttack(); return; }
                if (attackTick >= 120) {
                    beamDamage = Math.min(BEAM_MAX_DAMAGE, ManaBurst.playerBeamDamage((int) chargedMana) * DAMAGE_MULTIPLIER);
                    f_19804_.m_135381_(BEAM_WIDTH, (int) chargedMana);
                    startAttack(Attack.BEAM_FIRE, t);
                    if (attack == Attack.BEAM_CHARGE) endAttack();
                }
            }
            case BEAM_FIRE -> {
                if (attackTick < 10 && t != null) aimAt(t.m_146892_(), BEAM_TRACK_DEGREES);
                if (attackTick == 10) {
                    beamSounds();
                    Vec3 from = cuppedHands();
                    Vec3 to = lineEnd(from, from.m_82549_(Vec3.m_82498_(m_146909_(), m_146908_())), 64.0);
                    for (LivingEntity e : livingAlong(from, to)) e.m_6469_(damage(MANA_DAMAGE), beamDamage);
                }
            }
            case DET_CHARGE -> {
                chargedMana += DETONATION_CHARGE_PER_TICK;
                if (chargedMana >= DETONATION_MANA) {
                    recordDetonationEnd(false);
                    startAttack(Attack.DETONATE, t);
                    if (attack == Attack.DET_CHARGE) endAttack();
                }
            }
            case DETONATE -> {
                if (attackTick == DET_FIRE_TICK) {
                    detonatingNow = true;
                    Vec3 c = m_20182_().m_82520_(0.0, 1.4, 0.0);
                    for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(DETONATION_RADIUS))) {
                        if (e == this || !e.m_6084_() || DracosisAllies.sameSide(this, e)
                                || e.m_20280_(this) > DETONATION_RADIUS * DETONATION_RADIUS) continue;
                        // Cover behind a blast-proof block shields from the detonation.
                        BlockPos cover = m_9236_().m_45547_(new ClipContext(c, e.m_146892_(), ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE, this)).m_82425_();
                        if (m_9236_().m_8055_(cover).m_60734_().m_7325_() >= BLAST_PROOF_RESISTANCE) continue;
                        e.m_6469_(damage(MANA_DAMAGE), DETONATION_MANA * 2.0F);
                    }
                    detonatingNow = false;
                }
            }
            case CHARGE -> tickFragmentCharge();
            case LIFE_STEAL -> { if (attackTick == LIFE_STEAL_HIT_TICK) lifeStealHit(); }
            case ENERGY -> {
                if (t != null) faceToward(t.m_20182_());
                if (attackTick == ENERGY_FIRE_TICK && t != null) {
                    Vec3 from = handPosition(), d = t.m_146892_().m_82546_(from);
                    DracosisEnergyProjectile shot = new DracosisEnergyProjectile(m_9236_(), this, d.f_82479_, d.f_82480_, d.f_82481_);
                    shot.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
                    m_9236_().m_7967_(shot);
                    liveEnergy = shot;
                }
            }
            case MELEE -> {
                if (t == null) { endAttack(); return; }
                faceToward(t.m_20182_());
                if (m_20270_(t) > 2.5) m_21573_().m_5624_(t, 1.2);
                if (attackTick % STRIKE_LOOP_TICKS == STRIKE_CHOP_TICK) {
                    hitArc(DracosisSwordEntity.DAMAGE_TYPE, MELEE_DAMAGE, 3.0, 60.0);
                }
            }
            default -> {}
        }
        // CHARGE ends itself; the others end with their clip.
        if (attack != Attack.NONE && attack != Attack.CHARGE && attackTick >= length) {
            if (attack == Attack.SPIT) f_19804_.m_135381_(SPITTING, false);
            endAttack();
        }
    }

    /*
     * Runs a boss mob that locks onto one player as its nemesis, follows that player into other
     * dimensions with a two-phase teleport, learns how targets dodge its aimed moves, and heals by
     * meditating. Per-tick routines such as tickNemesis, tickMeditation, tickWhip and tickAimLearning
     * share and change the attack state, the teleport fields (teleportPhase, teleportTick,
     * teleportTarget) and the meditation fields. Dodge samples go into DracosisMemoryStore at a move's
     * impact tick and are read back by predictedSpot to aim ahead of the target next time. Meditation
     * heals at a rate that doubles each undisturbed minute. When threatened, the boss teleports to a
     * hidden spot and sets resumeMeditation so that a later tick restarts the heal.
     */

    /**
     * Always false for sparring, lineup dummies or once defeated (defeatTick >= 0); also never
     * enters the shop world or raid arena and never leaves the raid arena.
     */
    private boolean followable(ServerLevel dest) {
        if (isSparring() || isLineupDummy() || defeatTick >= 0) return false;
        String id = dest.m_46472_().m_135782_().toString();
        return !id.equals("goldswands:shop_world")
                && !id.equals("goldswands:raid_arena")
                && !m_9236_().m_46472_().m_135782_().toString().equals("goldswands:raid_arena");
    }

    /**
     * Runs on every 10th tick. A player target the boss keeps becomes the nemesis and nothing else
     * happens. A cross-dimension follow is tried before retargeting inside this level.
     */
    private void tickNemesis(ServerLevel sl) {
        if (f_19797_ % 10 != 0 || isSparring()) return;
        LivingEntity t = m_5448_();
        if (t instanceof Player p && keepsTarget()) {
            nemesis = p.m_20148_();
            return;
        }
        if (nemesis == null || !canAct()) return;
        // Follow the nemesis into another dimension when allowed.
        ServerPlayer away = sl.m_7654_().m_6846_().m_11259_(nemesis);
        if (away != null && away.m_6084_() && away.m_9236_() != m_9236_()
                && !away.m_5833_() && !away.m_7500_()
                && crossDimCooldown <= 0 && followable(away.m_284548_())) {
            startCrossDimTeleport(away);
            return;
        }
        var ent = sl.m_8791_(nemesis);
        if (ent instanceof Player p && p.m_6084_() && m_6779_(p)) {
            // Retargets only when there is no target, the target isn't kept, or the nemesis is
            // beyond 48 blocks (compared squared, against 2304).
            if (t == null || !keepsTarget() || m_20280_(p) > 48.0 * 48.0) m_6710_(p);
            return;
        }
        if (ent == null && sl.m_7654_().m_6846_().m_11259_(nemesis) == null) nemesis = null;
    }

    /**
     * Needs a "Teleport Out" clip. The 200-tick crossDimCooldown is what tickNemesis checks before
     * the next follow. teleportTarget is set to the current position so the OUT phase stays in
     * place.
     */
    private void startCrossDimTeleport(ServerPlayer p) {
        int out = clipIndex("Teleport Out");
        if (out < 0 || teleportPhase != TeleportPhase.NONE) return;
        crossDimTarget = p.m_20148_();
        crossDimCooldown = 200;
        teleportPhase = TeleportPhase.OUT;
        teleportTick = 0;
        teleportTarget = m_20182_();
        m_21573_().m_26573_();
        setAnimation(out);
    }

    private boolean finishCrossDimTeleport() {
        // Cleared before any check, so a failed finish never retries with the same player.
        UUID id = crossDimTarget;
        crossDimTarget = null;
        if (id == null || !(m_9236_() instanceof ServerLevel sl)) return false;
        ServerPlayer p = sl.m_7654_().m_6846_().m_11259_(id);
        if (p == null || !p.m_6084_() || p.m_9236_() == m_9236_()) return false;

        // Arrive a few blocks behind the player, facing them.
        ServerLevel dest = p.m_284548_();
        Vec3 look = p.m_20154_().m_82542_(1.0, 0.0, 1.0);
        // Flattens the player's look to the horizontal; when they look straight up or down, +z is
        // used instead.
        if (look.m_82556_() < 1.0E-4) look = new Vec3(0.0, 0.0, 1.0);
        // Example: player at (0,64,0) facing +x gives the spot (-2.5,64,0).
        Vec3 spot = p.m_20182_().m_82546_(look.m_82541_().m_82490_(2.5));
        dest.m_46865_(BlockPos.m_274446_(spot));
        double dx = p.m_20185_() - spot.f_82479_, dz = p.m_20189_() - spot.f_82481_;
        // atan2 gives the angle from +x, and subtracting 90 turns it into a yaw where 0 faces +z.
        // From the spot above, dx=2.5 and dz=0 give yaw -90, which faces +x toward the player.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);

        closePlatform();
        // Phase IN and its clip are set before the move, so the boss arrives already playing the
        // arrival.
        teleportPhase = TeleportPhase.IN;
        teleportTick = 0;
        teleportTarget = spot;
        setAnimation(clipIndex("Teleport In"));

        nemesis = p.m_20148_();
        DracosisDomain.move(this, dest, spot, yaw);
        return true;
    }

    /**
     * Registers an ARRIVAL_TICKET with distance argument 2 on the chunk that contains (x, z),
     * keyed by this entity's id.
     */
    private void holdChunk(double x, double z) {
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_7726_().m_8387_(ARRIVAL_TICKET,
                    new ChunkPos(BlockPos.m_274561_(x, 0.0, z)),
                    2, m_19879_());
        }
    }

    /**
     * Acts only on the server, not for lineup dummies, and only when (x,y,z) is more than 128
     * blocks away (squared 16384). It clears the attack, meditation, the pending call and the
     * platform, puts the boss behind the victim with zero velocity, and returns true if it did so.
     */
    private boolean voidReturn(double x, double y, double z) {
        if (m_9236_().m_5776_() || isLineupDummy()
                || m_20275_(x, y, z) <= 128.0 * 128.0) return false;
        LivingEntity v = voidReturnVictim();
        if (v == null || clipIndex("Teleport In") < 0) return false;
        if (attack != Attack.NONE) endAttack();
        if (meditating) stopMeditating(false);
        callTick = -1;
        closePlatform();
        Vec3 spot = behind(v);
        double dx = v.m_20185_() - spot.f_82479_, dz = v.m_20189_() - spot.f_82481_;
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, yaw, m_146909_());
        // A platform is opened only when there is no ground under the arrival spot.
        if (!groundBelow(spot)) openPlatform(spot);
        m_5616_(yaw);
        m_5618_(yaw);
        teleportTarget = spot;
        teleportTick = 0;
        teleportPhase = TeleportPhase.IN;
        setAnimation(clipIndex("Teleport In"));
        m_6710_(v);
        return true;
    }

    /**
     * Damages every living non-ally in a box grown by reach sideways and 2 vertically, if its
     * horizontal distance is within reach plus half its width and its bearing from modelYawOf is
     * within plus or minus halfAngle.
     */
    private void hitArc(ResourceKey<DamageType> type, float amount, double reach,
                        double halfAngle) {
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class,
                m_20191_().m_82377_(reach, 2.0, reach))) {
            if (e == this || DracosisAllies.sameSide(this, e) || !e.m_6084_()) continue;
            Vec3 off = e.m_20182_().m_82546_(m_20182_());
            if (off.m_165924_() > reach + e.m_20205_() / 2.0f) continue;
            if (Math.abs(modelYawOf(off)) > halfAngle) continue;
            e.m_6469_(damage(type), amount);
        }
    }

    private Vec3 predictedDodgeSpot(LivingEntity t) {
        return predictedSpot(t, "WHIP");
    }

    /**
     * Builds a forward unit vector toward the target and a right vector in the XZ plane, then
     * offsets the target by the stored prediction. Example: boss at origin, target at (4,0,0),
     * d={-1,2} gives (3,0,2). When the two overlap horizontally it returns the target position.
     */
    private Vec3 predictedSpot(LivingEntity t, String move) {
        Vec3 f = t.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        if (f.m_82556_() < 1.0e-6) return t.m_20182_();
        f = f.m_82541_();
        Vec3 r = new Vec3(-f.f_82481_, 0.0, f.f_82479_);
        double[] d = DracosisMemoryStore.get().predictDodge(t, move);
        return t.m_20182_().m_82549_(f.m_82490_(d[0])).m_82549_(r.m_82490_(d[1]));
    }

    /**
     * Falls back to the boss's own facing when the target overlaps it horizontally; if that is
     * also vertical, nothing new is recorded.
     */
    private void beginAimLearning(String move, LivingEntity t, int impactTick) {
        Vec3 f = t.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        if (f.m_82556_() < 1.0e-6) f = m_20154_().m_82542_(1, 0, 1);
        if (f.m_82556_() < 1.0e-6) return;
        aimFwd = f.m_82541_();
        aimRight = new Vec3(-aimFwd.f_82481_, 0.0, aimFwd.f_82479_);
        aimStart = t.m_20182_();
        aimMove = move;
        aimImpactTick = impactTick;
    }

    /**
     * Fires once, at the impact tick. aimMove is cleared even for a null target or a dummy, so the
     * sample is simply dropped.
     */
    private void tickAimLearning(@Nullable LivingEntity t) {
        if (aimMove == null || attackTick != aimImpactTick) return;
        if (t != null && !isLineupDummy()) {
            Vec3 moved = t.m_20182_().m_82546_(aimStart).m_82542_(1, 0, 1);
            DracosisMemoryStore.get().recordDodge(t, aimMove,
                    moved.m_82526_(aimFwd), moved.m_82526_(aimRight));
        }
        aimMove = null;
    }

    private void aimWhip(LivingEntity t) {
        Vec3 f = t.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        if (f.m_82556_() < 1.0e-6) f = m_20154_().m_82542_(1, 0, 1);
        dodgeFwd = f.m_82541_();
        dodgeRight = new Vec3(-dodgeFwd.f_82481_, 0.0, dodgeFwd.f_82479_);
        dodgeStart = t.m_20182_();
        Vec3 spot = predictedDodgeSpot(t);
        faceToward(spot);
        whipYaw = m_146908_();

        // Lunge forward when the predicted spot is out of whip reach.
        Vec3 toSpot = spot.m_82546_(m_20182_()).m_82542_(1, 0, 1);
        // 4.2 is the reach counted here. Example: a spot 8.6 blocks away gives a gap of 4.4 and a
        // speed of 2.0, capped to 1.3, plus a 0.1 upward push.
        double gap = toSpot.m_82553_() - 4.2;
        if (gap > 0.0 && toSpot.m_82556_() > 1.0e-6) {
            m_20256_(toSpot.m_82541_().m_82490_(Math.min(1.3, gap / 2.2)).m_82520_(0.0, 0.1, 0.0));
            f_19812_ = true;
        }
    }

    // Smoothstep sweep of the whip from -80 to +95 degrees; outer segments lag behind.
    private static double whipYawAt(double seconds, double segment) {
        // Each segment starts 0.07 s later and sweeps for 0.75 s. Example: segment 0 at 0.975 s
        // gives x=0.5, sw=0.5, yaw 7.5.
        double lag = 0.07 * segment;
        double x = Mth.m_14008_((seconds - (0.6 + lag)) / 0.75, 0.0, 1.0);
        double sw = x * x * (3.0 - 2.0 * x);
        return -80.0 + 175.0 * sw;
    }

    /**
     * At attackTick 26 (1.3 s) it records how the target dodged. Hits are checked from 0.6 to 2.1
     * s; segment 10 finishes at 0.6+0.7+0.75 = 2.05 s, inside that window.
     */
    private void tickWhip(LivingEntity t) {
        double now = attackTick / 20.0, before = (attackTick - 1) / 20.0;
        if (attackTick == 26 && t != null && dodgeStart != null) {
            Vec3 moved = t.m_20182_().m_82546_(dodgeStart).m_82542_(1, 0, 1);
            DracosisMemoryStore.get().recordDodge(t, "WHIP", moved.m_82526_(dodgeFwd),
                    moved.m_82526_(dodgeRight));
        }
        if (now < 0.6 || now > 2.1) return;
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class,
                m_20191_().m_82377_(5.2, 2.0, 5.2))) {
            if (e == this || DracosisAllies.sameSide(this, e) || !e.m_6084_()
                    || attackHits.contains(e.m_20148_())) continue;
            Vec3 off = e.m_20182_().m_82546_(m_20182_());
            double d = off.m_165924_() - e.m_20205_() / 2.0f;
            if (d > 5.2 || e.m_20186_() > m_20186_() + 2.6
                    || e.m_20186_() + e.m_20206_() < m_20186_() - 0.3) continue;
            // Hit when the whip segment at this distance swept across the target this tick.
            double seg = Mth.m_14008_((Math.max(0.0, d) - 0.5) / 0.42, 0.0, 10.0);
            double a0 = whipYawAt(before, seg), a1 = whipYawAt(now, seg);
            double bearing = modelYawOf(off);
            double halfWidth = Math.toDegrees(Math.atan2(e.m_20205_() / 2.0, Math.max(0.5, d)));
            // A hit happens when the angle range swept this tick overlaps the target's bearing
            // widened by its angular half-width.
            if (bearing + halfWidth >= Math.min(a0, a1)
                    && bearing - halfWidth <= Math.max(a0, a1)) {
                attackHits.add(e.m_20148_());
                e.m_6469_(damage(WHIP_DAMAGE), 30.0f);
            }
        }
    }

    public boolean isMeditating() { return meditating; }

    /**
     * 5 shifted left by the doublings (capped at 20): 5, 10, 20 and so on.
     */
    public int meditationLevel() { return 5 << Math.min(20, meditationDoublings); }

    private float meditationHealPerTick() {
        // 1/3 HP per tick, or 20 HP per minute, doubled per doubling. Example: 2 doublings give
        // 4/3 HP per tick and a level of 20.
        return 20.0f / 60.0f * (1 << Math.min(20, meditationDoublings));
    }

    // While meditating, only the meditation itself may heal when Regeneration is active.
    @Override
    public void m_5634_(float amount) {
        if (meditating && !meditationHealing && m_21023_(MobEffects.f_19605_)) return;
        super.m_5634_(amount);
    }

    /**
     * Ignores hits with no living source or from itself. Any such hit teaches PUNISH_MEDITATION
     * and resets the doubling progress. The boss then either gives up, or pauses and tries to
     * teleport away.
     */
    private void onMeditationHit(DamageSource source) {
        if (!(source.m_7639_() instanceof LivingEntity from) || from == this) return;
        DracosisTricks.learn("PUNISH_MEDITATION");
        meditationDoublings = 0;
        meditationCleanTicks = 0;
        if (escapeKeepsFailing(from)) stopMeditating(true);
        else {
            if (evadeToHeal(from, 32.0)) pauseMeditation();
            else stopMeditating(true);
        }
    }

    private void tickMeditation() {
        if (levelField != LevelField.NONE) return;
        if (isCalling() || teleportPhase != TeleportPhase.NONE || attack != Attack.NONE) return;
        float hp = m_21223_() / m_21233_();
        LivingEntity target = m_5448_();
        float healPerTick = meditationHealPerTick();
        boolean threatened = target != null && m_20270_(target) <= 6.0 && !isBusyWithAlly(target);

        if (meditating) {
            m_21573_().m_26573_();
            dormantTicks = 0;
            // Every minute of undisturbed meditation doubles the healing.
            if (++meditationCleanTicks >= 1200) {
                meditationCleanTicks = 0;
                meditationDoublings++;
            }
            // Regeneration lasting 60 ticks is renewed every 20 ticks, so it stays on while
            // meditating; the amplifier is level minus one, capped at 255.
            if (f_19797_ % 20 == 0) {
                ModEffectStacking.grant(this, "dracosis_meditation",
                        new MobEffectInstance(MobEffects.f_19605_, 60,
                                Math.min(255, meditationLevel() - 1)));
            }
            meditationHealing = true;
            // finally resets the flag even if healing throws, so outside heals are never left
            // unblocked.
            try { m_5634_(healPerTick); }
            finally { meditationHealing = false; }
            boolean losing = incomingDamagePerTick >= healPerTick;
            // Checked in order: full HP or losing ends the heal; a threat with failed past escapes
            // ends it; any other threat tries an evade and pauses it if that starts.
            if (hp >= 1.0f || losing) stopMeditating(true);
            else if (threatened && escapeKeepsFailing(target)) stopMeditating(true);
            else if (threatened) {
                if (evadeToHeal(target, 32.0)) pauseMeditation();
                else stopMeditating(true);
            }
            return;
        }
        if (resumeMeditation) {
            resumeMeditation = false;
            if (hp < 1.0f) startMeditating();
            return;
        }
        // The idle checks below run once a second, and not while beforePeaceful is 0 or more.
        if (f_19797_ % 20 != 0 || beforePeaceful >= 0) return;
        // At least 20 ticks' worth of healing must be missing; at 0 doublings that is about 6.67
        // HP.
        if (m_21233_() - m_21223_() < healPerTick * 20.0f) return;
        boolean worthIt = incomingDamagePerTick < healPerTick * 0.5f
                && !threatened
                && (!DracosisTricks.knows("PUNISH_MEDITATION") || !seenByEnemy(48.0));
        if (worthIt) { startMeditating(); return; }
        if (target == null) return;
        if (escapeKeepsFailing(target)) return;
        // A successful evade is recorded as the HEAL_EVADE tactic, so stopMeditating can later
        // judge whether it paid off.
        if (evadeToHeal(target, 32.0)) {
            healTactic = "HEAL_EVADE";
            healTacticTarget = target;
            healTacticStartHp = m_21223_();
        }
    }

    private boolean escapeKeepsFailing(LivingEntity t) {
        if (t == null) return false;
        double[] r = DracosisMemoryStore.get().stat(
                "opp:" + DracosisMemoryStore.opponentKey(t) + "|move|HEAL_EVADE", 3);
        // r[0] is the number of tries and r[1] the number of successes; it fails at 3 or more
        // tries with a success rate under one third. Example: 4 tries and 1 success give 0.25,
        // which counts as failing.
        return r[0] >= 3.0 && r[1] / r[0] < 1.0 / 3.0;
    }

    private boolean seenByEnemy(double range) {
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82400_(range),
                e -> e != this && e.m_6084_() && !DracosisAllies.sameSide(this, e) && m_6779_(e))) {
            // Only players, the current target or bosses count as watchers.
            if (!(e instanceof Player) && e != m_5448_() && !DracosisAllies.isBoss(e)) continue;
            if (e.m_142582_(this)) return true;
        }
        return false;
    }

    private boolean evadeToHeal(LivingEntity from, double distance) {
        Vec3 best = spotAwayFrom(from, distance, true);
        if (best != null && startTeleport(best)) {
            // Resets the teleport chase cooldown and sets resumeMeditation so the heal resumes
            // after arriving.
            teleportChaseCooldown = 0;
            resumeMeditation = true;
            return true;
        }
        return false;
    }

    // Picks one of twelve spots around the enemy, preferring those away from it and
    // matching the wanted line-of-sight state.
    @Nullable
    private Vec3 spotAwayFrom(LivingEntity from, double distance, boolean hidden) {
        Vec3 away = m_20182_().m_82546_(from.m_20182_()).m_82542_(1, 0, 1);
        if (away.m_82556_() < 1.0E-4) away = new Vec3(1.0, 0.0, 0.0);
        away = away.m_82541_();
        Vec3 best = null;
        double bestScore = -1.0e9;
        // Rotates the away direction in 30-degree steps; i=0 points straight away from the enemy.
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(i * 30.0);
            Vec3 dir = new Vec3(away.f_82479_ * Math.cos(a) - away.f_82481_ * Math.sin(a), 0.0,
                    away.f_82479_ * Math.sin(a) + away.f_82481_ * Math.cos(a));
            Vec3 spot = groundAt(from.m_20182_().m_82549_(dir.m_82490_(distance)));
            // Skips spots within 4 blocks of the boss (16 squared).
            if (spot.m_82557_(m_20182_()) < 16.0) continue;
            // The ray runs from the enemy's eyes to 2 blocks above the candidate spot.
            boolean blocked = m_9236_().m_45547_(new ClipContext(
                    from.m_146892_(), spot.m_82520_(0.0, 2.0, 0.0),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, from)).m_6662_() != HitResult.Type.MISS;
            // The dot product lies in [-1,1], so a matching sight state (+2) always wins. Example:
            // straight away but visible scores 1, while a hidden spot at 90 degrees scores 2.
            double score = dir.m_82526_(away) + (blocked == hidden ? 2.0 : 0.0);
            if (score > bestScore) { bestScore = score; best = spot; }
        }
        return best;
    }

    private void startMeditating() {
        int clip = clipIndex("Meditation");
        if (clip < 0) return;
        meditating = true;
        if (healTacticStartHp < 0.0f) healTacticStartHp = m_21223_();
        m_21573_().m_26573_();
        setAnimation(clip);
    }

    /**
     * Unlike stopMeditating, this keeps the doublings, the heal tactic, resumeMeditation and the
     * animation; it only drops the flag and the granted Regeneration.
     */
    private void pauseMeditation() {
        meditating = false;
        ModEffectStacking.revoke(this, "dracosis_meditation", MobEffects.f_19605_);
    }

    private void stopMeditating(boolean backToDormant) {
        // Returns at once if not meditating, so after pauseMeditation nothing here runs.
        if (!meditating) return;
        meditating = false;
        resumeMeditation = false;
        meditationDoublings = 0;
        meditationCleanTicks = 0;
        ModEffectStacking.revoke(this, "dracosis_meditation", MobEffects.f_19605_);
        if (healTactic != null && healTacticTarget != null && !isLineupDummy()) {
            // Counts as working when at least 5% of max HP was regained since the start. Example:
            // max 400 needs 20 HP.
            boolean worked = m_21223_() - healTacticStartHp >= m_21233_() * 0.05f;
            brain().recordHealTactic(healTactic, healTacticTarget, worked);
        }
        healTactic = null;
        healTacticTarget = null;
        healTacticStartHp = -1.0f;
        if (backToDormant) {
            int dormant = clipIndex("Dormant");
            if (dormant >= 0) setAnimation(dormant);
        }
    }

    // Keeps the current height if the spot is free and has ground below, else uses the surface.
    private Vec3 groundAt(Vec3 spot) {
        // Checks the spot at the boss's current height; if the box there is free and the block
        // below is not air, that height is used, otherwise the heightmap top at that column.
        BlockPos feet = BlockPos.m_274561_(
                spot.f_82479_, m_20186_(), spot.f_82481_);
        if (m_9236_().m_45756_(this, m_6972_(m_20089_()).m_20384_(
                spot.f_82479_, feet.m_123342_(), spot.f_82481_))
                && !m_9236_().m_8055_(feet.m_7495_()).m_60795_()) {
            return new Vec3(spot.f_82479_, feet.m_123342_(), spot.f_82481_);
        }
        int y = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                feet.m_123341_(), feet.m_123343_());
        return new Vec3(spot.f_82479_, y, spot.f_82481_);
    }

    /**
     * Crumbles the allies tied to this UUID and closes the platform before ending the boss event
     * and the entity.
     */
    private void vanishDeparting() {
        if (m_9236_() instanceof ServerLevel sl) DracosisAllies.crumbleAllies(sl, m_20148_());
        closePlatform();
        bossEvent.m_7706_();
        m_146870_();
    }

    /*
     * Runs a boss mob's server-side behaviour. It has a staged teleport, keep-away movement, sparring
     * against another boss of the same class, and a long hurt handler that rejects, blocks, absorbs or
     * records each hit before passing it to the parent class. The per-tick helpers (boredom,
     * locomotion clip, teleport, sparring, far-target chunk holding) all read and write shared fields
     * such as attack, teleportPhase, callTick, meditating and defeatTick. canAct allows a new action
     * only when every one of them is idle. Bodies that have lineup buttons count as dummies: they skip
     * the learning brain, threat records and chunk holding.
     */

    /**
     * Drops a target that fails m_6084_, is in another level, or fails m_6779_. Any held target
     * resets the count; otherwise bored turns true at 1200 ticks.
     */
    private void tickBoredom() {
        LivingEntity target = m_5448_();
        if (target != null && (!target.m_6084_() || target.m_9236_() != m_9236_() || !m_6779_(target))) {
            m_6710_(null);
            target = null;
        }
        if (target != null && target.m_6084_()) { dormantTicks = 0; bored = false; return; }
        if (++dormantTicks >= 20 * 60) bored = true;
    }

    /**
     * Switches only between the Dormant and Walk clips, and only while no teleport, attack,
     * meditation or call is running. If either clip is missing, it does nothing.
     */
    private void tickLocomotionClip() {
        if (teleportPhase != TeleportPhase.NONE || attack != Attack.NONE
                || meditating || callTick >= 0) return;
        int dormant = clipIndex("Dormant");
        int walk = clipIndex("Walk");
        if (dormant < 0 || walk < 0) return;
        int current = getAnimation();
        if (current != dormant && current != walk) {
            List<Float> chains = animationChainLengths;
            // An unknown clip or missing chain data gives 0, and a 0 chain never counts as
            // finished, so such a clip is never replaced here. Example: a 2.5 s chain started at
            // tick 100 finishes at tick 150.
            float chain = chains != null && current >= 0 && current < chains.size()
                    ? chains.get(current) : 0.0F;
            // Any other clip plays out its chain before walking or idling takes over.
            boolean finished = chain > 0.0F && (f_19797_ - animationStartTick) / 20.0F >= chain;
            if (!finished) return;
        }
        // Counts as moving while the navigation is unfinished or the m_165925_ value of the motion
        // exceeds 0.0004.
        boolean moving = !m_21573_().m_26571_() || m_20184_().m_165925_() > 0.0004;
        int want = moving ? walk : dormant;
        if (current != want) setAnimation(want);
    }

    /**
     * Uses the same checks tickBoredom uses to drop a target, without clearing anything.
     */
    private boolean keepsTarget() {
        LivingEntity t = m_5448_();
        return t != null && t.m_6084_()
                && t.m_9236_() == m_9236_() && m_6779_(t);
    }

    @Nullable
    private LivingEntity voidReturnVictim() {
        LivingEntity t = m_5448_();
        if (t instanceof Player && keepsTarget()) return t;
        if (nemesis != null && m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(nemesis) instanceof Player p
                && p.m_6084_() && m_6779_(p)) return p;
        return t != null && keepsTarget() ? t : null;
    }

    /** A point two-and-a-half blocks behind the target, walkable-checked. */
    private Vec3 behind(LivingEntity t) {
        // The look vector is flattened to the horizontal; a vertical or zero look falls back to
        // +Z. Example: a target at (0,64,0) facing +X gives (-2.5, 64, 0).
        Vec3 look = t.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 1.0E-4) look = new Vec3(0.0, 0.0, 1.0);
        Vec3 b = t.m_20182_().m_82546_(look.m_82541_().m_82490_(2.5));
        // The target's own height is used when this body's bounds fit there; otherwise groundAt
        // picks the point.
        return m_9236_().m_45756_(this, m_6972_(m_20089_())
                .m_20384_(b.f_82479_, t.m_20186_(), b.f_82481_))
                ? new Vec3(b.f_82479_, t.m_20186_(), b.f_82481_) : groundAt(b);
    }

    private void tickStayLoadedWhenFar() {
        if (!(m_9236_() instanceof ServerLevel sl) || isLineupDummy()) return;
        // tickNemesis runs on every server call for non-dummies, before the distance check.
        tickNemesis(sl);
        // A target 128 or more blocks away keeps this body's chunk loaded.
        LivingEntity t = m_5448_();
        if (t == null || !keepsTarget()) return;
        // Compares squared distance, so this means 128 blocks.
        if (m_20280_(t) >= 128 * 128) holdChunk(m_20185_(), m_20189_());
    }

    public boolean startTeleport(Vec3 target) {
        // Returns true only when the teleport actually starts. It refuses on the client, during a
        // teleport, and in the peaceful state.
        if (m_9236_().m_5776_() || teleportPhase != TeleportPhase.NONE || beforePeaceful >= 0) return false;
        // Targets within four blocks are not worth a teleport.
        if (target.m_82557_(m_20182_()) < 16) return false;
        int out = clipIndex("Teleport Out");
        if (out < 0 || clipIndex("Teleport In") < 0) return false;
        teleportTarget = target;
        // A destination more than 128 blocks away has its chunk held before departure.
        if (target.m_82557_(m_20182_()) > 128 * 128) holdChunk(target.f_82479_, target.f_82481_);
        teleportPhase = TeleportPhase.OUT;
        teleportTick = 0;
        // Navigation is stopped so the body does not walk during the out clip.
        m_21573_().m_26573_();
        setAnimation(out);
        return true;
    }

    public boolean isTeleporting() { return teleportPhase != TeleportPhase.NONE; }

    /** True while the body is out of reach during a teleport: late in the out clip or early
     *  in the in clip. */
    public boolean isSubmerged() {
        // Out-phase ticks 22 to 31 and in-phase ticks 0 to 17. The hurt handler drops every hit in
        // this window except those tagged f_268738_.
        return teleportPhase == TeleportPhase.OUT && teleportTick >= 22
                || teleportPhase == TeleportPhase.IN && teleportTick < 18;
    }

    private void tickTeleport() {
        if (teleportPhase == TeleportPhase.NONE) return;
        // Navigation and motion are zeroed every tick of both phases, so the body stays in place
        // while the clips play.
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        teleportTick++;
        if (teleportPhase == TeleportPhase.OUT && teleportTick >= 32 && crossDimTarget != null) {
            if (finishCrossDimTeleport()) return;
            // The cross-dimension jump failed: emerge here instead.
            teleportTick = 0;
            teleportPhase = TeleportPhase.IN;
            setAnimation(clipIndex("Teleport In"));
            return;
        }
        if (teleportPhase == TeleportPhase.OUT && teleportTick >= 32) {
            if (departing) { vanishDeparting(); return; }
            float yaw = m_146908_();
            LivingEntity target = m_5448_();
            if (target != null) {
                double dx = target.m_20185_() - teleportTarget.f_82479_;
                double dz = target.m_20189_() - teleportTarget.f_82481_;
                // Faces the target from the arrival point; example: a target 10 blocks along +X
                // gives atan2(0,10)=0, so yaw is -90.
                yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            }
            // The old platform is closed before the body moves; a new one opens only if the
            // destination has no ground below.
            closePlatform();
            m_7678_(teleportTarget.f_82479_, teleportTarget.f_82480_, teleportTarget.f_82481_, yaw, m_146909_());
            // An arrival with no ground below gets a platform.
            if (!groundBelow(teleportTarget)) openPlatform(teleportTarget);
            m_5616_(yaw);
            m_5618_(yaw);
            teleportTick = 0;
            // In the peaceful state the teleport ends here, with no arrival clip.
            if (beforePeaceful >= 0) {
                teleportPhase = TeleportPhase.NONE;
                beforePeaceful = Math.max(0, clipIndex("Dormant"));
                return;
            }
            teleportPhase = TeleportPhase.IN;
            setAnimation(clipIndex("Teleport In"));
        } else if (teleportPhase == TeleportPhase.IN && teleportTick == 18
                && riseStrikesLeft > 0) {
            riseHit();
        } else if (teleportPhase == TeleportPhase.IN && teleportTick >= 44) {
            // Phase and target are cleared before onTeleportArrived, so a new teleport can start
            // from that callback.
            teleportPhase = TeleportPhase.NONE;
            teleportTarget = null;
            onTeleportArrived();
        }
    }

    /** Kite from too close; close the gap from too far. */
    private void tickKeepAway(LivingEntity t, double dist) {
        // Under 8 blocks, with the cooldown spent and nothing running, it teleports to a spot 16
        // blocks away. The 136-tick cooldown is set only when that teleport starts.
        if (kiteCooldown > 0) kiteCooldown--;
        if (dist < 8.0 && kiteCooldown <= 0 && teleportPhase == TeleportPhase.NONE
                && attack == Attack.NONE) {
            Vec3 spot = spotAwayFrom(t, 16.0, false);
            if (spot != null && startTeleport(spot)) {
                kiteCooldown = 136;
                return;
            }
        }
        // Beyond 20 blocks it paths toward the target. From 12 to 20 blocks it stops. Under 12
        // blocks it stops only once the current path is done.
        if (dist > 20.0) {
            m_21573_().m_5624_(t, 1.0);
        } else if (dist >= 12.0 || m_21573_().m_26571_()) {
            m_21573_().m_26573_();
        }
    }

    /** Asks the brain whether chasing a near, visible target is worth it; anything else is. */
    private boolean chaseWorth(LivingEntity t, double dist) {
        // Dummies, far targets (over 24 blocks) and unseen targets are always chased; otherwise
        // the brain decides with threshold 0.15.
        if (isLineupDummy()) return true;
        if (dist > 24 || !m_142582_(t)) return true;
        return brain().worth("CHASE", t, 0.15);
    }

    private void noteChase(LivingEntity t) {
        // Reports the chase to the brain with 136 ticks; dummies skip it.
        if (!isLineupDummy()) brain().onChase(t, 136);
    }

    private Vec3 arrivalNear(LivingEntity target) {
        // Three blocks from the target on our side, at its feet level if the body fits there,
        // else on the surface of that column.
        Vec3 away = m_20182_().m_82546_(target.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (away.m_82556_() < 1.0E-4) away = new Vec3(1.0, 0.0, 0.0);
        Vec3 spot = target.m_20182_().m_82549_(away.m_82541_().m_82490_(3.0));
        BlockPos column = BlockPos.m_274446_(spot);
        BlockPos feet = BlockPos.m_274561_(spot.f_82479_, target.m_20186_(), spot.f_82481_);
        if (m_9236_().m_45756_(this, m_6972_(m_20089_())
                .m_20384_(spot.f_82479_, feet.m_123342_(), spot.f_82481_))) {
            return new Vec3(spot.f_82479_, feet.m_123342_(), spot.f_82481_);
        }
        int y = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                column.m_123341_(), column.m_123343_());
        return new Vec3(spot.f_82479_, y, spot.f_82481_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL) return false;
        if (defeatTick >= 0 || decoyHiddenTicks >= 0) return false;
        if (!m_9236_().m_5776_() && source.m_7639_() != null && source.m_7639_() != this
                && DracosisAllies.sameSide(this, source.m_7639_())) return false;
        if (isSubmerged() && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        // Rejects this body's own energy shots and its own f_268415_-tagged damage.
        if (source.m_7640_() instanceof DracosisEnergyProjectile shot && shot.m_19749_() == this) return false;
        if (source.m_269533_(DamageTypeTags.f_268415_) && source.m_7639_() == this) return false;
        if (!m_9236_().m_5776_() && levelField != LevelField.NONE && source.m_7639_() instanceof LivingEntity a
                && a != this && !m_6673_(source) && amount >= 4.0F) {
            interruptLevelField();
        }
        if (!m_9236_().m_5776_() && attack == Attack.DET_CHARGE && isMagic(source) && !m_6673_(source)
                && amount > 0.0F) {
            detonationBrokenByMagic = true;
            breakDetonation();
        }
        if (!m_9236_().m_5776_() && isMagic(source) && source.m_7639_() != null) {
            // Logged before any block, so absorbed or countered spells still record who cast them
            // and when.
            lastMagicFrom.put(source.m_7639_().m_20148_(), m_9236_().m_46467_());
        }
        // The rod block turns aside every non-magic hit.
        if (rodBlockTicks > 0 && !m_9236_().m_5776_() && !isMagic(source)
                && !source.m_269533_(DamageTypeTags.f_268738_) && !m_6673_(source) && amount > 0.0F) {
            if (!isLineupDummy()) {
                brain().onHurt(source, 0.0F, false);
                brain().onRodBlocked();
            }
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12346_, m_5720_(), 1.6F, 0.6F);
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11668_, m_5720_(), 0.6F, 1.4F);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 1.2, m_20189_(), 30, 0.6, 0.6, 0.6, 0.3);
            }
            if (source.m_7640_() instanceof Projectile proj) proj.m_146870_();
            return false;
        }
        // While SecondSunBlast is damaging and the block is up, the hit is countered without
        // recording its type. The counter starts ABSORB only if the boss is idle or in PORTAL.
        if (!m_9236_().m_5776_() && SecondSunBlast.isDamaging() && magicBlockTicks > 0) {
            magicBlockTicks = 0;
            blockLockout = 200;
            counteredTick = f_19797_;
            if (!isLineupDummy()) brain().onPortalAbsorbed();
            if (attack == Attack.NONE || attack == Attack.PORTAL) {
                attack = Attack.NONE;
                startAttack(Attack.ABSORB, m_5448_());
            }
            return false;
        }
        if (!m_9236_().m_5776_() && !isLineupDummy() && isPositionalHazard(source) && amount > 0.0F) {
            // Hazard escape starts, but the hit continues through the remaining checks.
            escapeHazard();
        }
        // Further magic hits in the tick of a counter are ignored.
        if (counteredTick == f_19797_ && !m_9236_().m_5776_() && isMagic(source)
                && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        // The magic block absorbs a harmful spell and answers it.
        if (magicBlockTicks > 0 && !m_9236_().m_5776_() && isMagic(source)
                && !source.m_269533_(DamageTypeTags.f_268738_) && !m_6673_(source) && amount > 0.0F) {
            magicBlockTicks = 0;
            counteredTick = f_19797_;
            portalCure();
            if (!isLineupDummy()) {
                brain().onHurt(source, 0.0F, true);
                brain().onPortalAbsorbed();
            }
            absorbedType = source.m_269150_();
            absorbedAmount = amount;
            absorbedAt = f_19797_;
            blockLockout = 200;
            // A jump past its tick 22 may also be cut short. The absorb aims at the living cause,
            // else at attackTarget.
            if (attack == Attack.NONE || attack == Attack.PORTAL || attack == Attack.JUMP && attackTick > 22) {
                attack = Attack.NONE;
                LivingEntity from = source.m_7639_() instanceof LivingEntity le ? le : attackTarget;
                startAttack(Attack.ABSORB, from);
            }
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11739_, m_5720_(), 1.4F, 0.6F);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.2, m_20189_(), 40, 0.5, 0.7, 0.5, 0.1);
            }
            return false;
        }
        // A decoy that triggers swallows the hit entirely.
        if (!m_6673_(source) && amount > 0.0F && tryDecoy(source, amount)) return false;
        float before = m_21223_();
        boolean magicHit = isMagic(source);
        // Set to the pre-hit health on the server for non-dummies, else -1.
        niceTry.hitHealthBefore = !isLineupDummy() && !m_9236_().m_5776_() ? before : -1.0F;
        niceTry.hitBy = source.m_7639_();
        boolean hurtNow = super.m_6469_(source, amount);
        // The marker was reset while the hit was being applied.
        boolean caughtAtDeath = niceTry.hitHealthBefore < 0.0F && !isLineupDummy() && !m_9236_().m_5776_();
        niceTry.hitHealthBefore = -1.0F;
        niceTry.hitBy = null;
        if (hurtNow && !m_9236_().m_5776_() && !isLineupDummy() && !caughtAtDeath
                && niceTry.onDamage(this, source.m_7639_(), before - m_21223_())) return true;
        if (hurtNow && !m_9236_().m_5776_()) {
            // Damage is the actual health drop, clamped at 0, not the raw amount. Example: 20
            // health falling to 14 from an 8-point hit counts 6.
            damageThisTick += Math.max(0.0F, before - m_21223_());
        }
        if (hurtNow && !m_9236_().m_5776_() && !isLineupDummy()) {
            brain().onHurt(source, Math.max(0.0F, before - m_21223_()), magicHit);
        }
        if (hurtNow && meditating && !m_9236_().m_5776_() && !isLineupDummy()) onMeditationHit(source);
        if (hurtNow && attack == Attack.DET_CHARGE && !m_9236_().m_5776_()) {
            detonationChargeDamage += Math.max(0.0F, before - m_21223_());
            // Breaks at 5% of max health in total; example: max 500 breaks once 25 is summed.
            if (detonationChargeDamage >= m_21233_() * 0.05F) breakDetonation();
        }
        if (hurtNow && source.m_7639_() instanceof ServerPlayer p && !(p instanceof FakePlayer)) {
            // Records non-fake server players only; fake players never count as fighters.
            fighters.add(p.m_20148_());
        }
        if (hurtNow && !m_9236_().m_5776_() && !isLineupDummy() && defeatTick < 0) {
            float lost = Math.max(0.0F, before - m_21223_());
            if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
                // Credit goes to the attacker's owner; a fly hit also marks that owner as
                // swatTarget.
                LivingEntity who = threatOwner(attacker);
                if (isFly(attacker)) swatTarget = who.m_20148_();
                threat.merge(who.m_20148_(), lost, Float::sum);
            }
            String spell = CurrentSpellKey.of(source);
            if (spell != null && DracosisTricks.DRAIN_SPELLS.contains(spell)) breakDrain(source);
            if (attack == Attack.BEAM_CHARGE) {
                beamChargeTaken += lost;
                beamChargeMagicHit |= magicHit;
                // Once 3% of max health is taken (15 of 500), every further hit in the charge
                // calls learn again. It picks the magic variant if any charge hit was magic.
                if (beamChargeTaken >= m_21233_() * 0.03F) {
                    DracosisTricks.learn(beamChargeMagicHit ? "PUNISH_BEAM_MAGIC" : "PUNISH_BEAM_PHYS");
                }
            }
        }
        return hurtNow;
    }

    public float getAnimationSeconds(float partialTick) {
        // Example: 30 ticks after the start with 0.5 partial tick gives 1.525 s.
        return (f_19797_ - animationStartTick + partialTick) / 20.0F;
    }

    public List<BlockPos> getLineupButtons() { return lineupButtons; }

    public void setLineupButtons(List<BlockPos> buttons) {
        // Copies the given entries, so later changes to the argument list do not affect this body.
        lineupButtons.clear();
        lineupButtons.addAll(buttons);
    }

    /**
     * A body counts as a lineup dummy exactly while it holds buttons.
     */
    public boolean isLineupDummy() { return !lineupButtons.isEmpty(); }

    public void setSparringPartner(UUID partner) {
        sparringPartner = partner;
        // Registers the pair with DracosisAllies as well as storing the partner locally.
        DracosisAllies.setSparring(m_20148_(), partner);
    }

    public boolean isSparring() { return sparringPartner != null; }

    /** Keeps the sparring partner targeted; once it has been gone long enough, departs. */
    private void tickSparring() {
        // Checks every 10 ticks and re-registers the pair each time while the partner is a live
        // boss. When the partner cannot be found, it departs after 120 checks (1200 ticks). When
        // the entity found is not a live boss, it departs at once.
        if (sparringPartner == null || f_19797_ % 10 != 0 || departing) return;
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        Entity p = sl.m_8791_(sparringPartner);
        if (p instanceof DracosisBossEntity partner && partner.m_6084_()) {
            DracosisAllies.setSparring(m_20148_(), sparringPartner);
            if (m_5448_() != partner) m_6710_(partner);
            return;
        }
        if (p == null && ++sparringMissingTicks < 120) return;
        sparringMissingTicks = 0;
        // A busy body resets the count and waits another 120 checks.
        if (teleportPhase != TeleportPhase.NONE || attack != Attack.NONE) return;
        departing = true;
        m_6710_(null);
        // Departs by teleporting 24 blocks along +X; if the teleport is refused, it vanishes in
        // place.
        if (!startTeleport(m_20182_().m_82520_(24.0, 0.0, 0.0))) vanishDeparting();
    }

    @Override
    protected boolean m_6125_() {
        // Returns false whenever the body is sparring.
        return !isSparring() && super.m_6125_();
    }

    @Override
    public boolean m_6149_() {
        // Returns false whenever the body is sparring.
        return !isSparring() && super.m_6149_();
    }

    private boolean canAct() {
        // True only when every state that occupies the body is idle and the difficulty is not
        // peaceful.
        return defeatTick < 0 && decoyHiddenTicks < 0 && levelField == LevelField.NONE && levelFieldStun <= 0
                && !isLineupDummy() && beforePeaceful < 0 && teleportPhase == TeleportPhase.NONE && !meditating
                && callTick < 0 && attack == Attack.NONE && m_9236_().m_46791_() != Difficulty.PEACEFUL;
    }

    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // Sparring ends only for removal reasons that pass m_146965_. Unless the body was killed,
        // a non-dummy's brain commits with false.
        if (!m_9236_().m_5776_() && reason.m_146965_())
            DracosisAllies.endSparring(m_20148_());
        // Unless this body was killed, the brain commits what it holds.
        if (!m_9236_().m_5776_() && brain != null && !isLineupDummy()
                && reason != Entity.RemovalReason.KILLED) brain.commitAll(false);
        super.m_142687_(reason);
    }

    /** Any harmful effect on Nyalis (vanilla potion categories). */
    private boolean afflicted() {
        // True on the first effect in the harmful category; otherwise the result falls to m_21525_
        // for non-dummies.
        for (net.minecraft.world.effect.MobEffectInstance e : m_21220_()) {
            if (e.m_19544_().m_19483_()
                    == net.minecraft.world.effect.MobEffectCategory.HARMFUL) return true;
        }
        return m_21525_() && !isLineupDummy();
    }

    /*
     * Boss mob that fights players and rival bosses, absorbs spells during a short block window, and
     * chases its target by walking or teleporting. The targeting goals choose whom to fight, and
     * CloseInGoal runs each combat tick: it tries a swat or an attack, follows the learned stance, and
     * otherwise weighs a walking path against a teleport landing spot. A counter-spell check guards
     * every override that could let an effect, push, move, fire or AI freeze reach the boss; these
     * checks share magicBlockTicks, blockLockout and counteredTick. Combat, dormancy, ally and
     * teleport state is written to the save tag and read back from it, and transient rituals are reset
     * on load.
     */

    /** Clears harmful effects and a frozen AI state; returns whether anything was cured. */
    private boolean portalCure() {
        // Client-side copies and lineup dummies never cure, so only the server-side entity changes
        // its effects.
        if (m_9236_().m_5776_() || isLineupDummy()) return false;
        boolean cured = false;
        // Loops over a copy so that clearing effects cannot disturb the iteration.
        for (MobEffectInstance e : new ArrayList<>(m_21220_())) {
            if (e.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) continue;
            ModEffectStacking.clearEffect(this, e.m_19544_());
            cured = true;
        }
        if (m_21525_()) {
            // Calls the superclass directly, so this class's own m_21557_ override and its
            // counterSpell check are not entered again.
            super.m_21557_(false);
            m_20124_(Pose.STANDING);
            cured = true;
        }
        // Particles are sent only when something was actually cured.
        if (cured && m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                    30, .5, .8, .5, .05);
        }
        return cured;
    }

    /**
     * True while ModEffectStacking reports a cast or a current spell key is set; counterSpell uses
     * this to tell spell-driven changes from ordinary ones.
     */
    private static boolean inSpell() {
        return ModEffectStacking.inSpellCast() || CurrentSpellKey.get() != null;
    }

    /**
     * While the magic block window is open, a spell aimed at Dracosis is absorbed instead of applied.
     * Further effects of the same tick are rejected too: during a cast always, outside one only when
     * {@code sameTickOutsideCast} is set.
     */
    private boolean counterSpell(boolean sameTickOutsideCast) {
        if (m_9236_().m_5776_() || isLineupDummy()) return false;
        boolean spell = inSpell();
        // Once a spell has been absorbed this tick, any later change in the same tick is dropped
        // during a cast, and outside a cast only for callers passing true. For example, an
        // absorbed spell that also knocks back has its knockback dropped here.
        if (counteredTick == f_19797_ && (spell || sameTickOutsideCast)) return true;
        // An absorb needs both an open window and an active cast.
        if (magicBlockTicks <= 0 || !spell) return false;
        // One absorb spends the whole window and starts a 200-tick lockout; counteredTick arms the
        // same-tick check above.
        magicBlockTicks = 0;
        blockLockout = 200;
        counteredTick = f_19797_;
        brain().onPortalAbsorbed();
        // The cure runs after the window is spent, so it clears effects that landed before the
        // absorb.
        portalCure();
        if (attack == Attack.NONE || attack == Attack.PORTAL) {
            attack = Attack.NONE;
            startAttack(Attack.ABSORB, m_5448_());
        }
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11739_, m_5720_(), 1.4f, 0.6f);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.2,
                    m_20189_(), 40, .5, .7, .5, .1);
        }
        return true;
    }

    /**
     * Returning false reports that the effect was not added.
     */
    @Override public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        if (counterSpell(true)) return false;
        return super.m_147207_(effect, source);
    }

    @Override public void m_21557_(boolean noAi) {
        // Only a request to set the flag is checked; passing false always goes straight through.
        if (noAi && counterSpell(true)) return;
        super.m_21557_(noAi);
    }

    @Override public void m_147240_(double strength, double x, double z) {
        if (counterSpell(true)) return;
        super.m_147240_(strength, x, z);
    }

    @Override public void m_5997_(double x, double y, double z) {
        // Passes false, so outside a cast a repeat within the same tick is not rejected.
        if (counterSpell(false)) return;
        super.m_5997_(x, y, z);
    }

    @Override public void m_20256_(Vec3 motion) {
        // Outside a cast counterSpell(false) would return false anyway; testing inSpell first only
        // skips the call for ordinary motion.
        if (inSpell() && counterSpell(false)) return;
        super.m_20256_(motion);
    }

    @Override public void m_6021_(double x, double y, double z) {
        if (counterSpell(false)) return;
        // A true result from voidReturn consumes the move, so the position is not set here.
        if (voidReturn(x, y, z)) return;
        // Long jumps (over 128 blocks) load the destination chunk first.
        if (m_20275_(x, y, z) > 16384.0) {
            holdChunk(x, z);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_46865_(BlockPos.m_274561_(x, y, z));
            }
        }
        super.m_6021_(x, y, z);
    }

    @Override public void m_20254_(int seconds) {
        if (counterSpell(true)) return;
        super.m_20254_(seconds);
    }

    @Override public boolean m_6779_(LivingEntity target) {
        // Decoys are passed over only once the DECOY_SWARM trick is known; same-side entities are
        // never valid targets.
        if (isDecoy(target) && DracosisTricks.knows("DECOY_SWARM")) return false;
        return !DracosisAllies.sameSide(this, target) && super.m_6779_(target);
    }

    public boolean m_6785_(double distance) {
        // Returns false for every distance.
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Stores the pre-peaceful animation when one is remembered, so a reload restores that
        // animation rather than the current one.
        tag.m_128405_("DracosisAnimation", beforePeaceful >= 0 ? beforePeaceful : getAnimation());
        ListTag list = new ListTag();
        for (BlockPos pos : lineupButtons) {
            list.add(NbtUtils.m_129224_(pos));
        }
        tag.m_128365_("LineupButtons", list);
        tag.m_128405_("DracosisDormantTicks", dormantTicks);
        if (platform != null) {
            tag.m_128347_("DracosisPlatformX", platform.f_82479_);
            tag.m_128347_("DracosisPlatformY", platform.f_82480_);
            tag.m_128347_("DracosisPlatformZ", platform.f_82481_);
        }
        tag.m_128405_("DracosisCallCooldown", callCooldown);
        if (defeatTick >= 0) {
            tag.m_128405_("DracosisDefeatTick", defeatTick);
        }
        if (nemesis != null) {
            tag.m_128362_("DracosisNemesis", nemesis);
        }
        if (sparringPartner != null) {
            tag.m_128362_("DracosisSparringPartner", sparringPartner);
        }
        tag.m_128379_("DracosisArrivalChecked", arrivalChecked);
        ListTag fighterList = new ListTag();
        for (UUID id : fighters) {
            fighterList.add(NbtUtils.m_129226_(id));
        }
        tag.m_128365_("DracosisFighters", fighterList);
        ListTag allyList = new ListTag();
        for (UUID id : allies) {
            allyList.add(NbtUtils.m_129226_(id));
        }
        tag.m_128365_("DracosisAllies", allyList);
        // Target coordinates are nested only when a target exists; load handles the missing-target
        // case for OUT.
        if (teleportPhase != TeleportPhase.NONE) {
            CompoundTag tp = new CompoundTag();
            tp.m_128359_("Phase", teleportPhase.name());
            tp.m_128405_("Tick", teleportTick);
            if (teleportTarget != null) {
                tp.m_128347_("X", teleportTarget.f_82479_);
                tp.m_128347_("Y", teleportTarget.f_82480_);
                tp.m_128347_("Z", teleportTarget.f_82481_);
            }
            tag.m_128365_("DracosisTeleport", tp);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("DracosisAnimation")) {
            setAnimation(tag.m_128451_("DracosisAnimation"));
        }
        lineupButtons.clear();
        // List type 10 selects compound entries; the lists below use type 11, the int-array form
        // the UUIDs were written in.
        for (Tag t : tag.m_128437_("LineupButtons", 10)) {
            lineupButtons.add(NbtUtils.m_129239_((CompoundTag) t));
        }
        dormantTicks = tag.m_128451_("DracosisDormantTicks");
        if (tag.m_128441_("DracosisPlatformY")) {
            openPlatform(new Vec3(tag.m_128459_("DracosisPlatformX"), tag.m_128459_("DracosisPlatformY"),
                    tag.m_128459_("DracosisPlatformZ")));
        }
        if (m_8077_()) {
            bossEvent.m_6456_(m_5446_());
        }
        // Derived rather than stored: 1200 gives true, 1199 gives false.
        bored = dormantTicks >= 1200;
        callCooldown = tag.m_128451_("DracosisCallCooldown");
        defeatTick = tag.m_128441_("DracosisDefeatTick") ? tag.m_128451_("DracosisDefeatTick") : -1;
        if (tag.m_128403_("DracosisNemesis")) {
            nemesis = tag.m_128342_("DracosisNemesis");
        }
        if (tag.m_128403_("DracosisSparringPartner")) {
            sparringPartner = tag.m_128342_("DracosisSparringPartner");
        }
        arrivalChecked = tag.m_128471_("DracosisArrivalChecked");
        fighters.clear();
        for (Tag t : tag.m_128437_("DracosisFighters", 11)) {
            fighters.add(NbtUtils.m_129233_(t));
        }
        allies.clear();
        for (Tag t : tag.m_128437_("DracosisAllies", 11)) {
            allies.add(NbtUtils.m_129233_(t));
        }
        callTick = -1;
        meditating = false;
        // Transient rituals are not resumed after a reload.
        if (getAnimation() == clipIndex("Meditation") || getAnimation() == clipIndex("Call of the Fallen")) {
            // If clipIndex("Dormant") is negative, the animation falls back to index 0.
            setAnimation(Math.max(0, clipIndex("Dormant")));
        }
        teleportPhase = TeleportPhase.NONE;
        teleportTarget = null;
        if (tag.m_128425_("DracosisTeleport", 10)) {
            CompoundTag tp = tag.m_128469_("DracosisTeleport");
            // An unknown phase name leaves NONE in place, while the tick and target below are
            // still read.
            try { teleportPhase = TeleportPhase.valueOf(tp.m_128461_("Phase")); }
            catch (IllegalArgumentException ignored) { }
            teleportTick = tp.m_128451_("Tick");
            if (tp.m_128441_("X")) {
                teleportTarget = new Vec3(tp.m_128459_("X"), tp.m_128459_("Y"), tp.m_128459_("Z"));
            }
            // Phase OUT without a stored target settles at the current position.
            if (teleportPhase == TeleportPhase.OUT && teleportTarget == null) {
                teleportTarget = m_20182_();
            }
        }
    }

    private class BoredHuntGoal extends Goal {
        private final TargetingConditions conditions = TargetingConditions.m_148352_().m_26883_(48.0);

        BoredHuntGoal() {
            // Claims only the TARGET flag, so it can run alongside movement goals.
            m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        public boolean m_8036_() {
            if (!DracosisBossEntity.this.canAct() || DracosisBossEntity.this.isSparring()
                    || !DracosisBossEntity.this.bored || DracosisBossEntity.this.m_5448_() != null) {
                return false;
            }
            // Scans only on every tenth tick to limit entity searches.
            if (DracosisBossEntity.this.f_19797_ % 10 != 0) return false;
            return findPrey() != null;
        }

        @Override
        public void m_8056_() {
            // Searches again at start rather than caching the result, so the prey can differ from
            // the one seen in m_8036_.
            DracosisBossEntity.this.m_6710_(findPrey());
        }

        public boolean m_8045_() {
            // A one-shot goal: it ends right after setting the target.
            return false;
        }

        /** Nearest non-allied living entity within 48 blocks, or null. */
        private LivingEntity findPrey() {
            DracosisBossEntity self = DracosisBossEntity.this;
            return self.m_9236_()
                    .m_6443_(LivingEntity.class, self.m_20191_().m_82400_(48.0),
                            e -> e != self && !(e instanceof DracosisBossEntity) && !DracosisAllies.sameSide(self, e)
                                    && conditions.m_26885_(self, e))
                    .stream().min(Comparator.comparingDouble(self::m_20280_))
                    .orElse(null);
        }
    }

    private class CloseInGoal extends Goal {
        private int repathTicks;

        CloseInGoal() {
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        public boolean m_8036_() {
            LivingEntity t = DracosisBossEntity.this.m_5448_();
            // Continuing uses the same test, so the goal drops as soon as the target dies or is
            // cleared.
            return DracosisBossEntity.this.canAct() && t != null && t.m_6084_();
        }

        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public void m_8056_() {
            repathTicks = 0;
        }

        @Override
        public void m_8041_() {
            // Stops navigation whenever the goal ends, so no stale path keeps the boss walking.
            DracosisBossEntity.this.m_21573_().m_26573_();
        }

        public boolean m_183429_() {
            // Runs every game tick, so repathTicks and the chase checks count real ticks.
            return true;
        }

        public void m_8037_() {
            DracosisBossEntity self = DracosisBossEntity.this;
            LivingEntity t = DracosisBossEntity.this.m_5448_();
            if (t == null) return;
            self.m_21563_().m_24960_(t, 30.0F, 30.0F);
            // Lineup dummies never consult brain(); a successful pounce clears attackGap so the
            // next attack is not held back.
            if (!self.isLineupDummy() && DracosisBossEntity.this.attackGap > 0 && self.brain().pounce(t)) {
                DracosisBossEntity.this.attackGap = 0;
            }
            // Swats and attack starts come before movement, and each one consumes the tick.
            if (self.trySwat()) return;
            if (self.tryStartAttack(t)) return;
            double dist = self.m_20270_(t);
            // Lineup dummies always close in; other bosses follow the brain's stance, and KEEP
            // hands movement over to tickKeepAway.
            String stance = self.isLineupDummy() ? "CLOSE" : self.brain().stanceFor(t);
            if ("KEEP".equals(stance)) {
                self.tickKeepAway(t, dist);
                return;
            }
            // Beyond 10 blocks, a worthwhile teleport chase is tried before any pathing.
            if (dist > 10.0 && DracosisBossEntity.this.teleportChaseCooldown <= 0
                    && DracosisBossEntity.this.teleportPhase == TeleportPhase.NONE && self.chaseWorth(t, dist)
                    && self.startTeleport(self.arrivalNear(t))) {
                DracosisBossEntity.this.teleportChaseCooldown = 0;
                self.noteChase(t);
                return;
            }
            // Within 3 blocks the boss stops rather than pushing into the target.
            if (dist <= 3.0) {
                self.m_21573_().m_26573_();
                return;
            }
            // Repaths at most once every 10 ticks; the counter starts at 0, so the first tick
            // paths at once.
            if (--repathTicks > 0) return;
            repathTicks = 10;
            // Walk when the path is reachable and quick enough; otherwise teleport if that lands closer.
            Path path = self.m_21573_().m_6570_(t, 2);
            boolean reachable = path != null && path.m_77403_();
            // An unreachable path estimates infinity. With the ema at 0.15, 12 nodes give 80
            // ticks, above 76, so walking counts as slow; 10 nodes give about 67 ticks, so walking
            // wins.
            double walkTicks = reachable ? path.m_77398_() / Math.max(0.05, self.walkSpeedEma) : Double.MAX_VALUE;
            boolean faster = walkTicks > 76.0;
            Vec3 arrival = self.arrivalNear(t);
            // The landing spot must be more than 2 blocks nearer than now: at distance 20, a
            // landing 17 away counts as closer (17 < 18), but 18.5 does not.
            boolean closer = arrival.m_82554_(t.m_20182_()) < dist - 2.0;
            // && binds tighter than ||: the boss walks when the path is reachable and fast enough,
            // or when any teleport condition fails. A partial path is still followed.
            if (reachable && !faster || !closer || DracosisBossEntity.this.teleportChaseCooldown > 0
                    || !self.chaseWorth(t, dist) || !self.startTeleport(arrival)) {
                if (path != null) {
                    self.m_21573_().m_26536_(path, 1.0);
                }
                return;
            }
            DracosisBossEntity.this.teleportChaseCooldown = 0;
            self.noteChase(t);
        }
    }
}
