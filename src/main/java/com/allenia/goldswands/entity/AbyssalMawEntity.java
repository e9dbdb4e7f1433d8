/*
 * Runs a multipart boss whose health is split between one body and eight limbs, each limb
 * simulated on the server as a tip position relative to the body. The server AI tick picks a
 * target, steers the body, chooses attacks, advances every limb's task and then publishes all tips
 * and a living-limb bitmask through synced data. Both sides rebuild the 36 part hitboxes each tick
 * from those tips along a shared quadratic curve, with clients smoothing the synced tips first.
 * Limb hits arrive through hurtTentacle, severing a limb drains the body, and the body only really
 * dies through finish() or a bypassing hit. Meals either heal or refill severed limbs, and the
 * eaten loot is saved with the limbs and dropped on death.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.VoidRoamEvents;
import com.allenia.goldswands.voiddepths.VoidDeadzone;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Abyssal Maw: a boss made of one body and eight tentacles, each limb with its own HP pool.
 *
 * While all eight tentacles stand the body ignores damage. Severing a limb costs the body SEVER_BODY_DAMAGE. Once the
 * body's own health is gone it lingers at 1 HP until every remaining limb is severed.
 *
 * Eating prey heals the body and the limbs, or, with enough limbs lost, feeds the regrowth of severed ones. Eaten loot
 * goes into a hoard that drops on death. Echoes give no experience and open no dead zone.
 *
 * Built from part entities: four mantle parts behind the body and four segments along each tentacle.
 */
public class AbyssalMawEntity extends Monster implements IGoldsWandsBoss {

    // --- balance table -----------------------------------------------------
    public static final float MAX_HEALTH = 9000f;
    /** Eight limbs around one body. */
    public static final int TENTACLES = 8;
    /** Each limb's own HP pool. */
    public static final float TENTACLE_HP = 750f;
    /** What severing a limb costs the body's stored health. */
    public static final float SEVER_BODY_DAMAGE = 250f;
    /** Combined health the boss bar is measured against. */
    private static final float TOTAL = 15_000f;
    /**
     * Used both as the experience field set in the constructor and as the reward returned below,
     * which is 0 for echoes.
     */
    private static final int XP = 5000;

    /**
     * Also the unit for three attack cooldowns: SLAM waits 80 ticks, SWEEP 80 * 3 / 2 = 120 and
     * REACH 160.
     */
    private static final int ATTACK_GAP = 80; // ticks between attack picks
    private static final float SLAM_DAMAGE = 50f;
    private static final float SWEEP_DAMAGE = 30f;
    private static final float JET_DAMAGE = 60f;
    private static final float REACH_DAMAGE = 40f;
    private static final float BITE_DAMAGE = 60f;
    /**
     * Compared with heldDamage, which sums the armour-reduced damage a holding limb takes during
     * one hold.
     */
    private static final float GRAB_ESCAPE = 50f;
    /**
     * vortexTicks counts 119 down to 0, so damage lands at 100, 80, 60, 40, 20 and 0: six hits, at
     * most 24 per victim per vortex.
     */
    private static final float VORTEX_DPS = 4f; // dealt every 20 ticks inside the vortex
    /**
     * Ticks a victim is carried before the bite; a grab also only chases for GRAB_HOLD * 3 / 10 =
     * 30 ticks before giving up.
     */
    private static final int GRAB_HOLD = 100;
    /**
     * Length of both the ink effect granted to victims and the maw's own ink flag countdown.
     */
    private static final int INK_TICKS = 200;
    private static final int VORTEX_TICKS = 120;
    /**
     * Ink and vortex hit spheres of these radii; ink is only picked when the target is within
     * twice its radius (40 blocks), the vortex within 32.
     */
    private static final double INK_RADIUS = 20, VORTEX_RADIUS = 32;
    /** Healing from eating a void scavenger. */
    private static final float SCAVENGER_MEAL = 1_500f;
    /**
     * A non-scavenger meal heals this share of the victim's max health: a 20-HP mob is worth 2.
     */
    private static final float OTHER_MEAL_SHARE = 0.10f;
    /**
     * At 4 or more severed limbs healFrom stops healing and banks meals in regrowPool instead.
     */
    private static final int REGROW_WHEN_MISSING = 4; // meals feed regrowth once this many limbs are lost
    /**
     * Width of a square territory cell in blocks; patrols stay inside the cell the maw was first
     * found in.
     */
    public static final int TERRITORY = 2048;
    /**
     * Maximum distance a tip may sit from its own base; moveTip clamps to it and SWEEP is only
     * picked within it.
     */
    public static final double TENTACLE_LENGTH = 55;

    /**
     * Speeds in blocks per tick given to steer as the wanted velocity; JET_SPEED is written
     * straight into the velocity by tickJet.
     */
    private static final double SWIM_SPEED = 0.30, HUNT_SPEED = 0.5, JET_SPEED = 2.0;
    /**
     * HUNT_RANGE is the player search radius; a target is dropped beyond 1.5 times it (192). KEEP
     * is the standoff distance held from the target.
     */
    private static final double HUNT_RANGE = 128, KEEP = 28;

    /**
     * Slam: 20 ticks rising, then at most 6 falling, so impact comes by tick 26. Sweep: 15 ticks
     * winding up, 20 ticks swinging.
     */
    private static final int SLAM_RISE = 20, SLAM_FALL = 6, SWEEP_WIND = 15, SWEEP_TIME = 20;
    /**
     * FORAGE_INTERVAL only sets the first forage delay; later delays are re-rolled between 1000
     * and 1399 ticks.
     */
    private static final int REACH_TIME = 40, FORAGE_INTERVAL = 1200;
    private static final float HUNGRY = 0.5f;

    /** Attacks with their cooldowns in ticks. */
    private enum Attack {
        SLAM(ATTACK_GAP),
        SWEEP(ATTACK_GAP * 3 / 2),
        GRAB(200),
        INK(400),
        JET(300),
        VORTEX(400),
        /** Used on targets in layer 1. */
        REACH(ATTACK_GAP * 2);

        /**
         * Added to the world game time by cooldown() to get the earliest tick the attack can be
         * picked again.
         */
        final int cooldown;

        Attack(int cooldown) {
            this.cooldown = cooldown;
        }
    }

    /**
     * Per-limb job. SLAM and FLAIL share one state branch, GRAB and REACH share the chase branch
     * and turn into HOLD on contact.
     */
    private enum Task {
        IDLE, SLAM, SWEEP, GRAB, HOLD, REACH, FLAIL
    }

    /** One independent limb: its own HP pool and its current job. */
    private static final class Tentacle {
        float hp = TENTACLE_HP;
        boolean alive = true;
        Task task = Task.IDLE;
        /**
         * Ticks since the current task started; every task start resets it, so all timings below
         * count from that moment.
         */
        int ticks;
        /** Tip position RELATIVE to the body, synced to the client for rendering. */
        Vec3 tip = Vec3.f_82478_;
        /**
         * World-space strike point, unlike tip; side is a horizontal unit vector with a random
         * sign that sets the sweep direction.
         */
        Vec3 aim = Vec3.f_82478_;
        Vec3 side = Vec3.f_82478_;
        @Nullable
        LivingEntity chase;
        @Nullable
        Entity held;
        float heldDamage;
        /**
         * Starts far in the past so the first real hit is never taken for part of an earlier
         * swing.
         */
        long lastHitAt = -100;
        float lastHitAmount;
        /**
         * Ids of entities already struck during the current task, cleared at each task start so
         * one swing hits each victim once.
         */
        final Set<Integer> hit = new HashSet<>();
    }

    // --- sync data: eight limb tips + the living-limbs mask ------------------

    private static final EntityDataAccessor<Vector3f>[] DATA_TIPS = new EntityDataAccessor[TENTACLES];
    /**
     * Bit i is set while limb i is alive; clients read limb state only from this mask.
     */
    private static final EntityDataAccessor<Integer> DATA_ALIVE =
            SynchedEntityData.m_135353_(AbyssalMawEntity.class, EntityDataSerializers.f_135028_);

    /** Set once the BODY's pool empties: the tentacles keep flailing and it can be finished once they're gone. */
    private static final EntityDataAccessor<Boolean> DATA_BODY_DEAD =
            SynchedEntityData.m_135353_(AbyssalMawEntity.class, EntityDataSerializers.f_135035_);

    static {
        // One synced vector per limb carrying the tip relative to the body, written every AI tick.
        for (int i = 0; i < TENTACLES; i++)
            DATA_TIPS[i] = SynchedEntityData.m_135353_(AbyssalMawEntity.class, EntityDataSerializers.f_268676_);
    }

    /** Cyan dust for severed limbs and the vortex. */
    private static final DustParticleOptions CYAN = new DustParticleOptions(new Vector3f(0.30f, 0.95f, 1.0f), 2.5f);

    /**
     * Progress is set from totalHealth() / TOTAL in updateBar; which players see it is also
     * decided there.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.m_237115_("entity.goldswands.abyssal_maw"),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);

    private final Tentacle[] tentacles = new Tentacle[TENTACLES];
    /**
     * The four large body parts, passed -1 as their limb index; limb segments get their limb's
     * index instead.
     */
    private final AbyssalMawPart[] mantle = new AbyssalMawPart[4];
    /** Four segments per tentacle, base to tip. */
    private final AbyssalMawPart[][] segs = new AbyssalMawPart[TENTACLES][4];
    /**
     * Every part in creation order, mantle first and then each limb's four segments, so part index
     * = 4 + 4 * limb + segment; that order also fixes their ids.
     */
    private final AbyssalMawPart[] parts;
    /**
     * Curve parameters of the four segments along each limb; the last one, 1.0, places the
     * outermost segment on the tip itself.
     */
    private static final double[] SEG_T = {0.30, 0.55, 0.80, 1.0};

    // Client-side smoothing of the synced tips.
    private final Vec3[] clientTipPrev = new Vec3[TENTACLES], clientTipNow = new Vec3[TENTACLES];

    /**
     * Territory cell, worked out lazily from the first position seen and saved, so the maw keeps
     * patrolling the same cell after reloads.
     */
    @Nullable
    private Integer cellX, cellZ;
    @Nullable
    private LivingEntity target;
    /**
     * The last player to land a limb hit; finish() credits the kill to them while they are alive.
     */
    @Nullable
    private Player lastPlayer;
    /**
     * Starts at 60, so the first attack comes 60 AI ticks after a target exists; afterwards each
     * pick resets it to ATTACK_GAP.
     */
    private int attackCooldown = 60;

    /**
     * Countdowns decremented in the AI tick; zero means the effect is not running.
     */
    private int inkTicks, vortexTicks, jetTicks;
    private int forageTimer = FORAGE_INTERVAL;
    @Nullable
    private Vec3 jetDir, patrolPoint;
    /**
     * Ids already rammed by the current jet, so each victim takes JET_DAMAGE once per rush.
     */
    private final Set<Integer> jetHit = new HashSet<>();
    /**
     * Game time from which each attack may be picked again; an attack with no entry counts as
     * ready.
     */
    private final Map<Attack, Long> readyAt = new EnumMap<>(Attack.class);

    // Meal health saved up toward regrowing severed limbs.
    private float regrowPool;

    /**
     * Once set, the damage override and death handler stop guarding the body, letting a lethal hit
     * end the maw for good.
     */
    private boolean finishing;
    private final List<ItemStack> hoard = new ArrayList<>();
    /**
     * One-tick facing override: move() and tickJet set it, face() consumes and clears it.
     */
    @Nullable
    private Vec3 faceTo;

    public AbyssalMawEntity(EntityType<? extends AbyssalMawEntity> type, Level level) {
        super(type, level);
        // The same no-clip and no-gravity flags are set again at the start of every tick.
        this.f_19794_ = true;
        this.m_20242_(true);
        this.f_21364_ = XP;
        // Mantle parts, front to back.
        float[][] mantleSize = {{9, 8}, {8, 7}, {6, 5}, {4, 3}};
        List<AbyssalMawPart> all = new ArrayList<>();
        // Each mantle part gets the width and height from its row in mantleSize, shrinking toward
        // the back.
        for (int k = 0; k < 4; k++) all.add(mantle[k] = new AbyssalMawPart(this, -1, mantleSize[k][0], mantleSize[k][1]));
        // Segment sizes, thinning from base to tip; the last two share one size.
        float[] segSize = {2.6f, 2.2f, 1.8f, 1.8f};
        for (int i = 0; i < TENTACLES; i++) {
            tentacles[i] = new Tentacle();
            // Segments are appended limb by limb in base-to-tip order, matching the segs array.
            for (int k = 0; k < 4; k++) all.add(segs[i][k] = new AbyssalMawPart(this, i, segSize[k], segSize[k]));
        }
        // Part array is built before the id is set, because the id override below numbers parts
        // through it.
        this.parts = all.toArray(new AbyssalMawPart[0]);
        // Reserve a block of entity ids so each part gets the id after the body's.
        this.m_20234_(f_19843_.getAndAdd(this.parts.length + 1) + 1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1024).m_22268_(Attributes.f_22284_, 10)
                .m_22268_(Attributes.f_22281_, 50).m_22268_(Attributes.f_22278_, 1)
                .m_22268_(Attributes.f_22277_, 128).m_22268_(Attributes.f_22279_, 0.3);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Tips default to a point 30 blocks in front and 5 up until the server publishes real
        // ones; all eight bits start set, so every limb begins alive.
        for (int i = 0; i < TENTACLES; i++) this.f_19804_.m_135372_(DATA_TIPS[i], new Vector3f(0, 5, 30));
        this.f_19804_.m_135372_(DATA_ALIVE, 0xFF); // 8 bits
        this.f_19804_.m_135372_(DATA_BODY_DEAD, false);
    }

    public boolean tentacleAlive(int i) {
        // Reads the synced mask, so it also works on clients: with mask 0b11111011 limb 2 is
        // reported dead.
        return (this.f_19804_.m_135370_(DATA_ALIVE) & (1 << i)) != 0;
    }

    public boolean bodyDead() {
        return this.f_19804_.m_135370_(DATA_BODY_DEAD);
    }

    /**
     * Counts the server-side limb flags; clients should use tentacleAlive instead.
     */
    private int aliveCount() {
        int n = 0;
        for (Tentacle t : tentacles) if (t.alive) n++;
        return n;
    }

    /**
     * Rebuilds the mask from the server's limb flags; call it after every change to alive so
     * clients place stumps at the same time.
     */
    private void syncAlive() {
        int mask = 0;
        for (int i = 0; i < TENTACLES; i++) if (tentacles[i].alive) mask |= (1 << i);
        this.f_19804_.m_135381_(DATA_ALIVE, mask);
    }

    // --- pose ---------------------------------------------------------------

    private static Vec3 forward(float yaw) {
        // Horizontal unit vector for the given yaw with zero pitch.
        return Vec3.m_82498_(0, yaw);
    }

    /** Rest anchor of tentacle {@code i} on the body ring, relative to the body. */
    public static Vec3 base(float yaw, int i) {
        // right is forward turned a quarter turn in the horizontal plane. Anchors sit 3.5 forward
        // and 5 up on a radius-3 ring: limb 0 is 3 to the right, limb 2 is 3 higher (8 above the
        // origin).
        Vec3 f = forward(yaw), right = new Vec3(-f.f_82481_, 0, f.f_82479_), up = new Vec3(0, 1, 0);
        double a = 2 * Math.PI * i / TENTACLES;
        return f.m_82490_(3.5).m_82520_(0, 5, 0).m_82549_(right.m_82490_(Math.cos(a) * 3.0)).m_82549_(up.m_82490_(Math.sin(a) * 3));
    }

    /** A limb's resting tip: a swaying fan in front of the body. */
    private Vec3 restTip(int i) {
        // Uses the body yaw, so the fan turns with the body.
        float yaw = this.f_20883_;
        Vec3 f = forward(yaw), right = new Vec3(-f.f_82481_, 0, f.f_82479_), up = new Vec3(0, 1, 0);
        double a = 2 * Math.PI * i / TENTACLES;
        // Sway phase advances 0.04 rad per tick (a cycle about every 157 ticks), offset 0.9 rad
        // per limb so the limbs do not move together.
        double t = f_19797_ * 0.04 + i * 0.9;
        Vec3 fan = right.m_82490_(Math.cos(a)).m_82549_(up.m_82490_(Math.sin(a))).m_82490_(14);
        Vec3 sway = right.m_82490_(Math.sin(t) * 4).m_82549_(up.m_82490_(Math.cos(t * 1.3) * 4));
        // The rest tip sits 39.6 blocks ahead of the anchor, spread 14 blocks on the fan circle,
        // swaying up to 4 blocks and lowered by 6.
        return base(yaw, i).m_82549_(f.m_82490_(39.6)).m_82549_(fan).m_82549_(sway).m_82520_(0, -6, 0);
    }

    /**
     * The shared spine curve: quadratic from the rooted base to {@code tip}, bowed forward along the body's facing and
     * slightly down.
     */
    public static Vec3 curve(float yaw, int i, Vec3 tip, double t) {
        Vec3 b = base(yaw, i);
        // The control point lies ahead of the base by 0.45 of the base-to-tip distance, 3 lower: a
        // tip 40 blocks away pulls it 18 blocks forward.
        Vec3 ctrl = b.m_82549_(forward(yaw).m_82490_(tip.m_82546_(b).m_82553_() * 0.45)).m_82520_(0, -3, 0);
        double u = 1 - t;
        // Quadratic blend u²·base + 2ut·ctrl + t²·tip: t = 0 gives the base, t = 1 gives the tip
        // exactly.
        return b.m_82490_(u * u).m_82549_(ctrl.m_82490_(2 * u * t)).m_82549_(tip.m_82490_(t * t));
    }

    /**
     * Rendered tip, smoothed between server syncs; falls back to the synced value until two samples exist. Server-side
     * callers read the live simulation value instead.
     */
    public Vec3 clientTip(int i, float partial) {
        Vec3 a = clientTipPrev[i], b = clientTipNow[i];
        if (a == null || b == null) {
            Vector3f v = this.f_19804_.m_135370_(DATA_TIPS[i]);
            return new Vec3(v.x, v.y, v.z);
        }
        // Linear blend from the previous to the current smoothed sample by the frame's partial
        // tick.
        return a.m_165921_(b, partial);
    }

    private Vec3 tipRel(int i) {
        // Clients get the previous smoothed sample (partial 0); the server reads the simulated tip
        // directly.
        return this.m_9236_().f_46443_ ? clientTip(i, 0) : tentacles[i].tip;
    }

    /** The beak's world position (held prey is carried just in front of it). */
    private Vec3 beak() {
        // Sits 5 blocks forward and 3.5 up from the origin; tickHold parks the holding tip 4
        // blocks beyond it.
        return this.m_20182_().m_82549_(forward(this.f_20883_).m_82490_(5)).m_82520_(0, 3.5, 0);
    }

    // --- part adoption ------------------------------------------------------

    @Override
    public boolean isMultipartEntity() {
        // Returns true so the parts array is used as this entity's hitboxes.
        return true;
    }

    public PartEntity<?>[] getParts() {
        return this.parts;
    }

    @Override
    public void m_20234_(int id) {
        // Parts take consecutive ids after the body; this runs from the constructor and again
        // whenever the body id is reassigned, keeping the numbering.
        super.m_20234_(id);
        for (int i = 0; i < parts.length; i++) parts[i].m_20234_(id + i + 1);
    }

    // --- part placement -----------------------------------------------------

    private void placeParts() {
        // Runs every tick on both sides, after the inherited tick, so hitboxes follow this tick's
        // yaw and tips.
        Vec3 f = forward(this.f_20883_);
        // Mantle: four segments back from the body, centred 5 above its origin.
        double[] back = {8, 18, 27.5, 36}, mid = {5, 5, 5, 5};
        for (int k = 0; k < 4; k++) {
            AbyssalMawPart p = mantle[k];
            // Subtracting half the part height centres each mantle part 5 above the body origin, 8
            // to 36 blocks behind it.
            place(p, this.m_20182_().m_82549_(f.m_82490_(-back[k])).m_82520_(0, mid[k] - p.m_20206_() / 2, 0));
        }
        // Tentacles: four body-to-tip segments along the spine curve; severed limbs collapse onto their base.
        for (int i = 0; i < TENTACLES; i++) {
            // Clients go by the synced mask, the server by its own limb flags.
            boolean alive = this.m_9236_().f_46443_ ? tentacleAlive(i) : tentacles[i].alive;
            Vec3 tip = tipRel(i);
            for (int k = 0; k < 4; k++) {
                AbyssalMawPart p = segs[i][k];
                // A severed limb stacks all four segments on its anchor.
                Vec3 at = alive ? curve(this.f_20883_, i, tip, SEG_T[k]) : base(this.f_20883_, i);
                // Lowered by half its height so the segment's centre, not its feet, lies on the
                // curve.
                place(p, this.m_20182_().m_82549_(at).m_82492_(0, p.m_20206_() / 2, 0));
            }
        }
    }

    private static void place(AbyssalMawPart p, Vec3 at) {
        // Copies the current coordinates into both sets of previous-coordinate fields before
        // moving, so the part's motion runs from its last spot to the new one.
        p.f_19854_ = p.m_20185_();
        p.f_19855_ = p.m_20186_();
        p.f_19856_ = p.m_20189_();
        p.f_19790_ = p.f_19854_;
        p.f_19791_ = p.f_19855_;
        p.f_19792_ = p.f_19856_;
        p.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    // --- vanilla behaviour switches -----------------------------------------

    public boolean m_6785_(double distance) {
        // These fixed answers switch off inherited behaviours for this boss; the one above ignores
        // the distance it receives and always says no.
        return false;
    }

    public boolean m_8023_() {
        return true;
    }

    public boolean m_6573_(Player player) {
        return false;
    }

    public boolean m_5830_() {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142535_(float d, float m, DamageSource s) {
        // Takes a distance, multiplier and source and always reports nothing happened.
        return false;
    }

    protected void m_6088_() {
    }

    @Override
    protected boolean m_6125_() {
        // Echoes answer false here and give 0 below, matching the rule that they grant no
        // experience.
        return !echo();
    }

    @Override
    public int m_213860_() {
        return this.echo() ? 0 : XP;
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        // Uses the same bar call that updateBar applies to players who should not see it, so
        // whether a newly tracking player sees the bar is left to updateBar's next 20-tick pass.
        this.bossEvent.m_6539_(player);
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // A player who stops tracking the maw, by leaving or by the maw unloading, loses the bar.
        this.bossEvent.m_6539_(player);
    }

    // --- movement -------------------------------------------------------------

    @Override
    public void m_7023_(Vec3 input) {
        // Moves by the stored velocity, then keeps 90% of it: 1.0 becomes 0.9, then 0.81, unless
        // steer or a jet adds more.
        if (this.m_6109_()) {
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.9));
        }
        this.m_267651_(false);
    }

    // --- ticking ------------------------------------------------------------

    @Override
    public void m_8119_() {
        // No-clip and no gravity, re-applied every tick; steering is driven by the AI.
        this.f_19794_ = true;
        this.m_20242_(true);
        super.m_8119_();
        // Client smoothing: prev takes the old sample, now moves halfway to the synced value. A
        // tip jumping from 0 to 10 reads 5, then 7.5, then 8.75.
        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < TENTACLES; i++) {
                Vector3f v = this.f_19804_.m_135370_(DATA_TIPS[i]);
                Vec3 now = new Vec3(v.x, v.y, v.z);
                clientTipPrev[i] = clientTipNow[i] == null ? now : clientTipNow[i];
                clientTipNow[i] = clientTipNow[i] == null ? now : clientTipNow[i].m_165921_(now, 0.5);
            }
        }
        // Placed on both sides so server hitboxes and client models agree.
        placeParts();
    }

    // --- persistence: cell, limbs, hoard -------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // cellX and cellZ are always set together by ensureCell, so checking one is enough.
        if (cellX != null) {
            tag.m_128405_("MawCellX", cellX);
            tag.m_128405_("MawCellZ", cellZ);
        }
        ListTag list = new ListTag();
        // List order equals limb index; load relies on that.
        for (Tentacle t : tentacles) {
            CompoundTag c = new CompoundTag();
            c.m_128350_("Hp", t.hp);
            c.m_128379_("Alive", t.alive);
            list.add(c);
        }
        tag.m_128365_("MawTentacles", list);
        tag.m_128379_("MawBodyDead", bodyDead());
        tag.m_128350_("MawRegrow", regrowPool);
        // Stored separately and restored after the inherited load, so the body's exact pool comes
        // back.
        tag.m_128350_("MawHealth", this.m_21223_());
        ListTag h = new ListTag();
        for (ItemStack s : hoard) h.add(s.m_41739_(new CompoundTag()));
        tag.m_128365_("MawHoard", h);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("MawCellX")) {
            cellX = tag.m_128451_("MawCellX");
            cellZ = tag.m_128451_("MawCellZ");
        }
        // Type 10 selects compound entries; a shorter list leaves the remaining limbs at their
        // defaults.
        ListTag list = tag.m_128437_("MawTentacles", 10);
        for (int i = 0; i < Math.min(list.size(), TENTACLES); i++) {
            CompoundTag c = list.m_128728_(i);
            tentacles[i].hp = c.m_128457_("Hp");
            tentacles[i].alive = c.m_128471_("Alive");
        }
        // The synced mask must match the loaded flags before clients see the entity.
        syncAlive();
        this.f_19804_.m_135381_(DATA_BODY_DEAD, tag.m_128471_("MawBodyDead"));
        regrowPool = tag.m_128457_("MawRegrow");
        // Only applied when present, so data without this key keeps the inherited health.
        if (tag.m_128441_("MawHealth")) this.m_21153_(tag.m_128457_("MawHealth"));
        hoard.clear();
        for (Tag t : tag.m_128437_("MawHoard", 10)) {
            ItemStack s = ItemStack.m_41712_((CompoundTag) t);
            // Empty stacks are skipped, so a bad entry cannot leave air in the hoard.
            if (!s.m_41619_()) hoard.add(s);
        }
    }

    // --- territory and layers --------------------------------------------------

    public int cellX() {
        // Both getters compute the cell on first use, so they never return null.
        ensureCell();
        return cellX;
    }

    public int cellZ() {
        ensureCell();
        return cellZ;
    }

    private void ensureCell() {
        if (cellX == null) {
            // floorDiv rounds toward negative infinity: block x 2047 is cell 0, 2048 is cell 1,
            // and -1 is cell -1 rather than 0.
            cellX = Math.floorDiv(this.m_146903_(), TERRITORY);
            cellZ = Math.floorDiv(this.m_146907_(), TERRITORY);
        }
    }

    private boolean inEnd() {
        return this.m_9236_().m_46472_() == Level.f_46430_;
    }

    private double bottom() {
        return this.m_9236_().m_141937_();
    }

    /** Layer 2: the band below the End's world bottom; outside the End every position counts. */
    private boolean inLayer2(Entity e) {
        if (!inEnd()) return true;
        // With a bottom of 0 this is y between -132 and 0.5, both exclusive.
        return e.m_20186_() < bottom() + 0.5 && e.m_20186_() > bottom() - 128 - 4;
    }

    /** Layer 1: the 40 blocks above the End's world bottom. */
    private boolean inLayer1(Entity e) {
        // Always false outside the End; with a bottom of 0 it is y from 0 up to, but not
        // including, 40.
        return inEnd() && e.m_20186_() >= bottom() && e.m_20186_() < bottom() + 40;
    }

    // --- echoes ------------------------------------------------------------------

    /** Sets the target an echo of this maw hunts. */
    public void setEchoTarget(LivingEntity p) {
        // Sets the hunt target directly, skipping the checks noteAttacker applies; the AI still
        // drops it if validTarget fails.
        this.target = p;
    }

    private boolean echo() {
        return TheVoidEntity.isEcho(this);
    }

    /** Ceiling of the swim band: 30 above an echo's target, 8 below the End's bottom, or the surface+40. */
    private double bandTop() {
        // Echoes follow their target's height (or their own if none): a target at y 50 gives a
        // band of 10 to 80.
        if (echo()) return ((this.target != null ? target.m_20186_() : this.m_20186_())) + 30;
        if (inEnd()) return bottom() - 8;
        // Outside the End both limits follow the surface height under the maw's own column, so the
        // band moves with the terrain.
        return this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, this.m_146903_(), this.m_146907_()) + 40;
    }

    /** Floor of the swim band: 40 below an echo's target, 8 above the bottom of layer 2, or the surface+10. */
    private double bandBottom() {
        if (echo()) return ((this.target != null ? target.m_20186_() : this.m_20186_())) - 40;
        // With a bottom of 0 the End band runs from -120 to -8, inside layer 2.
        if (inEnd()) return (bottom() - 128) + 8;
        return this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, this.m_146903_(), this.m_146907_()) + 10;
    }

    // --- damage: tentacles are the crippling layer -----------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage is decided only on the server; clients always report no effect.
        if (this.m_9236_().f_46443_) return false;
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            // Invulnerability-bypassing damage: drop every limb and let the body take the hit directly.
            for (Tentacle t : tentacles) {
                // Every limb is dropped without severing, so no SEVER_BODY_DAMAGE is taken and no
                // limb particles play.
                t.alive = false;
                release(t);
            }
            syncAlive();
            // Left set, so the death handler goes through even though no limb was severed
            // normally.
            finishing = true;
            return super.m_6469_(source, amount);
        }
        // Outside the finishing blow, a dead body takes nothing, and while all limbs stand the body shrugs off the hit.
        if (!finishing) {
            if (bodyDead()) return false;
            if (aliveCount() == TENTACLES) {
                // A fully armed maw still turns on whoever struck it even though the hit does
                // nothing.
                noteAttacker(source.m_7639_());
                this.m_5496_(SoundEvents.f_12346_, 3f, 0.4f);
                if (source.m_7639_() instanceof Player p)
                    p.m_5661_(Component.m_237115_("boss.goldswands.abyssal_maw.guarded"), true);
                return false;
            }
        }
        // Reached once any limb is lost or while finishing; a lethal blow here with limbs standing
        // is turned into the body-dead phase by the death handler.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) noteAttacker(source.m_7639_());
        return hurt;
    }

    /**
     * A strike on limb {@code i}.
     *
     * @return whether the hit landed on a living tentacle
     */
    public boolean hurtTentacle(int i, DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) return false;
        // Limb damage skips the inherited damage path, so the body's own invulnerability timer
        // plays no part here.
        Tentacle t = tentacles[i];
        if (!t.alive) return false; // stumps take nothing
        // Ignore the maw's own damage.
        Entity attacker = source.m_7639_();
        if (attacker == this || attacker instanceof AbyssalMawEntity && attacker == this) return false;
        // Hit coalescing: a swing spread over adjacent segments counts once; within 10 ticks only a strictly larger hit
        // lands, and only for the difference.
        long now = this.m_9236_().m_46467_();
        if (now - t.lastHitAt < 10 && amount <= t.lastHitAmount) return false;
        float dealt = amount;
        if (now - t.lastHitAt < 10) dealt -= t.lastHitAmount;
        t.lastHitAt = now;
        t.lastHitAmount = amount;
        // Armor-scaled like a normal blow unless the damage bypasses armor.
        if (!source.m_269533_(DamageTypeTags.f_268490_))
            dealt = CombatRules.m_19272_(dealt, this.m_21230_(), (float) this.m_21133_(Attributes.f_22285_));
        // A hit reduced to nothing returns false, as if it missed the limb.
        if (dealt <= 0) return false;
        t.hp -= dealt;
        noteAttacker(attacker);
        // Recorded for kill credit; finish() later uses lastPlayer as the killer.
        if (attacker instanceof Player p) {
            this.m_6598_(p);
            this.lastPlayer = p;
        }
        this.m_5496_(SoundEvents.f_12440_, 3f, 0.4f);
        // A held victim is let go once the limb has taken GRAB_ESCAPE damage during the hold.
        if (t.held != null) {
            // Counts only damage dealt while something is held; grab() resets it for each new
            // hold.
            t.heldDamage += dealt;
            if (t.heldDamage >= GRAB_ESCAPE) release(t);
        }
        // Sever runs after the hit's bookkeeping, so the sound and hold release above still happen
        // on the killing blow.
        if (t.hp <= 0) sever(i, source);
        return true;
    }

    /** Severs limb {@code i}; the body loses SEVER_BODY_DAMAGE from its own pool. */
    private void sever(int i, DamageSource source) {
        // Dropped from the mask at once; tickTentacle then pins the tip to the anchor every tick.
        Tentacle t = tentacles[i];
        t.alive = false;
        t.hp = 0;
        t.task = Task.IDLE;
        release(t);
        syncAlive();
        this.m_5496_(SoundEvents.f_12439_, 5f, 0.3f);
        this.m_5496_(SoundEvents.f_12389_, 5f, 0.4f);
        if (this.m_9236_() instanceof ServerLevel level) {
            // Particles spawn at the last live tip, where the limb was.
            Vec3 at = this.m_20182_().m_82549_(t.tip);
            level.m_8767_(ParticleTypes.f_123765_, at.f_82479_, at.f_82480_, at.f_82481_, 80, 2, 2, 2, 0.1);
            level.m_8767_(CYAN, at.f_82479_, at.f_82480_, at.f_82481_, 60, 2, 2, 2, 0.0);
        }
        if (!bodyDead()) {
            // Example: a body at 300 drops to 50; at 200 the result is -50, so bodyDies sets it to
            // 1 instead.
            float h = this.m_21223_() - SEVER_BODY_DAMAGE;
            if (h <= 0) {
                bodyDies();
            } else this.m_21153_(h);
        }
        // Body already dead and the last limb gone: the maw dies.
        if (bodyDead() && aliveCount() == 0) {
            finish(source);
        }
    }

    /**
     * The body's own health ran out while limbs still stand: it stays at 1 HP, stops its ink, vortex and jet, and can
     * only be finished by severing the remaining limbs.
     */
    private void bodyDies() {
        // Synced so clients know the body is dead; totalHealth counts the body as 0 from now on.
        this.f_19804_.m_135381_(DATA_BODY_DEAD, true);
        this.m_21153_(1);
        inkTicks = 0;
        // Clears the flag ink() set, as well as the ink timer.
        this.m_6842_(false);
        vortexTicks = 0;
        jetTicks = 0;
        this.m_5496_(SoundEvents.f_11881_, 6f, 0.4f);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123765_, this.m_20185_(), this.m_20186_() + 5, this.m_20189_(), 300, 6, 4, 6, 0.1);
            Component msg = Component.m_237115_("boss.goldswands.abyssal_maw.body_dead");
            // Only players within 160 blocks get the message.
            for (ServerPlayer p : level.m_6907_())
                if (p.m_20270_(this) < 160) p.m_5661_(msg, true);
        }
    }

    private void finish(@Nullable DamageSource cause) {
        // Set first so the death handler goes through instead of falling back to bodyDies.
        finishing = true;
        // Clears the hurt-invulnerability timer so the maximal hit below is not ignored.
        f_19802_ = 0;
        // Credit the last player who struck a limb while they are still alive.
        var src = (lastPlayer != null && lastPlayer.m_6084_())
                ? m_269291_().m_269075_(lastPlayer)
                : (cause != null ? cause : m_269291_().m_287172_());
        // A maximal hit through the inherited path, skipping this class's guarded override.
        super.m_6469_(src, Float.MAX_VALUE);
        // If the hit did not kill, health is forced to 0 and death runs directly, so finish()
        // always ends the maw.
        if (this.m_6084_()) {
            this.m_21153_(0);
            this.m_6667_(src);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Killing the body while limbs still stand only moves it into the body-dead phase.
        if (!finishing && aliveCount() > 0) {
            bodyDies();
            return;
        }
        // Held victims are let go before the body is moved or removed.
        for (Tentacle t : tentacles) release(t);
        // In the End, the corpse drops to just above the bottom of layer 2.
        if (this.inEnd()) this.m_6034_(this.m_20185_(), this.bottom() - 128 + 1, this.m_20189_());
        super.m_6667_(source);
        this.bossEvent.m_7706_();
        if (this.m_9236_() instanceof ServerLevel level) {
            // Removes the maw from the spawner's records on death; the removal hook below does the
            // same for permanent removals.
            AbyssalMawSpawning.forget(level, this);
            // Only the real maw opens a dead zone; echoes never do.
            if (!echo())
                VoidDeadzone.openZone(level, this.m_20185_(), this.m_20189_());
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Forget the maw only when it is removed for good, not when its chunk unloads.
        if (reason.m_146965_() && this.m_9236_() instanceof ServerLevel level)
            AbyssalMawSpawning.forget(level, this);
        this.bossEvent.m_7706_();
        super.m_142687_(reason);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // Copies are dropped and the hoard emptied, so it cannot drop twice.
        for (ItemStack s : hoard) this.m_19983_(s.m_41777_());
        hoard.clear();
    }

    private void noteAttacker(@Nullable Entity attacker) {
        // Example: while hunting player A, a mob hit does not change the target, but player B's
        // hit does; with a mob targeted, any living attacker takes over.
        if (attacker instanceof LivingEntity l && attacker != this && l.m_6084_()
                && (!(l instanceof Player p) || (!p.m_7500_() && !p.m_5833_())) // creative and spectator players are never targeted
                && (target == null || !(target instanceof Player) || l instanceof Player)) // never replace a player with a non-player mid-chase
            target = l;
    }

    private void eat(Entity e) {
        // Items need no health check: they go straight to the hoard and are removed from the
        // world.
        if (e instanceof ItemEntity item) {
            hoard.add(item.m_32055_().m_41777_());
            item.m_146870_();
            return;
        }
        if (e instanceof LivingEntity victim) {
            // Scavengers are a flat 1500; any other creature gives 10% of its max health.
            float meal = victim instanceof VoidScavengerEntity ? SCAVENGER_MEAL : victim.m_21233_() * OTHER_MEAL_SHARE;
            // Non-player prey: roll its loot table and take its held and worn items into the hoard.
            if (!(victim instanceof Player) && this.m_9236_() instanceof ServerLevel level) {
                // Loot is rolled as if the maw killed the victim: victim, its position, a
                // mob-attack source from the maw, and the maw as killer.
                LootTable table = level.m_7654_().m_278653_().m_278676_(victim.m_5743_());
                LootParams params = new LootParams.Builder(level)
                        .m_287286_(LootContextParams.f_81455_, victim)
                        .m_287286_(LootContextParams.f_81460_, victim.m_20182_())
                        .m_287286_(LootContextParams.f_81457_, m_269291_().m_269333_(this))
                        .m_287289_(LootContextParams.f_81458_, this)
                        .m_287235_(LootContextParamSets.f_81415_);
                for (ItemStack s : table.m_287195_(params)) if (!s.m_41619_()) hoard.add(s);
                for (ItemStack s : victim.m_6167_()) if (!s.m_41619_()) hoard.add(s.m_41777_());
                for (ItemStack s : victim.m_6168_()) if (!s.m_41619_()) hoard.add(s.m_41777_());
                victim.m_146870_(); // discarded without dying, so it drops nothing itself
            }
            // Players skip the loot branch but still reach the sound and healing.
            this.m_5496_(SoundEvents.f_11912_, 5f, 0.3f);
            healFrom(meal);
            return;
        }
    }

    /**
     * Meals heal the body, then the living limbs in order; with REGROW_WHEN_MISSING or more limbs lost they feed the
     * regrowth of severed limbs instead.
     */
    private void healFrom(float amount) {
        // A dead body gains nothing, and zero or negative meals are ignored.
        if (bodyDead() || amount <= 0) return;
        int missing = TENTACLES - aliveCount();
        if (missing < REGROW_WHEN_MISSING) {
            float room = this.m_21233_() - this.m_21223_();
            // Heals the body by the whole meal; only what exceeded the missing health (amount -
            // room) passes to the limbs.
            this.m_5634_(amount);
            float left = amount - room;
            // Example: body 8900 of 9000 and a 1500 meal: 100 fills the body and 1400 tops up
            // damaged living limbs in index order until it runs out.
            for (Tentacle t : tentacles) {
                if (left <= 0) return;
                if (t.alive && t.hp < TENTACLE_HP) {
                    float add = Math.min(left, TENTACLE_HP - t.hp);
                    t.hp += add;
                    left -= add;
                }
            }
            return;
        }
        // Regrowth mode: every TENTACLE_HP saved up regrows one severed limb.
        regrowPool += amount;
        for (int i = 0; i < TENTACLES && regrowPool >= TENTACLE_HP; i++) {
            if (!tentacles[i].alive) {
                tentacles[i].alive = true;
                tentacles[i].hp = TENTACLE_HP;
                // Regrown limbs start at their anchor and move out from there.
                tentacles[i].tip = base(this.f_20883_, i);
                regrowPool -= TENTACLE_HP;
            }
        }
        // Always synced, even when nothing regrew; the mask simply stays the same.
        syncAlive();
    }

    // --- AI -------------------------------------------------------------------

    @Override
    protected void m_8024_() {
        // The cell is fixed before any patrol or persistence can need it.
        ensureCell();
        // Every 20 ticks the bar is refreshed and the spawner is told this maw is still present.
        if (f_19797_ % 20 == 0) {
            updateBar();
            if (this.m_9236_() instanceof ServerLevel level)
                AbyssalMawSpawning.touch(level, this);
        }
        // Ink ends when its countdown reaches zero.
        if (inkTicks > 0 && --inkTicks == 0)
            m_6842_(false);
        if (vortexTicks > 0)
            tickVortex();
        if (jetTicks > 0)
            tickJet();
        // Drop a target that is no longer valid and look for a new one.
        if (target != null && !validTarget(target))
            target = null;
        // A dropped target is replaced in the same tick, if any candidate exists.
        if (target == null)
            target = findTarget();
        if (bodyDead()) {
            // The dead body only drifts and sinks slowly.
            this.m_20256_(this.m_20184_().m_82490_(0.8).m_82520_(0, -0.002, 0));
        } else if (jetTicks <= 0) {
            move();
            // The attack countdown runs only while a target exists and the body is neither dead
            // nor jetting.
            if (target != null && --attackCooldown <= 0) {
                attackCooldown = ATTACK_GAP;
                pickAttack(target);
            }
        }
        // Limbs keep working while the body is dead or jetting.
        for (int i = 0; i < TENTACLES; i++)
            tickTentacle(i);
        // Publish the live tips to the clients.
        for (int i = 0; i < TENTACLES; i++) {
            // The server publishes each tick; clients smooth between these samples.
            Vec3 t = tentacles[i].tip;
            this.f_19804_.m_135381_(DATA_TIPS[i], new Vector3f((float) t.f_82479_, (float) t.f_82480_, (float) t.f_82481_));
        }
        // Facing comes last so it uses any faceTo set by move() or tickJet this tick.
        face();
    }

    private boolean validTarget(LivingEntity t) {
        // Layers are not checked here: a chased target stays valid anywhere within 192 blocks in
        // the same level.
        return t.m_6084_() && !t.m_213877_() && t.m_9236_() == this.m_9236_() &&
                (!(t instanceof Player p) || (!p.m_7500_() && !p.m_5833_()))
                        && this.m_20270_(t) < HUNT_RANGE * 1.5;
    }

    @Nullable
    private LivingEntity findTarget() {
        Player best = null;
        // Compared in squared distance: only players within 128 blocks and in layer 2 count,
        // nearest first.
        double bd = HUNT_RANGE * HUNT_RANGE;
        for (Player p : this.m_9236_().m_6907_()) {
            if (p.m_7500_() || p.m_5833_() || !p.m_6084_() || !inLayer2(p)) continue;
            double d = p.m_20280_(this);
            if (d < bd) {
                bd = d;
                best = p;
            }
        }
        if (best != null) return best;
        // Below half of its total health, another loaded maw nearby becomes the target.
        if (totalHealth() / TOTAL < 0.5f) {
            for (AbyssalMawEntity other : EntityIndex.loaded(AbyssalMawEntity.class))
                if (other != this && other.m_9236_() == this.m_9236_() && other.m_6084_()
                        && other.m_20270_(this) < HUNT_RANGE * 0.75)
                    return other;
        }
        return null;
    }

    /** Remaining health of the body plus all living limbs. */
    public float totalHealth() {
        // Example: body 4000 plus five living limbs at 750 is 7750, about 52% of TOTAL; severed
        // limbs add nothing.
        float sum = bodyDead() ? 0 : Math.max(0, this.m_21223_());
        for (Tentacle t : tentacles) if (t.alive) sum += t.hp;
        return sum;
    }

    private void steer(Vec3 to, double speed, double turn) {
        Vec3 d = to.m_82546_(this.m_20182_());
        double dist = d.m_82553_();
        // Wanted speed is capped by the remaining distance, so the body eases in over the last
        // block instead of overshooting.
        Vec3 wanted = dist < 1.0E-3 ? Vec3.f_82478_ : d.m_82490_(Math.min(speed, dist) / dist);
        Vec3 v = this.m_20184_();
        // Moves a fraction turn of the way from the current to the wanted velocity: from rest with
        // speed 0.5 and turn 0.05 the first tick gives 0.025.
        this.m_20256_(v.m_82549_(wanted.m_82546_(v).m_82490_(turn)));
    }

    private void face() {
        Vec3 v = this.m_20184_();
        // Turn toward faceTo if set, otherwise toward the direction of travel.
        double dx, dz;
        if (faceTo != null) {
            dx = faceTo.f_82479_ - this.m_20185_();
            dz = faceTo.f_82481_ - this.m_20189_();
        } else if (v.m_165925_() > 1.0E-3) {
            dx = v.f_82479_;
            dz = v.f_82481_;
        } else return;
        // atan2 result converted to degrees, minus 90 to match the yaw convention; yaw then turns
        // at most 2.5 degrees per tick.
        float want = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90;
        float yaw = Mth.m_14148_(this.f_20883_, want, 2.5f);
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
        // Cleared every tick, so a caller must set faceTo each tick it wants to keep facing a
        // point.
        faceTo = null;
    }

    private Vec3 clampBand(Vec3 p) {
        // Only height is clamped; x and z pass through.
        return new Vec3(p.f_82479_, Mth.m_14008_(p.f_82480_, bandBottom(), bandTop()), p.f_82481_);
    }

    private void move() {
        LivingEntity t = target;
        if (t != null) {
            faceTo = t.m_20182_();
            // A target in layer 1 is shadowed from below the world bottom: 28 under it and 10
            // behind along the body's facing.
            if (inLayer1(t)) {
                // Target in layer 1: hold KEEP blocks below the world bottom under it, a little behind.
                Vec3 under = new Vec3(t.m_20185_(), bottom() - KEEP, t.m_20189_()).m_82546_(forward(this.f_20883_).m_82490_(10));
                steer(clampBand(under), HUNT_SPEED, 0.05);
            } else {
                // Keep KEEP blocks away from the target, slightly below it.
                Vec3 away = this.m_20182_().m_82546_(t.m_20182_());
                // If the maw is within one block of the target, the facing's reverse stands in for
                // the undefined direction away.
                away = away.m_82556_() < 1 ? forward(this.f_20883_).m_82490_(-1) : away.m_82541_();
                // Aims for the point 28 blocks from the target on the maw's side, 4 lower, then
                // clamps to the band.
                steer(clampBand(t.m_20182_().m_82549_(away.m_82490_(KEEP)).m_82520_(0, -4, 0)), HUNT_SPEED, 0.05);
            }
            return;
        }
        // Foraging only runs while nothing is targeted, because the target branch returns above.
        if (--forageTimer <= 0) {
            forageTimer = 1000 + f_19796_.m_188503_(400);
            Entity prey = findPrey();
            if (prey instanceof LivingEntity l) {
                startReach(l);
            }
        }
        // Patrol: random spots in the cell, in band, at most 160 blocks away.
        if (patrolPoint == null || this.m_20182_().m_82557_(patrolPoint) < 64 || f_19796_.m_188503_(600) == 0) {
            int cx = cellX(), cz = cellZ();
            // Points stay 64 blocks inside the cell edges: cell 0 gives x from 64 up to 1984.
            double x = cx * TERRITORY + 64 + f_19796_.m_188500_() * (TERRITORY - 128);
            double z = cz * TERRITORY + 64 + f_19796_.m_188500_() * (TERRITORY - 128);
            double y = bandBottom() + f_19796_.m_188500_() * Math.max(1, bandTop() - bandBottom());
            Vec3 here = this.m_20182_();
            Vec3 goal = new Vec3(x, y, z);
            // A goal farther than 160 blocks is pulled back to 160 along the same direction.
            if (goal.m_82554_(here) > 160) goal = here.m_82549_(goal.m_82546_(here).m_82541_().m_82490_(160));
            patrolPoint = clampBand(goal);
        }
        steer(patrolPoint, SWIM_SPEED, 0.03);
    }

    @Nullable
    private Entity findPrey() {
        // Searches 64 blocks horizontally and 90 vertically around the hitbox.
        AABB box = this.m_20191_().m_82377_(64, 90, 64);
        Entity best = null;
        double bd = Double.MAX_VALUE;
        for (Entity e : this.m_9236_().m_6249_(this, box, this::isPrey)) {
            // Scavenger squared distances are quartered, so a scavenger at 40 blocks (400) beats
            // krill at 25 (625).
            double d = e.m_20280_(this) * (e instanceof VoidScavengerEntity ? 0.25 : 1);
            if (d < bd) {
                bd = d;
                best = e;
            }
        }
        return best;
    }

    private boolean isPrey(Entity e) {
        // Part entities are excluded so the maw never preys on its own or another multipart body's
        // hitboxes.
        if (!(e instanceof LivingEntity l) || !l.m_6084_() || e instanceof PartEntity) return false;
        // Players in creative or spectator are never prey.
        if (e instanceof Player p) return !p.m_7500_() && !p.m_5833_() && (inLayer1(p) || inLayer2(p));
        if (e instanceof VoidScavengerEntity || e instanceof VoidKrillEntity) return true;
        // Bosses and other maws are never prey.
        if (e instanceof IGoldsWandsBoss || e instanceof AbyssalMawEntity) return false;
        // Other mobs count only inside layer 1 or 2; outside the End layer 2 covers everything.
        return e instanceof Mob && (inLayer1(e) || inLayer2(e));
    }

    private boolean ready(Attack a) {
        return this.m_9236_().m_46467_() >= readyAt.getOrDefault(a, 0L);
    }

    private void cooldown(Attack a) {
        readyAt.put(a, this.m_9236_().m_46467_() + a.cooldown);
    }

    /**
     * Returns the living idle limb whose tip is nearest the point, or -1 when none is free.
     */
    private int freeTentacle(Vec3 near) {
        int best = -1;
        double bd = Double.MAX_VALUE;
        for (int i = 0; i < TENTACLES; i++) {
            Tentacle t = tentacles[i];
            if (t.alive && t.task == Task.IDLE) {
                double d = this.m_20182_().m_82549_(t.tip).m_82557_(near);
                if (d < bd) {
                    bd = d;
                    best = i;
                }
            }
        }
        return best;
    }

    private void pickAttack(LivingEntity t) {
        double dist = this.m_20270_(t);
        List<Attack> options = new ArrayList<>();
        boolean above = inLayer1(t);
        // Chance equals the share of living limbs: with 6 limbs a limb strike is allowed 75% of
        // the time; jet, ink and vortex ignore this roll.
        boolean armed = f_19796_.m_188501_() < aliveCount() / 8f; // a crippled maw starts fewer limb strikes
        // Against a layer-1 target only REACH is possible.
        if (above) {
            if (armed && ready(Attack.REACH)) options.add(Attack.REACH);
        } else {
            if (armed && ready(Attack.SLAM) && dist < 61.0) options.add(Attack.SLAM);
            if (armed && ready(Attack.SWEEP) && dist < TENTACLE_LENGTH) options.add(Attack.SWEEP);
            if (armed && ready(Attack.GRAB) && dist < 61.0) options.add(Attack.GRAB);
            if (ready(Attack.JET) && dist < 60.0) options.add(Attack.JET);
            if (ready(Attack.INK) && dist < INK_RADIUS * 2) options.add(Attack.INK);
            if (ready(Attack.VORTEX) && dist < VORTEX_RADIUS) options.add(Attack.VORTEX);
        }
        if (options.isEmpty()) return;
        // Each option is equally likely.
        Attack a = options.get(f_19796_.m_188503_(options.size()));
        // The cooldown starts even if startTask then finds no free limb and does nothing.
        cooldown(a);
        switch (a) {
            case SLAM -> startTask(Task.SLAM, t);
            case SWEEP -> startTask(Task.SWEEP, t);
            case GRAB -> startTask(Task.GRAB, t);
            case REACH -> startReach(t);
            case JET -> startJet(t);
            case INK -> ink();
            case VORTEX -> {
                vortexTicks = VORTEX_TICKS;
                this.m_5496_(SoundEvents.f_11878_, 6f, 0.3f);
            }
        }
    }

    private void startTask(Task task, LivingEntity t) {
        // The nearest free limb takes the task; with none free the pick is lost.
        int i = freeTentacle(t.m_20182_());
        if (i < 0) return;
        Tentacle tt = tentacles[i];
        tt.task = task;
        tt.ticks = 0;
        tt.chase = t;
        tt.aim = t.m_20182_();
        tt.hit.clear();
        Vec3 f = forward(this.f_20883_);
        // side is the body's right or left at random, setting which way the sweep crosses.
        tt.side = new Vec3(-f.f_82481_, 0, f.f_82479_).m_82490_(f_19796_.m_188499_() ? 1 : -1);
        if (task == Task.SLAM) this.m_5496_(SoundEvents.f_11884_, 4f, 0.4f);
    }

    private void startReach(LivingEntity t) {
        // REACH sets no aim: the chase branch follows the victim directly.
        int i = freeTentacle(t.m_20182_());
        if (i < 0) return;
        Tentacle tt = tentacles[i];
        tt.task = Task.REACH;
        tt.ticks = 0;
        tt.chase = t;
        tt.hit.clear();
        this.m_5496_(SoundEvents.f_215781_, 5f, 0.6f);
    }

    /** Moves a tip toward a world point by at most {@code speed}, keeping it within TENTACLE_LENGTH of its base. */
    private void moveTip(Tentacle t, Vec3 worldGoal, double speed) {
        Vec3 goal = worldGoal.m_82546_(this.m_20182_());
        Vec3 d = goal.m_82546_(t.tip);
        double len = d.m_82553_();
        // Steps straight toward the goal by at most speed, landing exactly on it when closer than
        // that.
        t.tip = len <= speed ? goal : t.tip.m_82549_(d.m_82490_(speed / len));
        // Clamp to reach (tip relative to this limb's own base).
        Vec3 fromBase = t.tip.m_82546_(base(this.f_20883_, indexOf(t)));
        // Example: a tip 60 blocks from its anchor is pulled back along the same line to 55.
        if (fromBase.m_82553_() > TENTACLE_LENGTH)
            t.tip = base(this.f_20883_, indexOf(t)).m_82549_(fromBase.m_82541_().m_82490_(TENTACLE_LENGTH));
    }

    private int indexOf(Tentacle t) {
        // Searches by identity; falls back to 0 if the limb is not in the array.
        for (int i = 0; i < TENTACLES; i++) if (tentacles[i] == t) return i;
        return 0;
    }

    private Vec3 tipWorld(Tentacle t) {
        return this.m_20182_().m_82549_(t.tip);
    }

    private boolean canHit(LivingEntity e) {
        // Excludes the maw itself, dead entities, and creative or spectator players.
        return e != this && e.m_6084_() && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    private void tickTentacle(int i) {
        final Tentacle t = tentacles[i];
        if (!t.alive) {
            // Re-pinned every tick so a stump follows the anchor as the body turns.
            t.tip = base(this.f_20883_, i); // the stump
            return;
        }
        t.ticks++;
        // A dead victim counts as no victim from here on.
        LivingEntity chase = t.chase != null && t.chase.m_6084_() ? t.chase : null;
        switch (t.task) {
            case IDLE -> {
                moveTip(t, this.m_20182_().m_82549_(restTip(i)), 1.5);
                // Each idle limb of a dead body flails about once in 80 ticks on average.
                if (bodyDead() && f_19796_.m_188503_(80) == 0) {
                    // Once the body is dead, idle limbs randomly flail at a nearby point.
                    t.task = Task.FLAIL;
                    t.ticks = 0;
                    double a = f_19796_.m_188500_() * Math.PI * 2;
                    double r = 8 + f_19796_.m_188500_() * 30;
                    // Flail points lie 8 to 38 blocks out horizontally and from 6 below to 10
                    // above the body origin.
                    t.aim = this.m_20182_().m_82520_(Math.cos(a) * r, -6 + f_19796_.m_188500_() * 16, Math.sin(a) * r);
                    t.hit.clear();
                }
            }
            case SLAM, FLAIL -> {
                if (t.task == Task.SLAM) {
                    // A slam follows its victim for the first 15 ticks, then commits to the last
                    // position; a flail keeps its fixed point.
                    if (chase != null && t.ticks < 15) t.aim = chase.m_20182_();
                }
                // Rise above the strike point, crash into it, shockwave where the tip lands.
                if (t.ticks <= SLAM_RISE) {
                    // Rises toward 10 above the strike point at up to 3 blocks per tick.
                    moveTip(t, t.aim.m_82520_(0, 10.0, 0), 3.0);
                } else {
                    moveTip(t, t.aim, 5.0);
                    // Impact when within 1.5 blocks or at the latest at tick 26 (SLAM_RISE +
                    // SLAM_FALL).
                    if (tipWorld(t).m_82554_(t.aim) < 1.5 || t.ticks >= SLAM_RISE + SLAM_FALL) {
                        // The blast covers a 3-block box around the tip and uses this limb's hit
                        // set, so a victim is struck once per slam.
                        hitAround(tipWorld(t), 3.0, SLAM_DAMAGE, t);

                        this.m_5496_(SoundEvents.f_11913_, 4f, 0.6f);
                        if (this.m_9236_() instanceof ServerLevel level) {
                            Vec3 p = tipWorld(t);
                            level.m_8767_(ParticleTypes.f_123765_, p.f_82479_, p.f_82480_, p.f_82481_, 40, 2, 1, 2, 0.05);
                        }
                        t.task = Task.IDLE;
                    }
                }
            }
            case SWEEP -> {
                // Tracks the victim, aimed 1 block up, until the windup ends; the swing then uses
                // the last aim.
                if (chase != null && t.ticks < SWEEP_WIND) t.aim = chase.m_20182_().m_82520_(0, 1, 0);
                // The swing crosses 32 blocks, from 16 on one side of the aim to 16 on the other.
                Vec3 from = t.aim.m_82549_(t.side.m_82490_(16));
                Vec3 to = t.aim.m_82546_(t.side.m_82490_(16));
                if (t.ticks <= SWEEP_WIND) {
                    moveTip(t, from, 4.0);
                } else {
                    // Progress through the swing: at tick 25, k = (25 - 15) / 20 = 0.5, so the
                    // goal is the aim itself.
                    double k = Math.min(1.0, (t.ticks - SWEEP_WIND) / (double) SWEEP_TIME);
                    moveTip(t, from.m_165921_(to, k), 4.0);
                    // The whole limb is the blade.
                    for (AbyssalMawPart p : segs[i])
                        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(1.5), this::canHit))
                            if (t.hit.add(e.m_19879_()) && e.m_6469_(m_269291_().m_269333_(this), SWEEP_DAMAGE))
                                e.m_147240_(2.0, -t.side.f_82479_ * -1.0, -t.side.f_82481_ * -1.0);
                    // The limb idles once the goal has reached the far end of the swing.
                    if (k >= 1) t.task = Task.IDLE;
                }
            }
            case GRAB, REACH -> {
                // REACH chases for 40 ticks and GRAB for 30; past that, or once the victim is
                // gone, the limb idles.
                if (chase != null && t.ticks <= (t.task == Task.REACH ? REACH_TIME : GRAB_HOLD * 3 / 10)) {
                    // Aims at the victim's mid-height.
                    Vec3 at = chase.m_20182_().m_82520_(0, chase.m_20206_() * 0.5, 0);
                    moveTip(t, at, t.task == Task.REACH ? 4.0 : 3.0);
                    // Contact at under 3 blocks: REACH strikes first, then either kind grabs if
                    // the victim still lives.
                    if (tipWorld(t).m_82554_(at) < 3.0) {
                        if (t.task == Task.REACH) {
                            chase.m_6469_(m_269291_().m_269333_(this), REACH_DAMAGE);
                            this.m_5496_(SoundEvents.f_12313_, 4f, 0.5f);
                        }
                        if (chase.m_6084_()) grab(t, chase);
                        else t.task = Task.IDLE;
                    }
                } else t.task = Task.IDLE;
            }
            case HOLD -> tickHold(t);
        }
    }

    private void grab(Tentacle t, LivingEntity e) {
        // A second limb reaching an already-held victim idles instead of sharing it.
        for (Tentacle o : tentacles) // never two limbs holding one victim
            if (o != t && o.held == e) {
                t.task = Task.IDLE;
                return;
            }
        t.task = Task.HOLD;
        t.ticks = 0;
        // heldDamage starts at 0 for each hold, so the escape threshold is per grab.
        t.held = e;
        t.heldDamage = 0;
        if (e instanceof ServerPlayer p) VoidRoamEvents.setDeep(p, true);
        this.m_5496_(SoundEvents.f_12384_, 4f, 0.4f);
        if (e == target || target == null) target = e instanceof Player ? e : target;
    }

    private void release(Tentacle t) {
        // Clears the victim; the task is only reset from HOLD, so a limb busy with something else
        // keeps its job.
        t.held = null;
        if (t.task == Task.HOLD) t.task = Task.IDLE;
    }

    private void tickHold(Tentacle t) {
        Entity e = t.held;
        // Let go when the victim is gone, dead or in another level.
        if (e == null || !e.m_6084_() || e.m_9236_() != this.m_9236_()) {
            release(t);
            return;
        }
        // Carry the victim in front of the beak, then bite or eat it after GRAB_HOLD ticks.
        moveTip(t, beak().m_82549_(forward(this.f_20883_).m_82490_(4)), 1.0);
        Vec3 p = tipWorld(t);
        // Players are moved through their connection; other entities are placed directly. Either
        // way the victim hangs with its centre at the tip.
        if (e instanceof ServerPlayer sp) {
            sp.f_8906_.m_9774_(p.f_82479_, p.f_82480_ - e.m_20206_() * 0.5, p.f_82481_, sp.m_146908_(), sp.m_146909_());
        } else
            e.m_6021_(p.f_82479_, p.f_82480_ - e.m_20206_() * 0.5, p.f_82481_);
        // Velocity is cleared every tick so the victim cannot drift out of the hold.
        e.m_20256_(Vec3.f_82478_);
        e.m_183634_();
        // After 100 ticks: players take BITE_DAMAGE and feed the maw only if it kills them; other
        // victims are eaten outright.
        if (t.ticks >= GRAB_HOLD) {
            this.m_5496_(SoundEvents.f_11865_, 5f, 0.3f);
            if (e instanceof Player player) {
                player.m_6469_(m_269291_().m_269333_(this), BITE_DAMAGE);
                if (!player.m_6084_()) healFrom(player.m_21233_() * OTHER_MEAL_SHARE);
            } else eat(e);
            release(t);
        }
    }

    private void hitAround(Vec3 at, double r, float damage, Tentacle t) {
        // Uses a cube of half-size r around the point, not a sphere.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(r), this::canHit)) {
            if (t.hit.add(e.m_19879_())) {
                e.m_6469_(m_269291_().m_269333_(this), damage);
                // Each victim is driven 0.8 downward on top of its current velocity.
                e.m_20256_(e.m_20184_().m_82520_(0, -0.8, 0));
                e.f_19864_ = true;
            }
        }
    }

    // --- body attacks -----------------------------------------------------------

    private void startJet(LivingEntity t) {
        // Aims from a point 5 above the origin toward the target; under one block (squared length
        // 1) it rushes along the facing instead.
        Vec3 d = t.m_20182_().m_82546_(this.m_20182_().m_82520_(0, 5, 0));
        jetDir = d.m_82556_() < 1 ? forward(this.f_20883_) : d.m_82541_();
        // 15 ticks at 2 blocks per tick rush about 30 blocks.
        jetTicks = 15; // length of the rush in ticks
        jetHit.clear();
        this.m_5496_(SoundEvents.f_12441_, 6f, 0.3f);
    }

    private void tickJet() {
        jetTicks--;
        if (jetDir == null) return;
        // The velocity is overwritten each tick rather than blended, so the rush ignores steering.
        this.m_20256_(jetDir.m_82490_(JET_SPEED));
        // Looks 10 blocks ahead along the rush so face() turns into it.
        faceTo = this.m_20182_().m_82549_(jetDir.m_82490_(10));
        if (this.m_9236_() instanceof ServerLevel level) { // wake behind the mantle
            Vec3 back = this.m_20182_().m_82546_(forward(this.f_20883_).m_82490_(38)).m_82520_(0, 5, 0);
            level.m_8767_(ParticleTypes.f_123765_, back.f_82479_, back.f_82480_, back.f_82481_, 10, 1, 1, 1, 0.05);
        }
        // Body and mantle both ram.
        List<AABB> boxes = new ArrayList<>();
        boxes.add(this.m_20191_());
        for (AbyssalMawPart p : mantle) boxes.add(p.m_20191_());
        // Mantle boxes are included, so anything the long body sweeps through is struck, not just
        // the head.
        for (AABB box : boxes)
            for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, box.m_82400_(1), this::canHit))
                if (jetHit.add(e.m_19879_())) {
                    e.m_6469_(m_269291_().m_269333_(this), JET_DAMAGE);
                    e.m_147240_(2.5, -jetDir.f_82479_, -jetDir.f_82481_);
                }
    }

    private void ink() {
        if (this.m_9236_() instanceof ServerLevel level) {
            Vec3 c = this.m_20182_().m_82520_(0, 5, 0);
            level.m_8767_(ParticleTypes.f_123765_, c.f_82479_, c.f_82480_, c.f_82481_, 600, INK_RADIUS / 2, INK_RADIUS / 3, INK_RADIUS / 2, 0.02);
            level.m_8767_(ParticleTypes.f_175826_, c.f_82479_, c.f_82480_, c.f_82481_, 80, INK_RADIUS / 2, INK_RADIUS / 3, INK_RADIUS / 2, 0.02);
            this.m_5496_(SoundEvents.f_12441_, 6f, 0.2f);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(c, c).m_82400_(INK_RADIUS), this::canHit)) {
                // The box search is a cube; this squared-distance check keeps only the sphere of
                // radius 20.
                if (e.m_20238_(c) > INK_RADIUS * INK_RADIUS) continue; // sphere, not square
                ModEffectStacking.grant(e, "goldswands:maw_ink",
                        new MobEffectInstance(MobEffects.f_216964_, INK_TICKS, 0));
            }
            // Only runs on the server; inkTicks then counts down to clear the flag in the AI tick.
            this.m_6842_(true);
            inkTicks = INK_TICKS;
        }
    }

    private void tickVortex() {
        vortexTicks--;
        Vec3 c = this.m_20182_().m_82520_(0, 5, 0);
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, new AABB(c, c).m_82400_(VORTEX_RADIUS), this::canHit)) {
            Vec3 d = c.m_82546_(e.m_20182_());
            double dist = d.m_82553_();
            // Skips entities outside the sphere and within 0.5 of the centre, where the direction
            // would be unstable.
            if (dist > VORTEX_RADIUS || dist < 0.5) continue; // sphere volume
            Vec3 in = d.m_82490_(1 / dist), swirl = new Vec3(-in.f_82481_, 0, in.f_82479_);
            // Each tick pulls 0.12 toward the centre plus a 0.06 horizontal swirl, on top of the
            // victim's own velocity.
            e.m_20256_(e.m_20184_().m_82549_(in.m_82490_(0.12)).m_82549_(swirl.m_82490_(0.06)));
            e.f_19864_ = true;
            if (vortexTicks % 20 == 0) e.m_6469_(m_269291_().m_269333_(this), VORTEX_DPS);
        }
        if (this.m_9236_() instanceof ServerLevel level && vortexTicks % 2 == 0) { // rotating particle rings
            double a = vortexTicks * 0.4;
            for (int k = 0; k < 6; k++) {
                // Six particle points at radii 4 to 26.5 blocks, each offset 1 radian and rotating
                // 0.4 rad per step.
                double r = 4 + k * 4.5, ang = a + k;
                level.m_8767_(CYAN, c.f_82479_ + Math.cos(ang) * r, c.f_82480_, c.f_82481_ + Math.sin(ang) * r, 1, 0, 0.5, 0, 0);
            }
        }
    }

    // --- bar ------------------------------------------------------------------

    private void updateBar() {
        // Progress is clamped to 0..1, so healing past TOTAL never overfills the bar.
        this.bossEvent.m_142711_(Mth.m_14036_(totalHealth() / TOTAL, 0, 1));
        // The bar shows to players within 160 blocks only while the maw targets or holds a player.
        boolean fighting = target instanceof Player;
        // Holding a player counts as fighting even when the target is not a player.
        for (Tentacle t : tentacles) if (t.held instanceof Player) fighting = true;

        if (this.m_9236_() instanceof ServerLevel level)
            for (ServerPlayer p : level.m_6907_()) {
                if (fighting && p.m_20270_(this) < 160) bossEvent.m_6543_(p);
                else bossEvent.m_6539_(p);
            }
    }
}
