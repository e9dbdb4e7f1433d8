/*
 * Runs a flying boss whose server-side AI in m_8024_ picks one branch each tick: an attack already
 * running, the molt pause, a fight, sinking with a catch, or foraging and patrolling its territory
 * cell. No branch uses the movement input. Each one writes the velocity through steer, hover or a
 * direct set, and face then turns the body, either toward the faceTo point the branch left or
 * along the velocity. Incoming damage passes through the shell shield and the over-shell log
 * before the inherited handler, and a lethal hit hands off to m_6667_ through hitHealthBefore and
 * hitAttacker. Eaten items and rolled loot collect in the hoard, which is saved in the tag and
 * spilled on death.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.network.CameraShakePacket;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.ForgeEventFactory;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Void Scavenger: a flying multipart boss that patrols its own territory cell, forages
 * items and mobs into a hoard, fights attackers and rival scavengers from other cells, and
 * molts once into a softer, faster body behind a shell shield.
 */
public class VoidScavengerEntity extends Monster implements IGoldsWandsBoss {
    public static final float MAX_HEALTH = 7500f;
    /**
     * Assigned to f_21364_ in the constructor and returned by m_213860_, which returns 0 instead
     * for rival kills and echoes.
     */
    private static final int XP = 3000;

    // ──────────────────────────────────────────────────── attacks ──

    private static final int ATTACK_GAP = 60;

    /**
     * Dealt once, at tick 13 of a crush, to every valid entity within 5 blocks of the claw tip,
     * with knockback 2.5.
     */
    private static final float CRUSH_DAMAGE = 30f;
    /**
     * Dealt once per entity per dash, because dashHit records each struck entity id.
     */
    private static final float TAIL_DAMAGE = 25f;
    /**
     * Dealt to the first living entity a glob sweeps through, which also gets the stacked spit
     * effect if the damage lands.
     */
    private static final float SPIT_DAMAGE = 12f;
    /**
     * Dealt once per entity during the ambush surge, together with 1.2 extra upward velocity.
     */
    private static final float AMBUSH_DAMAGE = 40f;
    // A held fighter takes damage every second, breaks free after taking enough damage
    // back to the body, and is thrown clear after the hold time.
    private static final float SNATCH_DAMAGE_PER_SECOND = 4f;
    /**
     * Compared with heldDamageTaken. Only hits whose attacker is the held entity count, and they
     * count after the soft multiplier and after the shell has taken its share.
     */
    private static final float SNATCH_BREAK_DAMAGE = 40f;
    /**
     * With a squeeze every 20 ticks, a full hold gives six squeezes, at ticks 20, 40 … 120. The
     * last one lands on the same tick as release(true), so at most 24 damage.
     */
    private static final int SNATCH_HOLD_MAX = 120;
    /**
     * Duration in ticks of the effect instance granted by a glob hit.
     */
    private static final int DARKNESS_TICKS = 100;
    /**
     * Sphere radius for the crater and the half-width of the column square it scans. Only offsets
     * with dy from 0 to 8 are visited, so only the upper half of the sphere can break.
     */
    private static final int RAM_RADIUS = 8;
    /**
     * Number of spawn attempts per brood. An attempt whose factory returns null spawns nothing.
     */
    private static final int BROOD_COUNT = 10;

    // ──────────────────────────────────────────────── molt & shell ──

    private static final float MOLT_AT = 0.35f;
    /**
     * Shell points granted at the molt. DATA_SHIELD and the shell bar carry shield / SHELL_SHIELD,
     * so 600 points left show as 0.8.
     */
    private static final float SHELL_SHIELD = 750f;
    /**
     * Factor applied by speed() once soft, e.g. FIGHT_SPEED 0.45 becomes 0.675 blocks per tick.
     */
    private static final float SOFT_SPEED = 1.5f;
    /**
     * Applied to the incoming amount before the shell sees it, so a 20 hit on a soft body is
     * handled as 30.
     */
    private static final float SOFT_DAMAGE_TAKEN = 1.5f;

    // ─────────────────────────────────────────────────────── pace ──

    private static final double SNATCH_BACK_REACH = 16.0;
    /**
     * Horizontal distance past which tickFight drops a player target who is not over the void.
     */
    private static final double GIVE_UP_DISTANCE = 48.0;

    /**
     * Cell size in blocks on both axes. Cells come from Math.floorDiv, so block x = -1 is in cell
     * -1, x = 255 in cell 0 and x = 300 in cell 1.
     */
    public static final int TERRITORY = 256;
    /**
     * Base forage period in ticks. Each reset uses 1200 * 5 / 6 = 1000 plus a random term bounded
     * by 1200 / 3 = 400.
     */
    private static final int FORAGE_INTERVAL = 1200;
    private static final int FORAGE_REACH = 12;         // void columns this close to prey count
    /**
     * Speeds are target velocities in blocks per tick, passed through speed() before steer or a
     * direct velocity set.
     */
    private static final double PATROL_SPEED = 0.25;
    private static final double FIGHT_SPEED = 0.45;
    private static final double DASH_SPEED = 1.4;
    /**
     * Claw tip offset ahead of the body. The same value is used when stationing the body, so that
     * with the body facing the prey the tip lands on the prey's centre.
     */
    private static final double CLAW_REACH = 12.0;
    /**
     * Height of the claw tip above the body position. Stationing subtracts it again so the tip,
     * not the body, is level with the prey.
     */
    private static final double CLAW_UP = 2.0;
    /**
     * Horizontal inflation of the prey search box. Its vertical inflation reuses RIVAL_SCAN.
     */
    private static final double PREY_SCAN = 48.0;
    private static final double RIVAL_SCAN = 40.0;
    /**
     * Used as the range for showing the bars, as the target range for non-players in validTarget,
     * and for the reflection message.
     */
    private static final double BAR_RANGE = 96.0;
    /**
     * Ticks a meal stays in the claws before eat runs.
     */
    private static final int EAT_AFTER = 60;
    /**
     * Length of the ambush telegraph. The surge runs from tick 41 to 52, and the attack ends at
     * tick 60.
     */
    private static final int AMBUSH_TELEGRAPH = 40;
    /**
     * Band height above the bottom in the End when no ceiling is found within 120 blocks.
     */
    private static final int OPEN_VOID_BAND = 24;

    // ─────────────────────────────────────────────── animation ids ──

    public static final int ANIM_NONE = 0;
    /**
     * Values written to DATA_ANIM by setAnim. tickFight starts a new attack only while the value
     * is ANIM_NONE, and endAttack leaves ANIM_HOLD in place, so a grab made during an attack keeps
     * its pose.
     */
    public static final int ANIM_CRUSH = 1;
    public static final int ANIM_SNATCH = 2;
    public static final int ANIM_HOLD = 3;
    public static final int ANIM_TAIL_FLIP = 4;
    public static final int ANIM_SPIT = 5;
    public static final int ANIM_RAM = 6;
    public static final int ANIM_BROOD = 7;
    public static final int ANIM_MOLT = 8;
    public static final int ANIM_AMBUSH = 9;

    /**
     * Synced animation id. Each change resets animTicks on the receiving side through m_7350_.
     */
    private static final EntityDataAccessor<Integer> DATA_ANIM =
            SynchedEntityData.m_135353_(VoidScavengerEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Soft flag, set true at the molt and rebuilt from ScavMolted on load. It drives speed(), the
     * damage multiplier and halved cooldowns.
     */
    private static final EntityDataAccessor<Boolean> DATA_SOFT =
            SynchedEntityData.m_135353_(VoidScavengerEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Shell as a fraction from 0 to 1, not in raw points.
     */
    private static final EntityDataAccessor<Float> DATA_SHIELD =
            SynchedEntityData.m_135353_(VoidScavengerEntity.class, EntityDataSerializers.f_135029_);

    // Spit globs, shell reflection and shell break particles.
    private static final DustParticleOptions MAGENTA =
            new DustParticleOptions(new Vector3f(1.0f, 0.25f, 0.92f), 2.0f);

    /**
     * Attack kinds with their cooldowns in game-time ticks. cooldown() halves them once soft, so a
     * soft CRUSH waits 40 ticks instead of 80.
     */
    private enum Attack {
        CRUSH(80),
        SNATCH(200),
        TAIL_FLIP(400),
        SPIT(60),
        AMBUSH(300),
        RAM(400),
        BROOD(600);
        final int cooldown;
        Attack(int cooldown) { this.cooldown = cooldown; }
    }

    /**
     * Main bar. updateBars sets its progress from m_21223_() / m_21233_() every 20 ticks.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.m_237115_("entity.goldswands.void_scavenger"),
            BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Shell bar. startMolt sets its progress to 1 and every absorbed hit lowers it.
     */
    private final ServerBossEvent shieldEvent = new ServerBossEvent(
            Component.m_237115_("boss.goldswands.void_scavenger.shell"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Hitbox parts moved every tick by placeParts. Their ids follow the body id, as assigned in
     * m_20234_.
     */
    private final VoidScavengerPart front;
    private final VoidScavengerPart tail;
    private final VoidScavengerPart fan;
    /**
     * Returned by getParts and iterated by boxes and m_20234_, so any new part must be added here
     * as well.
     */
    private final VoidScavengerPart[] parts;

    /**
     * Ticks since the current animation began. setAnim and m_7350_ reset it to 0, and m_8119_ adds
     * one each tick. The molt pause ends when it reaches 40.
     */
    public int animTicks;

    // Territory cell: derived from the position on first use, and saved.
    @Nullable
    private Integer cellX, cellZ;

    // Hunting.
    @Nullable
    private LivingEntity target;          // current fight target
    /**
     * While set, canHit leaves this entity out, so the scavenger's own attacks never strike its
     * catch.
     */
    @Nullable
    private Entity held;                  // entity in the claws
    /**
     * True for items and mobs, which are eaten after EAT_AFTER ticks. False for fighters, which
     * are squeezed and then thrown.
     */
    private boolean heldIsMeal;
    private int heldTicks;
    /**
     * Damage the held entity has dealt to the body during this hold. It is reset by grab.
     */
    private float heldDamageTaken;

    /**
     * Prey chosen by findPrey. It is dropped once it dies or is removed, or after 400 ticks of
     * chasing.
     */
    @Nullable
    private Entity forageTarget;
    /**
     * Counts down only while no prey is being chased. It starts full, so a new body patrols for
     * 1200 ticks before its first search.
     */
    private int forageTimer = FORAGE_INTERVAL;
    private int forageTicks;

    @Nullable
    private Vec3 patrolPoint;
    /**
     * Ticks left before a fresh patrol point is drawn, even if the current one is never reached.
     */
    private int patrolTicks;

    // Combat.
    private int attackCooldown = 40;
    /**
     * Tick count within the current attack. runAttack increments it before use, so the first tick
     * seen is 1.
     */
    private int attackTicks;
    @Nullable
    private Attack attack;
    /**
     * Game time at which each attack is ready again. Missing entries default to 0, so every attack
     * starts ready.
     */
    private final Map<Attack, Long> readyAt = new EnumMap<>(Attack.class);
    /**
     * Entity ids already struck by the current tail dash or ambush surge. It is cleared at attack
     * start and again when the surge begins.
     */
    private final Set<Integer> dashHit = new HashSet<>();
    /**
     * Direction locked at tick 1 of a tail flip and held for the whole dash.
     */
    @Nullable
    private Vec3 dashDir;

    // Shell & molt.
    private float shield;
    private boolean molted;                       // hit 35% once: never molts again
    /**
     * Set in m_6667_ when the killer is another scavenger. It zeroes the XP, turns off m_6125_ and
     * m_6149_, and suppresses the sinkhole and the floor drop.
     */
    private boolean killedByRival;

    // Hoard: everything it has eaten, dropped on death.
    private final List<ItemStack> hoard = new ArrayList<>();

    // Live void spit globs (this scavenger's only projectile).
    private final List<Glob> globs = new ArrayList<>();

    /**
     * Point the ambush surfaces under. It is tracked until tick 30 and then frozen for the rest of
     * the telegraph and surge.
     */
    @Nullable
    private Vec3 ambushSpot;

    // Edge search cache (void columns near fight prey).
    @Nullable
    private BlockPos cachedEdge;
    /**
     * Value of f_19797_ at which cachedEdge is next recomputed. The search scans whole columns
     * from the world floor, so it runs at most once every 10 ticks.
     */
    private int edgeCheckAt;

    /**
     * Spit projectile simulated by the body itself rather than spawned as an entity. Each tick it
     * advances by vel, and it dies after 60 ticks or on contact.
     */
    private static final class Glob {
        Vec3 pos;
        Vec3 vel;
        int age;
        Glob(Vec3 pos, Vec3 vel) { this.pos = pos; this.vel = vel; }
    }

    public VoidScavengerEntity(EntityType<? extends VoidScavengerEntity> type, Level level) {
        super(type, level);
        // The same two settings are applied again at the top of every m_8119_.
        this.f_19794_ = true;
        this.m_20242_(true);
        this.f_21364_ = XP;
        this.front = new VoidScavengerPart(this, "front", 8.0f, 3.5f);
        this.tail = new VoidScavengerPart(this, "tail", 5.0f, 3.0f);
        this.fan = new VoidScavengerPart(this, "fan", 5.0f, 1.5f);
        this.parts = new VoidScavengerPart[]{this.front, this.tail, this.fan};
        // Reserves parts.length + 1 ids from the shared counter f_19843_. If its old value is n,
        // the body takes n + 1 and the m_20234_ override gives the three parts n + 2, n + 3 and n
        // + 4.
        this.m_20234_(f_19843_.getAndAdd(this.parts.length + 1) + 1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1024.0)
                .m_22268_(Attributes.f_22284_, 15.0)
                .m_22268_(Attributes.f_22281_, 30.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The three synced values must be registered here, with their defaults, before setAnim,
        // m_7378_ or the shell code can write them.
        this.f_19804_.m_135372_(DATA_ANIM, ANIM_NONE);
        this.f_19804_.m_135372_(DATA_SOFT, false);
        this.f_19804_.m_135372_(DATA_SHIELD, 0f);
    }

    public int getAnim() { return this.f_19804_.m_135370_(DATA_ANIM); }
    public boolean isSoft() { return this.f_19804_.m_135370_(DATA_SOFT); }
    public float getShieldFraction() { return this.f_19804_.m_135370_(DATA_SHIELD); }

    /**
     * animTicks is reset here as well as in m_7350_, so server-side timing such as the 40-tick
     * molt pause counts from the moment of the change.
     */
    private void setAnim(int anim) {
        this.f_19804_.m_135381_(DATA_ANIM, anim);
        this.animTicks = 0;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Restarts animTicks whenever a DATA_ANIM value arrives, so the receiving side's timer
        // follows each setAnim.
        if (DATA_ANIM.equals(key)) {
            this.animTicks = 0;
        }
    }

    // ─────────────────────────────────────────────── multipart ──

    @Override
    public boolean isMultipartEntity() { return true; }

    @Override
    public PartEntity<?>[] getParts() { return this.parts; }

    @Override
    public void m_20234_(int id) {
        // Parts get the ids directly after the body's, which matches the block reserved in the
        // constructor.
        super.m_20234_(id);
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i].m_20234_(id + i + 1);
        }
    }

    private Vec3 forward() {
        // Built from the body yaw f_20883_ with 0 as the first argument. Only the x and z
        // components are read by its callers.
        return Vec3.m_82498_(0, this.f_20883_);
    }

    /** Snap the hitbox parts to the body along its facing. */
    private void placeParts() {
        // Worked offsets: with forward() at (0, 0, 1), the front part sits 8.5 blocks ahead and
        // 0.3 up, the tail 6.5 behind and 0.6 up, and the fan 11 behind and 1.3 up.
        Vec3 f = forward();
        placePart(this.front, f, 8.5, 0.3);
        placePart(this.tail, f, -6.5, 0.6);
        placePart(this.fan, f, -11.0, 1.3);
    }

    private static void placePart(VoidScavengerPart part, Vec3 f, double along, double up) {
        Entity p = part.getParent();
        double x = p.m_20185_() + f.f_82479_ * along;
        double y = p.m_20186_() + up;
        double z = p.m_20189_() + f.f_82481_ * along;
        // Both sets of previous coordinates take the part's current position before m_6034_ moves
        // it, so the old values bracket this tick's move.
        part.f_19854_ = part.m_20185_();
        part.f_19855_ = part.m_20186_();
        part.f_19856_ = part.m_20189_();
        part.f_19790_ = part.f_19854_;
        part.f_19791_ = part.f_19855_;
        part.f_19792_ = part.f_19856_;
        part.m_6034_(x, y, z);
    }

    /** The claw tip in world space, in front of the body along its facing. */
    public Vec3 clawTip() {
        // Example: a body at (0, 64, 0) facing +z has its tip at (0, 66, 12).
        Vec3 f = forward();
        return this.m_20182_().m_82520_(f.f_82479_ * CLAW_REACH, CLAW_UP, f.f_82481_ * CLAW_REACH);
    }

    // ────────────────────────────────────────────────── locomotion ──

    @Override
    public boolean m_6785_(double distance) {
        return false; // never despawns
    }

    @Override
    public boolean m_8023_() { return true; }

    @Override
    public boolean m_6573_(Player player) { return false; }

    @Override
    public boolean m_5830_() { return false; }

    @Override
    public boolean m_6072_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Rival kills and echoes give 0 XP. Everything else gives XP.
     */
    @Override
    public int m_213860_() { return this.killedByRival || echo() ? 0 : XP; }

    /**
     * Uses the same rival-or-echo test as m_213860_.
     */
    @Override
    protected boolean m_6125_() { return !this.killedByRival && !echo(); }

    @Override
    public boolean m_6149_() { return !this.killedByRival && super.m_6149_(); }

    @Override
    public void m_6452_(ServerPlayer player) {
        // The part-less bars have m_6539_ called for this player. updateBars decides every 20
        // ticks which players actually get them.
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
        this.shieldEvent.m_6539_(player);
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        // A player who stops tracking it, by leaving or by the scavenger unloading, loses both bars.
        super.m_6457_(player);
        this.bossEvent.m_6539_(player);
        this.shieldEvent.m_6539_(player);
    }

    /**
     * Flying movement: the AI sets the velocity directly, so input is ignored and the
     * velocity is applied with drag.
     */
    @Override
    public void m_7023_(Vec3 input) {
        // The AI has already written the velocity. Here it is applied and then decays by 0.9 per
        // tick, so a velocity of 0.45 with no new steering drops to 0.405 and then to about 0.365.
        if (this.m_6109_()) {
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.9));
        }
        this.m_267651_(false);
    }

    // ─────────────────────────────────────────────────── tick ──

    @Override
    public void m_8119_() {
        // Always phases through blocks and ignores gravity.
        this.f_19794_ = true;
        this.m_20242_(true);
        super.m_8119_();
        this.animTicks++;
        // Runs after super.m_8119_, so the parts follow the position reached on this tick.
        this.placeParts();
    }

    // ────────────────────────────────────────────────── saving ──

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.cellX != null) {
            // The cell is written only once it has been fixed. A loaded body therefore keeps its
            // original cell even if it has drifted into another.
            tag.m_128405_("ScavCellX", this.cellX);
            tag.m_128405_("ScavCellZ", this.cellZ);
        }
        tag.m_128379_("ScavMolted", this.molted);
        tag.m_128379_("ScavOverShellEver", this.overShellEver);
        tag.m_128350_("ScavShield", this.shield);
        ListTag list = new ListTag();
        for (ItemStack s : this.hoard) {
            list.add(s.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("ScavHoard", list);
        // Health is stored under its own key and applied last in m_7378_, after the superclass
        // load and the other fields.
        tag.m_128350_("ScavHealth", this.m_21223_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("ScavCellX")) {
            this.cellX = tag.m_128451_("ScavCellX");
            this.cellZ = tag.m_128451_("ScavCellZ");
        }
        this.molted = tag.m_128471_("ScavMolted");
        this.overShellEver = tag.m_128471_("ScavOverShellEver");
        this.shield = tag.m_128457_("ScavShield");
        // Soft state and shell fraction are derived again from the loaded fields, so the synced
        // values match without being saved themselves.
        this.f_19804_.m_135381_(DATA_SOFT, this.molted);
        this.f_19804_.m_135381_(DATA_SHIELD, this.shield / SHELL_SHIELD);
        this.hoard.clear();
        // 10 is the compound tag type, so every entry is read as an item stack. Empty stacks are
        // not put back into the hoard.
        for (Tag t : tag.m_128437_("ScavHoard", 10)) {
            ItemStack s = ItemStack.m_41712_((CompoundTag) t);
            if (!s.m_41619_()) this.hoard.add(s);
        }
        if (tag.m_128441_("ScavHealth")) this.m_21153_(tag.m_128457_("ScavHealth"));
    }

    // ─────────────────────────────────────────── territory cell ──

    public int cellX() {
        ensureCell();
        return this.cellX;
    }

    public int cellZ() {
        ensureCell();
        return this.cellZ;
    }

    private void ensureCell() {
        // The first call fixes the cell from the current block position. m_8024_ calls this every
        // tick, so an unsaved body belongs to the cell it first ticked in.
        if (this.cellX == null) {
            this.cellX = Math.floorDiv(this.m_146903_(), TERRITORY);
            this.cellZ = Math.floorDiv(this.m_146907_(), TERRITORY);
        }
    }

    private boolean inEnd() { return this.m_9236_().m_46472_() == Level.f_46430_; }

    /** Sets the initial fight target of an echo. */
    public void setEchoTarget(LivingEntity p) { this.target = p; }

    /**
     * Echoes get a band of ±30 around the target's height, no XP, no m_6125_ and no sinkhole.
     */
    private boolean echo() { return TheVoidEntity.isEcho(this); }

    // ───────────────────────────────────────────── void pockets ──

    /**
     * Bottom of the flight band at this column: around the target for an echo, the world
     * floor in the End, and two blocks above the surface elsewhere.
     */
    private double bandBottom(double x, double z) {
        // Example echo: with the target at y 100, the band runs from 70 to 130. With no target,
        // the body's own height is used.
        if (echo()) return (this.target != null ? this.target.m_20186_() : this.m_20186_()) - 30;
        if (inEnd()) return this.m_9236_().m_141937_() + 1.0;
        // Outside the End and not an echo: a heightmap top of 70 gives a bottom of 72, and bandTop
        // then returns 88.
        return this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING,
                Mth.m_14107_(x), Mth.m_14107_(z)) + 2.0;
    }

    private double bandTop(double x, double z) {
        if (echo()) return (this.target != null ? this.target.m_20186_() : this.m_20186_()) + 30;
        double bottom = bandBottom(x, z);
        if (!inEnd()) return bottom + 16;
        // Walk up to the first solid block above: the pocket's ceiling.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int bx = Mth.m_14107_(x), bz = Mth.m_14107_(z);
        // Example: if the first non-air block above the bottom b is at b + 30, the top is b + 25.
        // A block at b + 3 gives max(b, b - 2) = b, a band of zero height.
        for (int y = (int) bottom; y < bottom + 120; y++) {
            p.m_122178_(bx, y, bz);
            if (!this.m_9236_().m_8055_(p).m_60795_()) {
                return Math.max(bottom, y - 5.0);
            }
        }
        // No ceiling found: a fixed open band.
        return bottom + OPEN_VOID_BAND;
    }

    /** The first solid block at or above {@code fromY} on this column, if any within 40. */
    @Nullable
    private Integer undersideAbove(double x, double fromY, double z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int bx = Mth.m_14107_(x), bz = Mth.m_14107_(z);
        // Scans at most 40 blocks up from floor(fromY) and returns null if all of them are air.
        // The ram uses this both to become eligible and on every tick it runs.
        for (int y = Mth.m_14107_(fromY); y < fromY + 40; y++) {
            p.m_122178_(bx, y, bz);
            if (!this.m_9236_().m_8055_(p).m_60795_()) return y;
        }
        return null;
    }

    /** All-air column from the world floor up to and including {@code upTo}. */
    private boolean isVoidColumn(int x, int z, double upTo) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // upTo is inclusive. The scan always starts at the world floor, so its cost grows with the
        // height being checked.
        for (int y = this.m_9236_().m_141937_(); y <= upTo; y++) {
            p.m_122178_(x, y, z);
            if (!this.m_9236_().m_8055_(p).m_60795_()) return false;
        }
        return true;
    }

    public boolean inVoid(Entity e) {
        // Because of this, the grounded-player branch in tickFight and the void filter in findPrey
        // only restrict anything in the End.
        if (!inEnd()) return true; // outside the End everything counts as open void
        if (e.m_20186_() > 64) return false;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int x = e.m_146903_(), z = e.m_146907_();
        // Starting 0.01 below the feet makes a block the entity stands on exactly count as solid.
        // In the End, anything above y 64 has already been rejected.
        for (int y = Mth.m_14107_(e.m_20186_() - 0.01); y >= this.m_9236_().m_141937_(); y--) {
            p.m_122178_(x, y, z);
            if (!this.m_9236_().m_8055_(p).m_60795_()) return false;
        }
        return true;
    }

    /** The nearest void column within reach of the entity, searched on a 2-block grid. */
    @Nullable
    private BlockPos edgeNear(Entity e, double reach) {
        // Example: a reach of 12 gives r = 12 and 13 × 13 grid points. Points outside the circle,
        // and points no closer than the best so far, are skipped before the column scan, so on a
        // tie the first point found wins.
        int r = (int) Math.ceil(reach);
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx += 2) {
            for (int dz = -r; dz <= r; dz += 2) {
                double d = dx * dx + dz * dz;
                if (d > reach * reach || d >= bestD) continue;
                int x = e.m_146903_() + dx, z = e.m_146907_() + dz;
                if (isVoidColumn(x, z, e.m_20186_() + 2)) {
                    bestD = d;
                    best = new BlockPos(x, Mth.m_14107_(e.m_20186_()), z);
                }
            }
        }
        return best;
    }

    // ─────────────────────────────────────────────── the shell ──

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) return false;
        Entity attacker = source.m_7639_();
        // Its own krill cannot hurt it.
        if (attacker instanceof VoidKrillEntity krill && krill.ownerIs(this)) return false;
        // The multiplier comes before the shell, so a soft body's shell also drains 1.5 times as
        // fast.
        if (this.isSoft()) amount *= SOFT_DAMAGE_TAKEN;

        // The shell absorbs damage first, except for damage in the bypassing tag.
        if (this.shield > 0 && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // Example: with shield 50 and an amount of 150, 50 is absorbed, the shell shatters and
            // 100 passes on to health. With shield 750 and an amount of 150, the shell drops to
            // 600 (0.8) and nothing passes.
            float absorbed = Math.min(this.shield, amount);
            this.shield -= absorbed;
            amount -= absorbed;
            this.f_19804_.m_135381_(DATA_SHIELD, this.shield / SHELL_SHIELD);
            this.shieldEvent.m_142711_(this.shield / SHELL_SHIELD);
            if (this.shield <= 0) {
                shellShatters();
            } else {
                this.m_5496_(SoundEvents.f_12415_, 3.0f, 0.5f);
            }
            if (amount <= 0) {
                // A fully absorbed hit still retargets onto the attacker, but returns false and
                // changes no health.
                noteAttacker(attacker);
                return false;
            }
        }
        float before = this.m_21223_();
        // These fields let m_6667_ see the health before the hit and the attacker if super.m_6469_
        // turns out lethal. They are cleared straight after, so they only hold a value while the
        // hit is being processed.
        this.hitHealthBefore = before;
        this.hitAttacker = attacker;
        boolean hurt = super.m_6469_(source, amount);
        // A lethal hit runs m_6667_, which does the over-shell check itself and clears
        // hitHealthBefore; the check must not run twice for the same hit.
        boolean caughtByDie = this.hitHealthBefore < 0;
        this.hitHealthBefore = -1f;
        this.hitAttacker = null;
        // The amount logged is the real health drop (before minus after), not the incoming amount.
        // Once molted, nothing is logged.
        if (hurt && !this.molted && !caughtByDie) {
            overShell(attacker, before - this.m_21223_());
        }
        if (hurt) {
            noteAttacker(attacker);
            // Only damage from the held entity itself counts toward breaking free. At 40 the
            // holder awards the advancement and throws the entity clear.
            if (this.held != null && attacker == this.held) {
                this.heldDamageTaken += amount;
                if (this.heldDamageTaken >= SNATCH_BREAK_DAMAGE) {
                    ModAdvancements.award(this.held, "claw_strophobic", "done");
                    release(true);
                }
            }
        }
        return hurt;
    }

    /**
     * Parallel lists indexed together. Each log entry stores the game time and the lost health as
     * float bits in a long, and overShellBy holds the matching attacker, which may be null.
     */
    private final List<long[]> overShellLog = new ArrayList<>(); // [gameTime, floatBits(lost)]
    private final List<Entity> overShellBy = new ArrayList<>();
    /**
     * -1 means no hit is being processed. m_6667_ sets it back to -1 when it logs a lethal hit
     * itself.
     */
    private float hitHealthBefore = -1f;
    /**
     * Saved and never reset. Once true, a player kill no longer awards soft_target.
     */
    private boolean overShellEver;
    @Nullable
    private Entity hitAttacker;
    @Nullable
    private Vec3 faceTo;

    private static final int OVERSHELL_WINDOW = 40;  // 2 s to land enough
    private static final float OVERSHELL_SHARE = 1f / 3f;

    /**
     * Logs health lost before the molt. When the damage inside the window exceeds a third
     * of the health above the molt threshold, the health is restored and each attacker gets
     * its share of the damage back. Returns whether it triggered.
     */
    private boolean overShell(@Nullable Entity attacker, float lost) {
        if (lost <= 0 || this.m_213877_()) return false;
        long now = this.m_9236_().m_46467_();
        this.overShellLog.add(new long[]{now, Float.floatToIntBits(lost)});
        this.overShellBy.add(attacker);
        // Walking backwards keeps the unvisited indices valid while entries are removed, and both
        // lists lose the same index so they stay paired.
        for (int i = overShellLog.size() - 1; i >= 0; i--) {
            if (now - overShellLog.get(i)[0] > OVERSHELL_WINDOW) {
                overShellLog.remove(i);
                overShellBy.remove(i);
            }
        }
        float hardShell = m_21233_() * (1f - MOLT_AT);
        float sum = 0;
        for (long[] e : overShellLog) sum += Float.intBitsToFloat((int) e[1]);
        if (sum <= hardShell * OVERSHELL_SHARE) return false;
        // The full window sum is healed back, capped at m_21233_(). If a lethal hit triggers it,
        // this is what keeps the body alive.
        this.m_21153_(Math.min(this.m_21233_(), this.m_21223_() + sum));
        // Group the window's damage by attacker.
        Map<Entity, Float> owed = new HashMap<>();
        for (int i = 0; i < overShellLog.size(); i++) {
            Entity by = overShellBy.get(i);
            if (by != null && by != this) {
                owed.merge(by, Float.intBitsToFloat((int) overShellLog.get(i)[1]), Float::sum);
            }
        }
        // Clearing the window means the same damage can never trigger a second reflection.
        overShellLog.clear();
        overShellBy.clear();
        this.overShellEver = true;
        for (Map.Entry<Entity, Float> e : owed.entrySet()) {
            if (e.getKey() instanceof LivingEntity living && living.m_6084_()) {
                ModAdvancements.award(living, "return_to_sender", "done");
                living.f_19802_ = 0; // reset invulnerability so the reflected hit lands
                // The reflected amount is the attacker's summed damage from the window, dealt with
                // a source built from this body.
                living.m_6469_(this.m_269291_().m_269374_(this), e.getValue());
            }
        }
        this.m_5496_(SoundEvents.f_12346_, 6.0f, 0.5f);
        this.m_5496_(SoundEvents.f_276532_, 6.0f, 0.5f);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(MAGENTA, this.m_20185_(), this.m_20186_() + 2.0,
                    this.m_20189_(), 160, 5.0, 2.5, 5.0, 0.0);
            level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 2.0,
                    this.m_20189_(), 80, 5.0, 2.5, 5.0, 0.3);
            Component msg = Component.m_237115_("boss.goldswands.void_scavenger.shell_reflect");
            for (ServerPlayer p : level.m_6907_()) {
                if (p.m_20270_(this) < BAR_RANGE) p.m_5661_(msg, true);
            }
        }
        return true;
    }

    private void noteAttacker(@Nullable Entity attacker) {
        // The last qualifying attacker always becomes the target, replacing any previous one. Own
        // krill and players for whom m_7500_ or m_5833_ holds are ignored.
        if (attacker instanceof LivingEntity living && attacker != this && living.m_6084_()
                && !(attacker instanceof VoidKrillEntity k && k.ownerIs(this))
                && !(living instanceof Player p && (p.m_7500_() || p.m_5833_()))) {
            this.target = living;
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // A lethal hit still counts toward the over-shell window; if it triggers, the
        // health is restored and the death is cancelled. Rival kills are never cancelled.
        if (!this.molted && this.hitHealthBefore > 0
                && !(source.m_7639_() instanceof VoidScavengerEntity)) {
            // Health is floored at 0. Example: before 300 and now -50 gives 300 lost.
            float lost = this.hitHealthBefore - Math.max(0.0f, this.m_21223_());
            this.hitHealthBefore = -1f;
            // Returning here skips super.m_6667_ and everything below, so a death cancelled by
            // reflection awards nothing and spawns no sinkhole.
            if (overShell(this.hitAttacker, lost)) return;
        }
        if (source.m_7639_() instanceof VoidScavengerEntity) {
            this.killedByRival = true;
        }
        if (this.m_9236_() instanceof ServerLevel lvl) {
            // On a rival kill, every player within 64 blocks gets turf_war.
            if (this.killedByRival) {
                for (ServerPlayer p : lvl.m_6907_()) {
                    if (p.m_20270_(this) < 64) {
                        ModAdvancements.award(p, "turf_war", "done");
                    }
                }
            } else if (!this.overShellEver && source.m_7639_() instanceof ServerPlayer killer) {
                ModAdvancements.award(killer, "soft_target", "done");
            }
        }
        // The catch is dropped in place without being thrown.
        release(false);
        if (inEnd() && !this.killedByRival) {
            // Move the body down to the world floor before it dies.
            this.m_6034_(this.m_20185_(), this.m_9236_().m_141937_() + 1.0, this.m_20189_());
        }
        super.m_6667_(source);
        this.bossEvent.m_7706_();
        this.shieldEvent.m_7706_();
        if (this.m_9236_() instanceof ServerLevel level) {
            // The spawn bookkeeping is released here as well as in m_142687_.
            VoidScavengerSpawning.forget(level, this);
            // A real death in the outer End leaves a sinkhole where the body fell.
            if (inEnd() && !this.killedByRival && !echo()
                    && VoidScavengerSpawning.isOuterEnd(level, this.m_20185_(), this.m_20189_())) {
                VoidSinkholeEntity hole = ModEntities.VOID_SINKHOLE.get().m_20615_(level);
                if (hole != null) {
                    hole.m_7678_(this.m_20185_(), level.m_141937_(), this.m_20189_(), 0f, 0f);
                    level.m_7967_(hole);
                    level.m_6263_(null, this.m_20185_(), level.m_141937_(), this.m_20189_(),
                            SoundEvents.f_11860_, SoundSource.HOSTILE, 3.0f, 0.5f);
                }
            }
        }
    }

    /** Frees the spawn bookkeeping when the entity is removed for good. */
    @Override
    public void m_142687_(RemovalReason reason) {
        if (reason.m_146965_() && this.m_9236_() instanceof ServerLevel level) {
            // Runs only when the reason's m_146965_() holds, so other removals keep the spawn
            // record.
            VoidScavengerSpawning.forget(level, this);
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // The hoard spills after the normal drops.
        super.m_7472_(source, looting, recentlyHit);
        // Copies are dropped so the hoard's stacks are never shared with the spawned entities.
        // Clearing the hoard afterward means a second call spills nothing.
        for (ItemStack s : this.hoard) {
            this.m_19983_(s.m_41777_());
        }
        this.hoard.clear();
    }

    // ───────────────────────────────────────────── AI process ──

    @Override
    protected void m_8024_() {
        // Order matters. The cell is fixed first, globs fly even during the molt, and the molt
        // check runs before any branch so it can cut an attack short on the same tick.
        ensureCell();
        tickGlobs();
        if (!this.molted && this.m_21223_() <= this.m_21233_() * MOLT_AT) {
            startMolt();
        }
        // The bars and the spawning touch are updated every 20 ticks, not every tick.
        if (this.f_19797_ % 20 == 0) {
            updateBars();
            if (this.m_9236_() instanceof ServerLevel level) {
                VoidScavengerSpawning.touch(level, this);
            }
        }

        if (this.held != null) {
            // The catch is moved and possibly released before the branch choice, so a branch never
            // acts on a catch that died this tick.
            tickHeld();
        }

        if (this.target != null && !validTarget(this.target)) {
            this.target = null;
        }
        if (this.target == null) {
            // A rival is only looked for when there is no other target, so an attacker always
            // takes priority over a neighbour.
            this.target = findRival();
        }

        // Exactly one branch runs per tick, in this priority: attack, molt pause, fight, sink with
        // catch, forage and patrol.
        if (this.attack != null) {
            runAttack();
        } else if (this.getAnim() == ANIM_MOLT) {
            hover(0);
            if (this.animTicks >= 40) setAnim(ANIM_NONE);
        } else if (this.target != null) {
            tickFight(this.target);
        } else if (this.held != null) {
            sinkWithCatch();
        } else {
            tickForage();
        }
        // face runs last so it can read the faceTo point set by whichever branch ran, and it then
        // clears it.
        face();
    }

    private boolean validTarget(LivingEntity t) {
        if (!t.m_6084_() || t.m_9236_() != this.m_9236_() || t.m_213877_()) return false;
        if (t instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        // Players are dropped beyond 80 blocks, other targets beyond 96.
        return this.m_20270_(t) <= (t instanceof Player ? 80.0 : BAR_RANGE);
    }

    @Nullable
    private LivingEntity findRival() {
        // A nearby scavenger from another territory cell is a rival.
        for (VoidScavengerEntity other : EntityIndex.loaded(VoidScavengerEntity.class)) {
            if (other == this || other.m_9236_() != this.m_9236_() || !other.m_6084_()) continue;
            if (other.m_20270_(this) > RIVAL_SCAN) continue;
            if (other.cellX() == this.cellX() && other.cellZ() == this.cellZ()) continue;
            return other;
        }
        return null;
    }

    // ─────────────────────────────────────────────── movement ──

    private double speed(double base) { return isSoft() ? base * SOFT_SPEED : base; }

    private void steer(Vec3 to, double speed, double turn) {
        // Blends the current velocity toward a wanted one that has the capped speed but never
        // overshoots the point. Example: at rest, 10 blocks away, speed 0.25 and turn 0.04, the
        // velocity becomes 0.01 toward the point on the first tick.
        Vec3 delta = to.m_82546_(this.m_20182_());
        double dist = delta.m_82553_();
        Vec3 wanted = dist < 0.001 ? Vec3.f_82478_
                : delta.m_82490_(Math.min(speed, dist) / dist);
        Vec3 v = this.m_20184_();
        this.m_20256_(v.m_82549_(wanted.m_82546_(v).m_82490_(turn)));
    }

    private void hover(double bob) {
        // With bob 0 this only brakes: a velocity of 1 falls to 0.8 and then 0.64. The bob term
        // adds at most 0.01 × bob of vertical speed.
        this.m_20256_(this.m_20184_().m_82490_(0.8)
                .m_82520_(0, Math.sin(this.f_19797_ * 0.1) * 0.01 * bob, 0));
    }

    /**
     * Turn the body toward {@code faceTo} if set, otherwise along the horizontal velocity;
     * the pitch follows the climb, clamped to ±40°.
     */
    private void face() {
        // Yaw follows faceTo when a branch set one, otherwise the horizontal velocity once its
        // squared length is over 0.001. With neither, the yaw is left as it is.
        Vec3 v = this.m_20184_();
        double dx, dz;
        if (this.faceTo != null) {
            dx = this.faceTo.f_82479_ - this.m_20185_();
            dz = this.faceTo.f_82481_ - this.m_20189_();
        } else if (v.m_165925_() > 1.0e-3) {
            dx = v.f_82479_;
            dz = v.f_82481_;
        } else {
            dx = dz = 0;
        }
        if (dx != 0 || dz != 0) {
            float want = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0f;
            float yaw = Mth.m_14148_(this.f_20883_, want, 6.0f);
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
        double h = v.m_165924_();
        float pitch = (float) Mth.m_14008_(
                -Mth.m_14136_(v.f_82480_, Math.max(h, 0.05)) * 57.2957763671875, -40.0, 40.0);
        this.m_146926_(Mth.m_14148_(this.m_146909_(), pitch, 3.0f));
        this.faceTo = null;
    }

    /** Clamp a point into the flight band at its own column. */
    private Vec3 clampToBand(Vec3 p) {
        double lo = bandBottom(p.f_82479_, p.f_82481_);
        double hi = bandTop(p.f_82479_, p.f_82481_);
        // Math.max(lo, hi) keeps the clamp range valid even if the top is computed below the
        // bottom.
        return new Vec3(p.f_82479_, Mth.m_14008_(p.f_82480_, lo, Math.max(lo, hi)), p.f_82481_);
    }

    // ──────────────────────────────────────── foraging & patrol ──

    private void tickForage() {
        // While prey is being chased, the forage timer does not run and no patrol happens. The
        // chase ends after 400 ticks.
        if (this.forageTarget != null) {
            if (!this.forageTarget.m_6084_() || this.forageTarget.m_213877_()
                    || ++this.forageTicks > 400) {
                this.forageTarget = null;
            } else {
                // The body is stationed 12 blocks short of the prey on the line toward it and 2
                // lower, so that when facing the prey the claw tip lands on its centre.
                Vec3 at = this.forageTarget.m_20182_()
                        .m_82520_(0, this.forageTarget.m_20206_() * 0.5, 0);
                Vec3 dir = new Vec3(at.f_82479_ - this.m_20185_(), 0,
                        at.f_82481_ - this.m_20189_());
                dir = dir.m_82556_() < 1.0e-4 ? forward() : dir.m_82541_();
                Vec3 body = at.m_82546_(dir.m_82490_(CLAW_REACH))
                        .m_82492_(0, CLAW_UP, 0);
                steer(body, speed(FIGHT_SPEED), 0.15);
                this.faceTo = at;
                // The grab happens once the tip is within 4 blocks of the prey's centre, whatever
                // the body's speed.
                if (clawTip().m_82554_(at) < 4.0) {
                    grab(this.forageTarget);
                }
                return;
            }
        }
        if (--this.forageTimer <= 0) {
            // The next search comes 1000 to 1399 ticks later. The tick on which the timer runs out
            // only searches and does not steer.
            this.forageTimer = FORAGE_INTERVAL * 5 / 6 + f_19796_.m_188503_(FORAGE_INTERVAL / 3);
            this.forageTarget = findPrey();
            this.forageTicks = 0;
            if (this.forageTarget != null) {
                this.m_5496_(SoundEvents.f_11878_, 4.0f, 0.5f);
            }
            return;
        }

        // Patrol its cell: random points inside it, at random heights inside the band.
        int cx = cellX(), cz = cellZ();
        if (this.patrolPoint == null || --this.patrolTicks <= 0
                || this.m_20182_().m_82557_(this.patrolPoint) < 16) {
            // Example: in cell 2, x is drawn from [528, 752), which keeps patrol points 16 blocks
            // inside the cell edges.
            double x = cx * (double) TERRITORY + 16 + f_19796_.m_188500_() * (TERRITORY - 32);
            double z = cz * (double) TERRITORY + 16 + f_19796_.m_188500_() * (TERRITORY - 32);
            double lo = bandBottom(x, z), hi = bandTop(x, z);
            // The height is drawn anywhere inside the band at that column. A band of zero height
            // puts the point on the bottom.
            this.patrolPoint = new Vec3(x, lo + f_19796_.m_188500_() * Math.max(0, hi - lo), z);
            this.patrolTicks = 400;
        }
        steer(this.patrolPoint, speed(PATROL_SPEED), 0.04);
    }

    @Nullable
    private Entity findPrey() {
        AABB box = this.m_20191_().m_82377_(PREY_SCAN, RIVAL_SCAN, PREY_SCAN);
        Entity best = null;
        double bestD = Double.MAX_VALUE;
        // Candidates pass isPrey first. The distance test runs before the costlier void check, so
        // only candidates closer than the current best reach edgeNear.
        for (Entity e : this.m_9236_().m_6249_(this, box, this::isPrey)) {
            double d = e.m_20280_(this);
            if (d >= bestD) continue;
            // Only prey over the void or near a void column.
            if (!inVoid(e) && edgeNear(e, FORAGE_REACH) == null) continue;
            best = e;
            bestD = d;
        }
        return best;
    }

    private boolean isPrey(Entity e) {
        // Part entities are rejected here, so the scavenger never grabs a part of itself or of a
        // rival.
        if (!e.m_6084_() || e instanceof PartEntity<?>) return false;
        if (e instanceof ItemEntity) return true;
        if (e instanceof Player p) return !p.m_7500_() && !p.m_5833_();
        if (e instanceof Mob mob) {
            if (mob instanceof IGoldsWandsBoss || mob instanceof VoidKrillEntity) return false;
            if (mob instanceof EnderDragon) return false;
            // Any other mob qualifies unless it is a boss, a krill, the dragon, or a tame animal
            // whose m_21824_() holds. Non-mob, non-item entities never do.
            return !(mob instanceof TamableAnimal t && t.m_21824_());
        }
        return false;
    }

    private void grab(Entity e) {
        this.forageTarget = null;
        this.held = e;
        this.heldTicks = 0;
        this.heldDamageTaken = 0;
        // This default treats everything but players as a meal. The fight paths overwrite
        // heldIsMeal right after calling grab.
        this.heldIsMeal = !(e instanceof Player);
        setAnim(ANIM_HOLD);
        this.m_5496_(SoundEvents.f_11865_, 4.0f, 0.5f);
        if (e instanceof Player p) this.target = p;
    }

    /** Drift down toward the bottom of the band with the catch. */
    private void sinkWithCatch() {
        Vec3 p = this.m_20182_();
        // Aims 4 blocks above the band bottom and 4 blocks ahead, so the body keeps drifting
        // forward while it sinks.
        steer(new Vec3(p.f_82479_, bandBottom(p.f_82479_, p.f_82481_) + 4, p.f_82481_)
                .m_82549_(forward().m_82490_(4)), speed(0.25), 0.08);
    }

    // ──────────────────────────────────────────── holding prey ──

    /** Keep the held entity at the claw tip: meals are eaten, fighters are squeezed. */
    private void tickHeld() {
        if (this.held == null) return;
        // A catch that died, was removed or changed level is dropped without a throw.
        if (!this.held.m_6084_() || this.held.m_213877_()
                || this.held.m_9236_() != this.m_9236_()) {
            release(false);
            return;
        }
        this.heldTicks++;
        Vec3 tip = clawTip();
        // The held entity is centred on the claw tip. Server players are moved through sp.f_8906_
        // with their own rotation kept, and other entities through m_6021_.
        double y = tip.f_82480_ - this.held.m_20206_() * 0.5;
        if (this.held instanceof ServerPlayer sp) {
            sp.f_8906_.m_9774_(tip.f_82479_, y, tip.f_82481_, sp.m_146908_(), sp.m_146909_());
        } else {
            this.held.m_6021_(tip.f_82479_, y, tip.f_82481_);
        }
        // Zeroing the velocity each tick keeps the catch from drifting off the tip between moves.
        this.held.m_20256_(Vec3.f_82478_);
        this.held.m_183634_();
        if (this.heldIsMeal) {
            if (this.heldTicks >= EAT_AFTER) eat(this.held);
        } else {
            // Crushing: slow damage, then the prey is thrown clear.
            if (this.heldTicks % 20 == 0 && this.held instanceof LivingEntity victim) {
                victim.m_6469_(this.m_269291_().m_269333_(this), SNATCH_DAMAGE_PER_SECOND);
            }
            if (this.heldTicks >= SNATCH_HOLD_MAX) release(true);
        }
    }

    private void release(boolean push) {
        Entity e = this.held;
        // held is cleared before anything else, so code that runs later on this tick sees no
        // catch. The animation is only reset from HOLD or SNATCH, which leaves the molt animation
        // alone.
        this.held = null;
        if (this.getAnim() == ANIM_HOLD || this.getAnim() == ANIM_SNATCH) {
            setAnim(ANIM_NONE);
        }
        if (e != null && push) {
            // A thrown entity gets 0.8 along the body's facing plus 0.3 upward, and f_19864_ is
            // set on it.
            e.m_20256_(forward().m_82490_(0.8).m_82520_(0, 0.3, 0));
            e.f_19864_ = true;
            this.m_5496_(SoundEvents.f_12417_, 3.0f, 0.6f);
        }
    }

    private void eat(Entity e) {
        // The catch is cleared before the hoard is filled, so eat runs only once per catch.
        this.held = null;
        setAnim(ANIM_NONE);
        if (e instanceof ItemEntity item) {
            this.hoard.add(item.m_32055_().m_41777_());
            item.m_146870_();
        } else if (e instanceof LivingEntity mob && this.m_9236_() instanceof ServerLevel level) {
            // Heal by the meal's max health, then roll its loot table into the hoard.
            this.m_5634_(mob.m_21233_());
            LootTable table = level.m_7654_().m_278653_().m_278676_(mob.m_5743_());
            LootParams params = new LootParams.Builder(level)
                    .m_287286_(LootContextParams.f_81455_, mob)
                    .m_287286_(LootContextParams.f_81460_, mob.m_20182_())
                    .m_287286_(LootContextParams.f_81457_, this.m_269291_().m_269333_(this))
                    .m_287289_(LootContextParams.f_81458_, this)
                    .m_287289_(LootContextParams.f_81459_, this)
                    .m_287235_(LootContextParamSets.f_81415_);
            // Non-empty results of the meal's loot table, rolled with this body as the killer, go
            // into the hoard.
            for (ItemStack s : table.m_287195_(params)) {
                if (!s.m_41619_()) this.hoard.add(s);
            }
            // An enderman's carried block goes to the hoard too.
            if (mob instanceof EnderMan man && man.m_32530_() != null) {
                ItemStack block = new ItemStack(man.m_32530_().m_60734_());
                if (!block.m_41619_()) this.hoard.add(block);
            }
            // Both of the mob's item lists are copied into the hoard, skipping empty stacks.
            for (ItemStack s : mob.m_6167_()) {
                if (!s.m_41619_()) this.hoard.add(s.m_41777_());
            }
            for (ItemStack s : mob.m_6168_()) {
                if (!s.m_41619_()) this.hoard.add(s.m_41777_());
            }
            mob.m_146870_();
        } else {
            e.m_146870_();
        }
        this.m_5496_(SoundEvents.f_11912_, 4.0f, 0.4f);
        if (this.m_9236_() instanceof ServerLevel level) {
            Vec3 tip = clawTip();
            level.m_8767_(ParticleTypes.f_123760_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 40,
                    1.0, 1.0, 1.0, 0.3);
        }
    }

    // ─────────────────────────────────────────────── battle AI ──

    private void tickFight(LivingEntity t) {
        // A player out of the void and not in the claws gets the snatch-toward-the-edge behaviour
        // instead of the normal fight. This only applies in the End, because inVoid is always true
        // elsewhere.
        if (t instanceof Player p && !inVoid(p) && held != p) {
            double horiz = Math.sqrt(Math.pow(p.m_20185_() - this.m_20185_(), 2)
                    + Math.pow(p.m_20189_() - this.m_20189_(), 2));
            if (horiz > GIVE_UP_DISTANCE) {
                this.target = null;
                return;
            }
            // A player on solid ground: look for a void column nearby, rechecked every
            // 10 ticks.
            if (this.f_19797_ >= this.edgeCheckAt) {
                this.cachedEdge = edgeNear(p, SNATCH_BACK_REACH);
                this.edgeCheckAt = this.f_19797_ + 10;
            }
            BlockPos edge = this.cachedEdge;
            if (edge != null) {
                // Station on the far side of the player from the edge, claws forward, and
                // snatch when the tip is close enough.
                Vec3 at = p.m_20182_().m_82520_(0, p.m_20206_() * 0.5, 0);
                // dir points from the void column to the player. The body sits 12 blocks from the
                // player on the column's side and 2 lower, which puts the tip on the player when
                // facing them.
                Vec3 dir = new Vec3(at.f_82479_ - (edge.m_123341_() + 0.5), 0,
                        at.f_82481_ - (edge.m_123343_() + 0.5));
                dir = dir.m_82556_() < 1.0e-4 ? forward() : dir.m_82541_();
                Vec3 body = at.m_82546_(dir.m_82490_(CLAW_REACH))
                        .m_82492_(0, CLAW_UP, 0);
                steer(body, speed(FIGHT_SPEED * 1.5), 0.2);
                this.faceTo = at;
                // Snatching here uses the same SNATCH cooldown as the attack version, and the
                // grabbed player is always a fighter, never a meal.
                if (clawTip().m_82554_(at) < 4.5 && ready(Attack.SNATCH)) {
                    cooldown(Attack.SNATCH);
                    grab(p);
                    this.heldIsMeal = false;
                }
            } else {
                hover(1);
            }
            return;
        }
        // While holding a fighter, the body just sinks and faces the catch. No attacks start until
        // the hold ends.
        if (held != null && !heldIsMeal) {
            sinkWithCatch();
            this.faceTo = held.m_20182_();
            return;
        }
        Vec3 at = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
        // Hold a stand-off point in front of the target, claws forward.
        Vec3 dir = new Vec3(at.f_82479_ - this.m_20185_(), 0, at.f_82481_ - this.m_20189_());
        dir = dir.m_82556_() < 1.0e-4 ? forward() : dir.m_82541_();
        // The stand-off point is 9 blocks short of the target and 2 lower, clamped into the band
        // at its own column.
        Vec3 station = at.m_82546_(dir.m_82490_(9.0)).m_82492_(0, CLAW_UP, 0);
        steer(clampToBand(station), speed(FIGHT_SPEED), 0.1);
        this.faceTo = at;
        // The counter only falls while no animation plays. It is reset to 60 even when no attack
        // was ready.
        if (--this.attackCooldown <= 0 && this.getAnim() == ANIM_NONE) {
            Attack pick = pickAttack(t);
            if (pick != null) startAttack(pick);
            this.attackCooldown = ATTACK_GAP;
        }
    }

    private boolean ready(Attack a) {
        // Compares game time with the stored ready time. An attack never used reads 0 and is
        // ready.
        return this.m_9236_().m_46467_() >= this.readyAt.getOrDefault(a, 0L);
    }

    private void cooldown(Attack a) {
        // A soft body halves every cooldown using integer division, e.g. 600 for BROOD becomes
        // 300.
        this.readyAt.put(a, this.m_9236_().m_46467_() + (this.isSoft() ? a.cooldown / 2 : a.cooldown));
    }

    /** Weighted random pick among the ready attacks that fit the target's range. */
    @Nullable
    private Attack pickAttack(LivingEntity t) {
        // Example: claw 5, body 20, a non-rival outside the End, target visible. The pool is CRUSH
        // 3, SNATCH 2, TAIL_FLIP 1.5, SPIT 2, AMBUSH 1.2 and BROOD 1. With CRUSH cooling, the
        // total is 7.7, and a roll of 3.85 passes SNATCH and TAIL_FLIP and lands on SPIT.
        double claw = clawTip().m_82554_(t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0));
        double body = this.m_20270_(t);
        boolean rival = t instanceof VoidScavengerEntity;
        List<Attack> options = new ArrayList<>();
        List<Double> weights = new ArrayList<>();
        if (claw < 7.0) add(options, weights, Attack.CRUSH, 3);
        // Rivals are never snatched.
        if (claw < 10.0 && !rival) add(options, weights, Attack.SNATCH, 2);
        if (body < 30) add(options, weights, Attack.TAIL_FLIP, 1.5);
        if (body < GIVE_UP_DISTANCE && this.m_142582_(t)) add(options, weights, Attack.SPIT, 2);
        if (body < 40) add(options, weights, Attack.AMBUSH, 1.2);
        // The ram needs a solid underside above the target, and never targets a rival.
        if (!rival && inEnd()
                && undersideAbove(t.m_20185_(), t.m_20186_() + 2, t.m_20189_()) != null) {
            add(options, weights, Attack.RAM, 1);
        }
        // BROOD is always in the pool, so the pick is null only when every fitting attack is
        // cooling down.
        add(options, weights, Attack.BROOD, 1);
        double total = 0;
        for (int i = 0; i < options.size(); i++) {
            if (ready(options.get(i))) total += weights.get(i);
        }
        if (total <= 0) return null;
        // The roll runs over ready attacks only, in the order they were added, and is reduced by
        // each weight until it reaches 0.
        double roll = f_19796_.m_188500_() * total;
        for (int i = 0; i < options.size(); i++) {
            if (!ready(options.get(i))) continue;
            roll -= weights.get(i);
            if (roll <= 0) return options.get(i);
        }
        return null;
    }

    private static void add(List<Attack> options, List<Double> weights, Attack a, double w) {
        options.add(a);
        weights.add(w);
    }

    // ──────────────────────────────────────────── attack runs ──

    private void startAttack(Attack a) {
        this.attack = a;
        this.attackTicks = 0;
        // The cooldown starts when the attack starts, so a missed snatch or a ram cut short still
        // waits out its full cooldown.
        cooldown(a);
        this.dashHit.clear();
        switch (a) {
            case CRUSH -> {
                setAnim(ANIM_CRUSH);
                this.m_5496_(SoundEvents.f_12363_, 4.0f, 0.5f);
            }
            case SNATCH -> setAnim(ANIM_SNATCH);
            case TAIL_FLIP -> setAnim(ANIM_TAIL_FLIP);
            case SPIT -> setAnim(ANIM_SPIT);
            case RAM -> setAnim(ANIM_RAM);
            case BROOD -> {
                setAnim(ANIM_BROOD);
                this.m_5496_(SoundEvents.f_12419_, 4.0f, 0.4f);
            }
            case AMBUSH -> {
                // The ambush shows no animation during the telegraph. ANIM_AMBUSH is only set when
                // the surge begins.
                setAnim(ANIM_NONE);
                this.ambushSpot = null;
                this.m_5496_(SoundEvents.f_11878_, 4.0f, 0.4f);
            }
            default -> {
            }
        }
    }

    private void endAttack() {
        this.attack = null;
        // A grab made during an attack keeps ANIM_HOLD after the attack ends.
        if (this.getAnim() != ANIM_HOLD) setAnim(ANIM_NONE);
    }

    private void runAttack() {
        LivingEntity t = this.target;
        // k is 1 on the first tick after startAttack. All the attack timelines below count from
        // there.
        int k = ++this.attackTicks;
        Attack a = this.attack;
        if (a == null) return;
        // Losing the target ends the attack, except for the tail flip (which dashes
        // forward without one) and the ambush (which keeps its stored spot).
        if (t == null && a != Attack.TAIL_FLIP && a != Attack.AMBUSH) {
            endAttack();
            return;
        }
        switch (a) {
            case CRUSH -> {
                hover(0);
                if (t != null) this.faceTo = t.m_20182_();
                // Crush timeline: hover for 12 ticks, snap at tick 13 with 30 damage within 5
                // blocks of the tip, end at tick 20.
                if (k == 13) { // the snap
                    Vec3 tip = clawTip();
                    hitAround(tip, 5.0, CRUSH_DAMAGE, 2.5);
                    this.m_5496_(SoundEvents.f_12357_, 5.0f, 0.5f);
                    if (this.m_9236_() instanceof ServerLevel level) {
                        level.m_8767_(ParticleTypes.f_123813_, tip.f_82479_, tip.f_82480_,
                                tip.f_82481_, 3, 1.5, 0.5, 1.5, 0.0);
                    }
                }
                if (k >= 20) endAttack();
            }
            case SNATCH -> {
                // Lunge toward the target; on contact, the grab.
                Vec3 at = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
                this.faceTo = at;
                // Snatch timeline: a lunge on ticks 1 to 8 at 2.5 times the fight speed, one
                // contact check at tick 9 within 5 blocks, and a miss ends the attack at tick 14.
                if (k <= 8) {
                    Vec3 dir = at.m_82546_(this.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    steer(at.m_82546_(dir.m_82490_(CLAW_REACH)).m_82492_(0, CLAW_UP, 0),
                            speed(FIGHT_SPEED * 2.5), 0.4);
                }
                if (k == 9 && clawTip().m_82554_(at) < 5.0) {
                    // The attack field is cleared directly rather than through endAttack, so the
                    // ANIM_HOLD set by grab stays.
                    attack = null;
                    grab(t);
                    // Players and bosses caught by the attack snatch are squeezed and thrown.
                    // Anything else is eaten.
                    heldIsMeal = !(t instanceof Player) && !(t instanceof IGoldsWandsBoss);
                    if (!heldIsMeal) {
                        this.m_5496_(SoundEvents.f_12274_, 3.0f, 0.5f);
                    }
                    return;
                }
                if (k >= 14) endAttack(); // missed
            }
            case TAIL_FLIP -> {
                // With no target, the dash aims 20 blocks straight ahead. Any near-zero direction
                // falls back to forward().
                if (k == 1) { // lock the dash direction at the wind-up
                    Vec3 to = t != null ? t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0)
                            : this.m_20182_().m_82549_(forward().m_82490_(20));
                    Vec3 d = to.m_82546_(this.m_20182_().m_82520_(0, CLAW_UP, 0));
                    this.dashDir = d.m_82556_() < 1.0e-4 ? forward() : d.m_82541_();
                    this.m_5496_(SoundEvents.f_12519_, 4.0f, 0.5f);
                }
                if (k >= 2 && k <= 16 && this.dashDir != null) {
                    // Ticks 2 to 16 overwrite the velocity outright, giving 1.4 blocks per tick,
                    // or 2.1 when soft, along the locked direction.
                    this.m_20256_(this.dashDir.m_82490_(speed(DASH_SPEED)));
                    this.faceTo = this.m_20182_().m_82549_(this.dashDir.m_82490_(10));
                    for (AABB box : boxes()) {
                        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class,
                                box.m_82400_(0.5), this::canHit)) {
                            // add returns false for an id already struck, so each entity is
                            // damaged and knocked back only once per dash.
                            if (this.dashHit.add(e.m_19879_())) {
                                e.m_6469_(this.m_269291_().m_269333_(this), TAIL_DAMAGE);
                                e.m_147240_(1.5, -this.dashDir.f_82479_, -this.dashDir.f_82481_);
                            }
                        }
                    }
                }
                if (k >= 20) {
                    // At tick 20, if the body has left the band, one steer back toward it is
                    // applied before the attack ends.
                    Vec3 p = clampToBand(this.m_20182_());
                    if (p.f_82480_ != this.m_20186_()) steer(p, speed(FIGHT_SPEED), 0.3);
                    endAttack();
                }
            }
            case SPIT -> {
                hover(0);
                this.faceTo = t.m_20182_();
                // Spit timeline: hover, fire at tick 6, end at tick 12.
                if (k == 6) spit(t);
                if (k >= 12) endAttack();
            }
            case RAM -> tickRam(t, k);
            case BROOD -> {
                hover(0.5);
                // Brood timeline: a slow hover, krill at tick 15, end at tick 30.
                if (k == 15) brood(t);
                if (k >= 30) endAttack();
            }
            case AMBUSH -> tickAmbush(t, k);
            default -> {
            }
        }
    }

    // ─────────────────────────────────────────── melee plumbing ──

    private List<AABB> boxes() {
        // The body box followed by each part's box. A large entity touching several boxes is
        // returned once per box, so callers deduplicate with dashHit.
        List<AABB> out = new ArrayList<>();
        out.add(this.m_20191_());
        for (VoidScavengerPart p : this.parts) out.add(p.m_20191_());
        return out;
    }

    private boolean canHit(LivingEntity e) {
        // The held entity, the body, dead entities, own krill and players for whom m_7500_ or
        // m_5833_ holds can never be hit.
        if (e == this || !e.m_6084_() || e == this.held) return false;
        if (e instanceof VoidKrillEntity k && k.ownerIs(this)) return false;
        return !(e instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    private void hitAround(Vec3 at, double radius, float damage, double knock) {
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(at, at).m_82400_(radius), this::canHit)) {
            // The query box is a cube, so corner hits are dropped here unless the target's centre
            // is within the radius plus its width.
            if (e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82554_(at)
                    > radius + e.m_20205_()) continue;
            // Knockback is applied when the damage call reports success or the hit carries no
            // damage, and the away vector is flattened and negated before being passed on.
            if (e.m_6469_(this.m_269291_().m_269333_(this), damage) || damage <= 0) {
                Vec3 away = e.m_20182_().m_82546_(at).m_82542_(1, 0, 1);
                if (away.m_82556_() < 1.0e-4) away = forward();
                away = away.m_82541_();
                e.m_147240_(knock, -away.f_82479_, -away.f_82481_);
            }
        }
    }

    // ───────────────────────────────────────────── void spit ──

    private void spit(LivingEntity t) {
        Vec3 f = forward();
        // The mouth is 7.5 blocks ahead and 2.4 up. The aim leads a moving target by 8 ticks of
        // its current velocity.
        Vec3 mouth = this.m_20182_().m_82520_(f.f_82479_ * 7.5, 2.4, f.f_82481_ * 7.5);
        Vec3 aim = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0)
                .m_82549_(t.m_20184_().m_82490_(8)); // leads a moving target
        // At 1.6 blocks per tick and at most 60 ticks of flight, a glob can travel about 96
        // blocks.
        Vec3 vel = aim.m_82546_(mouth).m_82541_().m_82490_(1.6);
        this.globs.add(new Glob(mouth, vel));
        this.m_5496_(SoundEvents.f_12098_, 4.0f, 0.4f);
    }

    private void tickGlobs() {
        if (this.globs.isEmpty() || !(this.m_9236_() instanceof ServerLevel level)) return;
        Iterator<Glob> it = this.globs.iterator();
        while (it.hasNext()) {
            Glob g = it.next();
            Vec3 next = g.pos.m_82549_(g.vel);
            level.m_8767_(MAGENTA, next.f_82479_, next.f_82480_, next.f_82481_,
                    3, 0.15, 0.15, 0.15, 0.0);
            level.m_8767_(ParticleTypes.f_123760_, next.f_82479_, next.f_82480_, next.f_82481_,
                    2, 0.1, 0.1, 0.1, 0.05);
            // A glob ends once it is over 60 ticks old or its next position is inside a non-air
            // block. It still sweeps for hits on that final step.
            boolean done = ++g.age > 60 || !level.m_8055_(BlockPos.m_274446_(next)).m_60795_();
            // The sweep box spans the whole step, inflated by 0.8, so a fast glob cannot skip over
            // a target between ticks.
            AABB sweep = new AABB(g.pos, next).m_82400_(0.8);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, sweep, this::canHit)) {
                if (e instanceof VoidScavengerEntity && e == this) continue;
                // The first entity hit takes the damage and the spit's effect.
                if (e.m_6469_(this.m_269291_().m_269333_(this), SPIT_DAMAGE)) {
                    ModEffectStacking.grant(e, "goldswands:void_spit",
                            new MobEffectInstance(MobEffects.f_216964_, DARKNESS_TICKS, 0));
                }
                done = true;
                break;
            }
            if (done) {
                level.m_8767_(ParticleTypes.f_123799_, next.f_82479_, next.f_82480_, next.f_82481_,
                        15, 0.4, 0.4, 0.4, 0.02);
                it.remove();
            } else {
                g.pos = next;
            }
        }
    }

    // ──────────────────────────────────────── sinkhole ambush ──

    private void tickAmbush(@Nullable LivingEntity t, int k) {
        // Ticks 1 to 30 track the target, and ticks 31 to 40 keep the stored spot. With no spot by
        // then, the ambush simply ends.
        if (k <= AMBUSH_TELEGRAPH) {
            // Sink below the target's spot, tracking it for the first 30 ticks, while
            // particles telegraph where it will surface.
            if (t != null && k <= AMBUSH_TELEGRAPH - 10) this.ambushSpot = t.m_20182_();
            if (this.ambushSpot == null) {
                endAttack();
                return;
            }
            // The body heads for 16 blocks under the spot and 6 blocks back along its facing, so
            // the surge rises claws-first into the spot.
            Vec3 below = new Vec3(this.ambushSpot.f_82479_, this.ambushSpot.f_82480_ - 16,
                    this.ambushSpot.f_82481_).m_82546_(forward().m_82490_(6));
            steer(below, speed(1.35), 0.3);
            this.faceTo = this.ambushSpot;
            if (this.m_9236_() instanceof ServerLevel level && k % 2 == 0) {
                // A column of rising particles under the spot.
                for (double y = this.ambushSpot.f_82480_ - 14;
                        y < this.ambushSpot.f_82480_; y += 1.5) {
                    level.m_8767_(ParticleTypes.f_123789_, this.ambushSpot.f_82479_, y,
                            this.ambushSpot.f_82481_, 1, 0.6, 0.2, 0.6, 0.02);
                }
                level.m_8767_(MAGENTA, this.ambushSpot.f_82479_, this.ambushSpot.f_82480_ + 0.2,
                        this.ambushSpot.f_82481_, 4, 1.2, 0.05, 1.2, 0.0);
            }
            if (k == 20) {
                this.m_5496_(SoundEvents.f_215781_, 4.0f, 1.4f);
            }
            return;
        }
        // The surge.
        if (k == AMBUSH_TELEGRAPH + 1) {
            setAnim(ANIM_AMBUSH);
            this.dashHit.clear();
            this.m_5496_(SoundEvents.f_11880_, 4.0f, 0.6f);
        }
        // The surge runs on ticks 41 to 52, aiming 3 above the spot and pushing at 1.82 blocks per
        // tick, or 2.73 when soft. The attack ends at tick 60.
        if (k <= AMBUSH_TELEGRAPH + 12 && this.ambushSpot != null) {
            Vec3 up = this.ambushSpot.m_82520_(0, 3, 0)
                    .m_82546_(forward().m_82490_(6)).m_82546_(this.m_20182_());
            this.m_20256_(up.m_82541_().m_82490_(speed(DASH_SPEED * 1.3)));
            for (AABB box : boxes()) {
                for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class,
                        box.m_82400_(1.0), this::canHit)) {
                    if (this.dashHit.add(e.m_19879_())) {
                        e.m_6469_(this.m_269291_().m_269333_(this), AMBUSH_DAMAGE);
                        e.m_20256_(e.m_20184_().m_82520_(0, 1.2, 0));
                        e.f_19864_ = true;
                    }
                }
            }
        }
        if (k >= AMBUSH_TELEGRAPH + 20) endAttack();
    }

    // ───────────────────────────────────────────────── the ram ──

    private void tickRam(LivingEntity t, int k) {
        // The underside is checked again every tick. If the target moves out from under solid
        // blocks, the ram ends at once.
        Integer under = undersideAbove(t.m_20185_(), t.m_20186_() + 2, t.m_20189_());
        if (under == null) {
            endAttack();
            return;
        }
        // Ticks 1 to 18 rise toward 4.5 blocks under the underside. Tick 19 makes the crater.
        // Ticks 20 to 29 head back down toward a point 6 below the body, clamped into the band.
        // The attack ends at tick 30.
        if (k <= 18) {
            // Rise to just below the underside above the target.
            steer(new Vec3(t.m_20185_(), under - 4.5, t.m_20189_())
                    .m_82546_(forward().m_82490_(2)), speed(1.35), 0.3);
            this.faceTo = t.m_20182_();
            return;
        }
        if (k == 19) {
            BlockPos impact = new BlockPos(Mth.m_14107_(this.m_20185_()), under,
                    Mth.m_14107_(this.m_20189_()));
            // Prefer the underside actually above the body, if there is one.
            Integer real = undersideAbove(this.m_20185_(), this.m_20186_() + 1, this.m_20189_());
            if (real != null) impact = new BlockPos(impact.m_123341_(), real, impact.m_123343_());
            crater(impact);
        }
        if (k > 19) {
            // Back down into the band.
            steer(clampToBand(this.m_20182_().m_82492_(0, 6, 0)), speed(FIGHT_SPEED), 0.1);
        }
        if (k >= 30) endAttack();
    }

    /**
     * Ram impact: shakes nearby cameras, knocks back entities below the point and, if mob
     * griefing allows, breaks a rough sphere of blocks above it, some of them falling.
     */
    private void crater(BlockPos impact) {
        // The shake reaches players within 48 blocks, since 2304 is 48 squared. Entities in a
        // radius of 6 centred 2 below the impact get knocked back. The block breaking needs the
        // mob griefing event to allow it.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        this.m_5496_(SoundEvents.f_11913_, 6.0f, 0.5f);
        this.m_5496_(SoundEvents.f_11668_, 6.0f, 0.4f);
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20238_(Vec3.m_82512_(impact)) < 2304.0) {
                CameraShakePacket.send(p, 0.6f, 20);
            }
        }
        hitAround(Vec3.m_82512_(impact).m_82492_(0, 2, 0), 6.0, 0.0f, 2.0);
        if (!ForgeEventFactory.getMobGriefingEvent(level, this)) return;

        int falling = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -RAM_RADIUS; dx <= RAM_RADIUS; dx++) {
            for (int dz = -RAM_RADIUS; dz <= RAM_RADIUS; dz++) {
                // A column with no non-air block in the 64 above the impact is skipped entirely.
                int top = columnTop(level, impact.m_123341_() + dx, impact.m_123342_(),
                        impact.m_123343_() + dz);
                if (top == Integer.MIN_VALUE) continue;
                for (int dy = 0; dy <= RAM_RADIUS; dy++) {
                    // Only blocks inside the radius-8 sphere above the impact are candidates, e.g.
                    // dx 5, dy 5, dz 5 gives 75, which is over 64 and is skipped.
                    if (dx * dx + dy * dy + dz * dz > RAM_RADIUS * RAM_RADIUS) continue;
                    int y = impact.m_123342_() + dy;
                    // Leave the top three blocks of each column in place.
                    if (y > top - 3) continue;
                    p.m_122178_(impact.m_123341_() + dx, y, impact.m_123343_() + dz);
                    BlockState state = level.m_8055_(p);
                    // Air is skipped, and so are states where m_155947_ holds, states with a
                    // negative m_60800_, and states tagged BlockTags.f_13070_.
                    if (state.m_60795_() || state.m_155947_()) continue;
                    if (state.m_60800_(level, p) < 0.0f) continue;
                    if (state.m_204336_(BlockTags.f_13070_)) continue;
                    BlockPos pos1 = p.m_7949_();
                    // Roughly a third of the broken blocks fall as entities, capped at 200 per
                    // crater. The rest are set to the block state Blocks.f_50016_ gives, with flag
                    // 18.
                    if (falling < 200 && f_19796_.m_188503_(3) == 0) {
                        FallingBlockEntity fb = FallingBlockEntity.m_201971_(level, pos1, state);
                        fb.m_149656_(2.0f, 40);
                        fb.f_31943_ = false; // no item drop if it cannot land
                        falling++;
                    } else {
                        level.m_7731_(pos1, Blocks.f_50016_.m_49966_(), 18);
                        if (f_19796_.m_188503_(6) == 0) {
                            level.m_8767_(ParticleTypes.f_123796_, pos1.m_123341_() + 0.5,
                                    pos1.m_123342_() + 0.5, pos1.m_123343_() + 0.5, 1,
                                    0.3, 0.3, 0.3, 0.01);
                        }
                    }
                }
            }
        }
    }

    private static int columnTop(ServerLevel level, int x, int from, int z) {
        // Returns the highest non-air y in the 64 blocks from `from` upward, or Integer.MIN_VALUE
        // when the column is all air.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int top = Integer.MIN_VALUE;
        for (int y = from; y < from + 64; y++) {
            p.m_122178_(x, y, z);
            if (!level.m_8055_(p).m_60795_()) top = y;
        }
        return top;
    }

    private void brood(@Nullable LivingEntity t) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        Vec3 f = forward();
        // Krill appear 8 blocks behind the body and 1.5 up, spread up to 2 blocks each way
        // horizontally and up to 2 more upward.
        Vec3 at = this.m_20182_().m_82520_(-f.f_82479_ * 8, 1.5, -f.f_82481_ * 8);
        for (int i = 0; i < BROOD_COUNT; i++) {
            VoidKrillEntity krill = ModEntities.VOID_KRILL.get().m_20615_(level);
            if (krill == null) continue;
            krill.m_7678_(at.f_82479_ + (f_19796_.m_188500_() - 0.5) * 4,
                    at.f_82480_ + f_19796_.m_188500_() * 2,
                    at.f_82481_ + (f_19796_.m_188500_() - 0.5) * 4,
                    f_19796_.m_188501_() * 360f, 0);
            // The owner link is what makes m_6469_ ignore their hits and keeps canHit and
            // noteAttacker from turning on them.
            krill.setOwner(this);
            if (t != null) krill.m_6710_(t);
            level.m_7967_(krill);
        }
        level.m_8767_(ParticleTypes.f_123760_, at.f_82479_, at.f_82480_, at.f_82481_, 60,
                2.0, 1.0, 2.0, 0.5);
    }

    // ─────────────────────────────────────────────── accessors ──

    /** True if a rival scavenger finished this one. */
    public boolean killedByRival() { return this.killedByRival; }

    /** The current fight target, if any. */
    @Nullable
    public LivingEntity fightTarget() { return this.target; }

    // ─────────────────────────────────────────── molt & shell ──

    private void startMolt() {
        // Runs once, the first time health is at or below 35 percent. It cancels any attack,
        // throws the catch, and starts a 40-tick hover handled in m_8024_.
        this.molted = true;
        this.attack = null;
        release(true);
        setAnim(ANIM_MOLT);
        this.f_19804_.m_135381_(DATA_SOFT, true);
        // The full shield is granted together with the soft state, so the faster, frailer body
        // starts behind 750 shell points.
        this.shield = SHELL_SHIELD;
        this.f_19804_.m_135381_(DATA_SHIELD, 1f);
        this.shieldEvent.m_142711_(1f);
        this.m_5496_(SoundEvents.f_12409_, 6.0f, 0.4f);
        this.m_5496_(SoundEvents.f_11881_, 4.0f, 0.6f);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 2.0,
                    this.m_20189_(), 200, 4.0, 2.0, 4.0, 0.2);
        }
        updateBars();
    }

    private void shellShatters() {
        // The shell bar has m_7706_ called here, and updateBars only offers it while the shield is
        // above 0, so it is not shown again.
        this.shield = 0;
        this.f_19804_.m_135381_(DATA_SHIELD, 0f);
        this.shieldEvent.m_7706_();
        this.m_5496_(SoundEvents.f_12347_, 6.0f, 0.5f);
        this.m_5496_(SoundEvents.f_12534_, 6.0f, 0.4f);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(MAGENTA, this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(),
                    120, 6.0, 2.0, 6.0, 0.0);
        }
    }

    private void updateBars() {
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        // Bars are offered only while a player is the target or in the claws. Fights against
        // rivals or mobs show nothing.
        boolean fighting = this.target instanceof Player || this.held instanceof Player;
        if (this.m_9236_() instanceof ServerLevel level) {
            for (ServerPlayer p : level.m_6907_()) {
                boolean show = fighting && p.m_20270_(this) < BAR_RANGE;
                if (show) {
                    this.bossEvent.m_6543_(p);
                    // Players in range get m_6543_ on the main bar, and on the shell bar only
                    // while any shell remains. Everyone else gets m_6539_ on both.
                    if (this.shield > 0) this.shieldEvent.m_6543_(p);
                    else this.shieldEvent.m_6539_(p);
                } else {
                    this.bossEvent.m_6539_(p);
                    this.shieldEvent.m_6539_(p);
                }
            }
        }
    }
}
