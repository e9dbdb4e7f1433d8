/*
 * Runs a single floating boss whose 27 hitbox parts are placed around a raised centre every tick,
 * while the client eases two synced animation values and the server runs a timed attack loop. Each
 * server step refreshes the boss bar and saved state every 20 ticks, turns toward the fighters'
 * average position and advances every running attack. Every ATTACK_GAP ticks it picks one random
 * attack whose own cooldown has passed. Channelled attacks keep their progress in counters that
 * read -1 when idle. A SavedData record holds the boss's id, health, death flag and gateway
 * position, and onArrival and onJoin use it to keep one boss per world.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.voiddepths.Unmaking;
import com.allenia.goldswands.voiddepths.VoidDeadzone;
import com.allenia.goldswands.worldgen.ModDimensions;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

// Boss of the void deadzone: a stationary, floating multipart body that fights with timed attacks.
@Mod.EventBusSubscriber(modid = "goldswands")
public class TheVoidEntity extends Monster implements IGoldsWandsBoss {
    /**
     * Starting health that onArrival gives a new boss when the saved record holds no positive
     * health.
     */
    public static final float MAX_HEALTH = 1_000_000f;

    /**
     * Cooldowns are in ticks of level time: picking TENDRILS at time 1000 stores 1080 in readyAt.
     * Attacks are only rolled every ATTACK_GAP ticks, so the real spacing rounds up to the next
     * roll. Rolls at 1060 and 1120 would first find it ready at 1120.
     */
    private enum Attack { TENDRILS(80), GAZE(300), DEVOUR(800), COLLAPSE(600), WHISPERS(500), SPAWN(900), UNMAKING(1200), SURGE(600);
        final int cooldown;
        Attack(int c) { cooldown = c; }
    }

    /**
     * attackCooldown is reset to this after every roll, even one that finds nothing ready.
     */
    private static final int ATTACK_GAP = 60;
    private static final float TENDRIL_DAMAGE = 250f;
    private static final float GAZE_DAMAGE = 400f;
    private static final float COLLAPSE_DAMAGE = 750f;
    private static final float DEVOUR_DAMAGE = 1000f;
    private static final float EAT_HEAL = 10_000f;
    /**
     * Dealt once per 20 ticks over SURGE_TICKS. Hits land at surge ticks 0, 20 and 40, which makes
     * 150 per fighter for one surge.
     */
    private static final float SURGE_DPS = 50f;
    private static final int MADNESS_TICKS = 400;
    private static final int SURGE_TICKS = 60;

    /**
     * A player must be closer than this to count as a fighter. The same value is also given to one
     * attribute in createAttributes.
     */
    private static final double FIGHT_RANGE = 450;
    private static final double GAZE_RADIUS = 150;
    private static final double DEVOUR_PULL_RANGE = 200;
    private static final double MAW_REACH = 10;
    /**
     * Blocks per tick that the collapse ring grows after the wind-up. It starts at CORE_HALF (30)
     * and ends once it reaches COLLAPSE_MAX: 30 + 29 × 8 = 262, so it expands for 30 ticks.
     */
    private static final double COLLAPSE_SPEED = 8;
    private static final double COLLAPSE_MAX = 260;
    private static final double COLLAPSE_THICKNESS = 6;
    private static final double CORE_HALF = 30; // the core floats this far above its origin
    /**
     * Ticks between placing a tendril's aim point and resolving its hit.
     */
    private static final int TENDRIL_TELEGRAPH = 25;
    private static final int GAZE_WARNING = 40;
    private static final int DEVOUR_TICKS = 100;
    private static final int COLLAPSE_WIND = 40;
    /**
     * How far ahead of the arriving player's yaw the boss is placed, before the 60-block drop in
     * onArrival.
     */
    private static final double ARRIVAL_DISTANCE = 110;
    private static final double ARRIVAL_BELOW = 30;

    /**
     * The server sets this target to 1 while devouring and 0 afterwards, and the client eases
     * mawNow toward it. DATA_COLLAPSE works the same way for the collapse wind-up.
     */
    private static final EntityDataAccessor<Float> DATA_MAW =
            SynchedEntityData.m_135353_(TheVoidEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_COLLAPSE =
            SynchedEntityData.m_135353_(TheVoidEntity.class, EntityDataSerializers.f_135029_);

    private static final DustParticleOptions VIOLET =
            new DustParticleOptions(new Vector3f(0.6f, 0.1f, 0.9f), 3.0f);
    private static final DustParticleOptions BLACK =
            new DustParticleOptions(new Vector3f(0.05f, 0.0f, 0.08f), 3.0f);

    /**
     * Every 20 ticks each player in the level gets one of two boss-event calls, depending on
     * whether they are a fighter.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.m_237115_("entity.goldswands.the_void"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_20);
    // A 3×3×3 grid of hitbox parts around the core.
    private final TheVoidPart[] parts = new TheVoidPart[27];

    /**
     * The previous and current eased values, changed only on the client in m_8119_ and read
     * through mawOpen and collapse.
     */
    private float mawO, mawNow, collapseO, collapseNow;

    /**
     * Counts down only in steps that have fighters, so the first attack comes 100 such steps after
     * construction.
     */
    private int attackCooldown = 100;
    /**
     * A missing key reads as time 0, so every attack is ready at the first roll. The map is only
     * in memory: m_7380_ writes just the health, so a reloaded boss starts with all attacks ready
     * again.
     */
    private final Map<Attack, Long> readyAt = new EnumMap<>(Attack.class);

    /**
     * A pending tendril hit: the target's id, an aim point fixed when the attack starts, and the
     * ticks elapsed since then.
     */
    private static final class Strike {
        final UUID player;
        final Vec3 at;
        int ticks;

        Strike(UUID player, Vec3 at) {
            this.player = player;
            this.at = at;
        }
    }
    private final List<Strike> strikes = new ArrayList<>();

    /**
     * All four channel counters read -1 when idle and 0 when their attack starts. They advance
     * only inside their tick methods.
     */
    private int gazeTicks = -1;
    private int devourTicks = -1;
    private int collapseTicks = -1;
    private int surgeTicks = -1;
    /**
     * Each set lets a player be hit at most once per devour or collapse. It is cleared when that
     * attack starts.
     */
    private final Set<UUID> devoured = new HashSet<>();
    private final Set<UUID> collapsed = new HashSet<>();
    /**
     * Ids of spawned echoes. They are removed only by clearEchoes, which runs when nobody is
     * fighting or on death.
     */
    private final List<UUID> echoes = new ArrayList<>();

    public TheVoidEntity(EntityType<? extends TheVoidEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
        f_21364_ = 0;
        for (int i = 0; i < parts.length; i++) parts[i] = new TheVoidPart(this, 20);
        // Takes parts.length + 1 values from the shared counter in one step. The boss uses the
        // second value, and the overridden m_20234_ numbers the parts after it. If the counter was
        // 500, the boss becomes 501 and its parts 502 to 528.
        m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1024.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, FIGHT_RANGE);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_MAW, 0f);
        f_19804_.m_135372_(DATA_COLLAPSE, 0f);
    }

    /**
     * pt blends the previous tick's eased value with this tick's, for smooth rendering between
     * ticks.
     */
    public float mawOpen(float pt) { return Mth.m_14179_(pt, mawO, mawNow); }
    public float collapse(float pt) { return Mth.m_14179_(pt, collapseO, collapseNow); }

    // The core hangs half the body above the entity's origin, so everything centres up.
    public Vec3 centre() { return m_20182_().m_82520_(0, CORE_HALF, 0); }

    /**
     * Uses the body yaw, which m_8024_ keeps equal to the turned yaw, so the maw follows the turn.
     */
    private Vec3 forward() { return Vec3.m_82498_(0, f_20883_); }

    // Where the maw opens, floating in front of the core.
    public Vec3 mawPoint() {
        // 36 blocks ahead of the centre and 2 down. With the origin at y 100, the centre is at 130
        // and the maw at 128.
        return centre().m_82549_(forward().m_82490_(36)).m_82520_(0, -2, 0);
    }

    /**
     * The tag is set in spawnEcho before the echo is added. m_6469_ uses this check to ignore
     * damage whose source entity is an echo.
     */
    public static boolean isEcho(Entity entity) {
        return entity.getPersistentData().m_128471_(ECHO_TAG);
    }

    @Override public boolean isMultipartEntity() { return true; }
    @Override public PartEntity<?>[] getParts() { return parts; }

    /**
     * Runs whenever the boss id is set, including from the constructor, so the parts always hold
     * id + 1 to id + 27.
     */
    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        for (int i = 0; i < parts.length; i++) parts[i].m_20234_(id + i + 1);
    }

    /**
     * With x outermost, part n sits at grid offset x, y, z, where n = 9(x+1) + 3(y+1) + (z+1).
     * Parts are spaced 20 blocks apart, and the whole grid is lowered 10 from the centre.
     * parts[13] sits 10 below the centre, and parts[0] at (-20, -30, -20).
     */
    private void placeParts() {
        Vec3 c = centre();
        int n = 0;
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            TheVoidPart p = parts[n++];
            // Each part's current coordinates are copied into both trios of fields before it
            // moves, so they hold last tick's placement.
            p.f_19854_ = p.m_20185_(); p.f_19855_ = p.m_20186_(); p.f_19856_ = p.m_20189_();
            p.f_19790_ = p.f_19854_; p.f_19791_ = p.f_19855_; p.f_19792_ = p.f_19856_;
            p.m_6034_(c.f_82479_ + x * 20, c.f_82480_ + y * 20 - 10.0, c.f_82481_ + z * 20);
        }
    }

    // The void does not move on its own. The whole arena exists around it.
    @Override public boolean m_6785_(double d) { return false; }
    @Override public boolean m_8023_() { return true; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6573_(Player p) { return false; }
    @Override public boolean m_6072_() { return false; }
    @Override public boolean m_5830_() { return false; }
    @Override public boolean m_142535_(float d, float m, DamageSource s) { return false; }
    @Override protected void m_6088_() {}
    @Override public boolean m_6783_(double d) { return true; }
    @Override protected boolean m_6125_() { return false; }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        // The same boss-event call that m_8024_ gives to players outside the fight is made here
        // for this player. The 20-tick loop sorts all players again anyway.
        bossEvent.m_6539_(player);
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // A player who stops tracking the boss, by leaving or by the boss unloading, loses the bar.
        bossEvent.m_6539_(player);
    }

    @Override
    public void m_7023_(Vec3 input) {
        // It does not walk anywhere, it only drifts on its own momentum.
        if (m_6109_()) {
            m_6478_(MoverType.SELF, m_20184_());
            // Only the side that runs the m_6109_ branch moves it. Speed decays by a factor of 0.8
            // per tick, so a speed of 1 falls below 0.1 after 11 ticks.
            m_20256_(m_20184_().m_82490_(0.8));
        }
    }

    @Override
    public void m_8119_() {
        // Both flags are forced again every tick before super runs, not just in the constructor.
        f_19794_ = true;
        m_20242_(true);
        super.m_8119_();
        if (m_9236_().f_46443_) {
            mawO = mawNow;
            collapseO = collapseNow;
            // Closes 15% of the remaining gap each tick. Going from 0 toward 1 gives 0.15, then
            // 0.2775, and reaches 0.9 after 15 ticks.
            mawNow += (f_19804_.m_135370_(DATA_MAW) - mawNow) * 0.15f;
            collapseNow += (f_19804_.m_135370_(DATA_COLLAPSE) - collapseNow) * 0.15f;
        }
        // Runs on both sides after super, so the hitbox grid follows every move of the body.
        placeParts();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Health is also kept under its own key, and loading restores it only when that key
        // exists.
        tag.m_128350_("VoidHealth", m_21223_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("VoidHealth")) m_21153_(tag.m_128457_("VoidHealth"));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage is only resolved on the server. On the client the call always reports no hit.
        if (m_9236_().f_46443_) return false;
        // Neither itself nor its echoes can hurt it.
        Entity attacker = source.m_7639_();
        if (attacker != null && (attacker == this || isEcho(attacker))) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_8024_() {
        // Everything below runs only when the level is a ServerLevel.
        if (!(m_9236_() instanceof ServerLevel level)) return;

        List<ServerPlayer> fighters = fighters();
        if (f_19797_ % 20 == 0) {
            // Bar progress is the health saved as VoidHealth divided by the m_21233_ value. For
            // example, 500,000 out of 1,000,000 shows half a bar.
            bossEvent.m_142711_(m_21223_() / m_21233_());
            for (ServerPlayer player : level.m_6907_()) {
                if (fighters.contains(player)) bossEvent.m_6543_(player);
                else bossEvent.m_6539_(player);
            }
            // Mirrors the health into saved data, so a boss rebuilt by onArrival resumes at this
            // value.
            VoidHorrorData data = VoidHorrorData.get(level);
            data.health = m_21223_();
            data.m_77762_();
            // With no fighters near, spawned echoes are removed on the next 20-tick refresh.
            if (fighters.isEmpty()) clearEchoes(level);
        }

        // It does not walk anywhere; it is simply put somewhere, and it floats there.
        m_20256_(Vec3.f_82478_);

        if (!fighters.isEmpty()) {
            // A single fighter's position is used directly. Several are summed and divided, so
            // fighters at x 0 and x 10 give x 5.
            Vec3 holding = fighters.get(0).m_20182_();
            if (fighters.size() > 1) {
                Vec3 averaged = Vec3.f_82478_;
                for (ServerPlayer p : fighters) averaged = averaged.m_82549_(p.m_20182_());
                holding = averaged.m_82490_(1.0 / fighters.size());
            }
            // It only turns to face the players' average position.
            float want = (float) (Mth.m_14136_(holding.f_82481_ - m_20189_(), holding.f_82479_ - m_20185_()) * 57.2957763671875) - 90f;
            // Body, head and entity yaw all take the same stepped value, which forward() and
            // mawPoint() then read.
            float yaw = Mth.m_14148_(f_20883_, want, 0.6f);
            m_146922_(yaw);
            f_20883_ = yaw;
            f_20885_ = yaw;
        }

        // Running attacks keep advancing even with no fighters, so a started gaze, devour,
        // collapse or surge always runs out and resets to -1.
        tickStrikes(level);
        tickGaze(level, fighters);
        tickDevour(level, fighters);
        tickCollapse(level, fighters);
        tickSurge(level, fighters);
        ambient(level);

        if (fighters.isEmpty()) return;
        // The countdown pauses while nobody is fighting, because of the return just above.
        if (--attackCooldown > 0) return;
        attackCooldown = ATTACK_GAP;

        List<Attack> ready = new ArrayList<>();
        long now = level.m_46467_();
        for (Attack a : Attack.values()) {
            if (now >= readyAt.getOrDefault(a, 0L)) ready.add(a);
        }
        // A channeled attack is not restarted while it is still running.
        if (gazeTicks >= 0) ready.remove(Attack.GAZE);
        if (devourTicks >= 0) ready.remove(Attack.DEVOUR);
        if (collapseTicks >= 0) ready.remove(Attack.COLLAPSE);
        if (surgeTicks >= 0) ready.remove(Attack.SURGE);
        // The gap was already consumed above, so an empty roll waits another ATTACK_GAP ticks.
        if (ready.isEmpty()) return;

        // A uniform pick among the ready attacks. Its cooldown is stamped before start, using the
        // level time read above.
        Attack a = ready.get(f_19796_.m_188503_(ready.size()));
        readyAt.put(a, now + a.cooldown);
        start(a, level, fighters);
    }

    private void start(Attack a, ServerLevel level, List<ServerPlayer> fighters) {
        switch (a) {
            case TENDRILS -> {
                // Aimed slightly ahead of each player, along their current motion.
                for (ServerPlayer p : fighters) strikes.add(new Strike(
                        p.m_20148_(), p.m_20182_().m_82549_(p.m_20184_().m_82490_(10)).m_82520_(0, 1, 0)));
                m_5496_(SoundEvents.f_215774_, 10, 0.3f);
            }
            case GAZE -> {
                // Only the warning is sent here. The damage check comes GAZE_WARNING ticks later
                // in tickGaze, against whoever is fighting then.
                gazeTicks = 0;
                for (ServerPlayer p : fighters) {
                    p.m_5661_(Component.m_237115_("goldswands.the_void.gaze"), true);
                    p.m_6330_(SoundEvents.f_11880_, SoundSource.HOSTILE, 1, 0.4f);
                }
            }
            case DEVOUR -> {
                devourTicks = 0;
                devoured.clear();
                // Opens the maw on clients. tickDevour closes it again when the channel ends.
                f_19804_.m_135381_(DATA_MAW, 1f);
                m_5496_(SoundEvents.f_215769_, 10, 0.2f);
            }
            case COLLAPSE -> {
                collapseTicks = 0;
                collapsed.clear();
                // Stays at 1 for the wind-up, and tickCollapse resets it when collapseTicks
                // reaches COLLAPSE_WIND.
                f_19804_.m_135381_(DATA_COLLAPSE, 1f);
                m_5496_(SoundEvents.f_11738_, 10, 0.2f);
            }
            case WHISPERS -> {
                for (ServerPlayer p : fighters) {
                    ModEffectStacking.grant(p, "goldswands:void_whispers",
                            new MobEffectInstance(ModEffects.VOID_MADNESS.get(), MADNESS_TICKS, 0));
                    ModEffectStacking.grant(p, "goldswands:void_whispers",
                            new MobEffectInstance(MobEffects.f_19604_, MADNESS_TICKS, 0));
                    p.m_5661_(Component.m_237115_(
                            "goldswands.the_void.whisper" + f_19796_.m_188503_(4)), false);
                    p.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.HOSTILE, 1, 0.5f);
                }
            }
            case SPAWN -> {
                for (ServerPlayer p : fighters) spawnEcho(level, p);
                m_5496_(SoundEvents.f_215781_, 10, 0.3f);
            }
            case UNMAKING -> {
                // Players within 550 blocks of the boss's death get Unmaking.restoreSpell in
                // m_6667_.
                for (ServerPlayer p : fighters) Unmaking.unmake(p, f_19796_);
                m_5496_(SoundEvents.f_11739_, 10, 0.2f);
            }
            case SURGE -> {
                surgeTicks = 0;
                for (ServerPlayer p : fighters) {
                    p.m_5661_(Component.m_237115_("goldswands.the_void.surge"), true);
                }
                m_5496_(SoundEvents.f_215772_, 10, 0.3f);
            }
        }
    }

    private void tickStrikes(ServerLevel level) {
        // Iterates backward so that removing a finished strike does not skip the next one.
        for (int i = strikes.size() - 1; i >= 0; i--) {
            Strike s = strikes.get(i);
            s.ticks++;
            // On every other tick, 13 dust points (k from 0 to 12) trace the line from the core to
            // the aim point.
            if (s.ticks % 2 == 0) {
                // The beam runs from the core to the target.
                Vec3 from = centre();
                for (int k = 0; k <= 12; k++) {
                    Vec3 pt = from.m_165921_(s.at, k / 12.0);
                    level.m_8767_(BLACK, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.3, 0.3, 0.3, 0);
                }
                level.m_8767_(VIOLET, s.at.f_82479_, s.at.f_82480_, s.at.f_82481_, 8, 2, 0.5, 2, 0);
            }
            // After TENDRIL_TELEGRAPH ticks the strike is removed and resolves. Damage lands only
            // if the id still gives a ServerPlayer who can be hit and who stands within 4 blocks
            // of the fixed aim point.
            if (s.ticks >= TENDRIL_TELEGRAPH) {
                strikes.remove(i);
                level.m_8767_(ParticleTypes.f_123765_, s.at.f_82479_, s.at.f_82480_, s.at.f_82481_, 40, 2, 2, 2, 0.1);
                level.m_6263_(null, s.at.f_82479_, s.at.f_82480_, s.at.f_82481_, SoundEvents.f_12314_,
                        SoundSource.HOSTILE, 3, 0.4f);
                if (level.m_46003_(s.player) instanceof ServerPlayer p
                        && canHit(p) && p.m_20182_().m_82554_(s.at) < 4.0) hit(p, TENDRIL_DAMAGE);
            }
        }
    }

    private void tickGaze(ServerLevel level, List<ServerPlayer> fighters) {
        if (gazeTicks < 0) return;
        gazeTicks++;
        // The counter starts at 0, so the check below runs on the 40th step after the warning.
        if (gazeTicks < GAZE_WARNING) return;
        gazeTicks = -1;
        m_5496_(SoundEvents.f_215771_, 10, 0.4f);
        for (ServerPlayer p : fighters) {
            Vec3 eye = p.m_146892_();
            Vec3 to = centre().m_82546_(eye);
            double d = to.m_82553_();
            // Looking anywhere within GAZE_RADIUS of the core counts as meeting its gaze.
            double cos = p.m_20252_(1f).m_82526_(to.m_82490_(1 / Math.max(d, 0.001)));
            // Within GAZE_RADIUS, any look within 90 degrees hits. Farther out, the limit is the
            // half-angle of a 150-radius sphere seen from distance d. At d = 300, asin(0.5) is 30
            // degrees, so the limit is 0.866, and looking within 30 degrees of the core hits.
            double limit = d <= GAZE_RADIUS ? 0 : Math.cos(Math.asin(GAZE_RADIUS / d));
            if (cos > limit) hit(p, GAZE_DAMAGE);
        }
    }

    private void tickDevour(ServerLevel level, List<ServerPlayer> fighters) {
        if (devourTicks < 0) return;
        Vec3 maw = mawPoint();
        for (ServerPlayer p : fighters) {
            Vec3 d = maw.m_82546_(p.m_20182_());
            double dist = d.m_82553_();
            if (dist < DEVOUR_PULL_RANGE && dist > 0.5) {
                // Pull every fighter in range towards the maw.
                p.m_20256_(p.m_20184_().m_82549_(d.m_82490_(0.07 / dist)));
                p.f_19864_ = true;
            }
            // add returns false for a player already devoured, so each fighter takes this damage
            // at most once per devour.
            if (dist < MAW_REACH && devoured.add(p.m_20148_())) hit(p, DEVOUR_DAMAGE);
        }
        if (devourTicks % 3 == 0) {
            // The black spiralling into it.
            for (int k = 0; k < 20; k++) {
                // On every third tick, 20 particles start at random points 20 to 80 blocks out and
                // up to 20 above or below the maw. Each is given 5% of its offset back toward the
                // maw.
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = 20 + f_19796_.m_188500_() * 60;
                Vec3 pt = maw.m_82520_(Math.cos(a) * r,
                        (f_19796_.m_188500_() - 0.5) * 40, Math.sin(a) * r);
                Vec3 v = maw.m_82546_(pt).m_82490_(0.05);
                level.m_8767_(ParticleTypes.f_123762_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1);
            }
        }
        // Incremented after use, so the channel covers ticks 0 to 99 before the maw closes.
        if (++devourTicks >= DEVOUR_TICKS) {
            devourTicks = -1;
            f_19804_.m_135381_(DATA_MAW, 0f);
            m_5496_(SoundEvents.f_11865_, 10, 0.2f);
        }
    }

    private void tickCollapse(ServerLevel level, List<ServerPlayer> fighters) {
        if (collapseTicks < 0) return;
        collapseTicks++;
        Vec3 c = centre();
        // Wind-up ticks 1 to 39 only draw a ring, every 4th tick, with radius 40 + 2t. At t = 36
        // the radius is 112.
        if (collapseTicks < COLLAPSE_WIND) {
            // Wind-up: a widening ring of violet around the core.
            if (collapseTicks % 4 == 0) {
                for (int k = 0; k < 40; k++) {
                    double a = Math.PI * 2 * k / 40;
                    double r = 40 + collapseTicks * 2;
                    level.m_8767_(VIOLET, c.f_82479_ + Math.cos(a) * r, c.f_82480_,
                            c.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
                }
            }
            return;
        }
        if (collapseTicks == COLLAPSE_WIND) {
            f_19804_.m_135381_(DATA_COLLAPSE, 0f);
            m_5496_(SoundEvents.f_11913_, 10, 0.3f);
        }
        // The expanding ring starts at CORE_HALF on tick COLLAPSE_WIND and grows COLLAPSE_SPEED
        // per tick.
        double r = CORE_HALF + (collapseTicks - COLLAPSE_WIND) * COLLAPSE_SPEED;
        for (int k = 0; k < 60; k++) {
            double a = Math.PI * 2 * k / 60;
            level.m_8767_(ParticleTypes.f_235902_, c.f_82479_ + Math.cos(a) * r, c.f_82480_,
                    c.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
        for (ServerPlayer p : fighters) {
            double horiz = Math.sqrt(Math.pow(p.m_20185_() - c.f_82479_, 2) + Math.pow(p.m_20189_() - c.f_82481_, 2));
            // A player is hit when their y + 1 is within 6 of the centre height and their
            // horizontal distance is within 5 of the ring radius. Standing below the raised centre
            // lets the ring pass without harm.
            if (Math.abs(p.m_20186_() + 1 - c.f_82480_) < COLLAPSE_THICKNESS
                    && Math.abs(horiz - r) < 5.0 && collapsed.add(p.m_20148_())) {
                hit(p, COLLAPSE_DAMAGE);
            }
        }
        // Ends on collapseTicks 69, when r first reaches 262.
        if (r >= COLLAPSE_MAX) collapseTicks = -1;
    }

    private void tickSurge(ServerLevel level, List<ServerPlayer> fighters) {
        if (surgeTicks < 0) return;
        // surgeTicks starts at 0, so the first pressure hit lands on the first tick of the surge.
        if (surgeTicks % 20 == 0) {
            // Deadzone pressure damage, once a second.
            for (ServerPlayer p : fighters) {
                boolean wasAlive = p.m_6084_();
                p.f_19802_ = 0;
                p.m_6469_(VoidDeadzone.pressure(level), SURGE_DPS);
                // A fighter killed by the pressure heals the boss just as a kill from hit() does.
                if (wasAlive && !p.m_6084_()) eaten(p);
                level.m_8767_(BLACK, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 30, 1, 1, 1, 0);
            }
        }
        if (++surgeTicks >= SURGE_TICKS) surgeTicks = -1;
    }

    private void spawnEcho(ServerLevel level, ServerPlayer p) {
        // A coin flip chooses between the two echo types. If creation returns null, nothing
        // spawns.
        Mob echo = f_19796_.m_188499_()
                ? ModEntities.VOID_SCAVENGER.get().m_20615_(level)
                : ModEntities.ABYSSAL_MAW.get().m_20615_(level);
        if (echo == null) return;
        double a = f_19796_.m_188500_() * Math.PI * 2;
        // Placed 40 blocks from the player at a random horizontal angle and 10 blocks below them,
        // with a random yaw.
        echo.m_7678_(p.m_20185_() + Math.cos(a) * 40, p.m_20186_() - 10,
                p.m_20189_() + Math.sin(a) * 40, f_19796_.m_188501_() * 360, 0);
        // Tagged before the echo is added to the level, so isEcho already holds when it first
        // acts.
        echo.getPersistentData().m_128379_(ECHO_TAG, true);
        echo.m_6710_(p);
        level.m_7967_(echo);
        if (echo instanceof VoidScavengerEntity s) s.setEchoTarget(p);
        if (echo instanceof AbyssalMawEntity m) m.setEchoTarget(p);
        // Recorded so clearEchoes can remove it later.
        echoes.add(echo.m_20148_());
        level.m_8767_(ParticleTypes.f_123789_, echo.m_20185_(), echo.m_20186_() + 3, echo.m_20189_(),
                120, 5, 4, 5, 0.3);
    }

    private void clearEchoes(ServerLevel level) {
        for (UUID id : echoes) {
            Entity e = level.m_8791_(id);
            // Ids with no matching entity are skipped, and the list is emptied either way.
            if (e != null) e.m_146870_();
        }
        echoes.clear();
    }

    private void ambient(ServerLevel level) {
        // Sound plays every 200 ticks. Dust spreads up to 30 blocks on each axis around the centre
        // every 5 ticks.
        if (f_19797_ % 200 == 0) m_5496_(SoundEvents.f_215762_, 10, 0.3f);
        if (f_19797_ % 5 == 0) {
            Vec3 c = centre();
            level.m_8767_(VIOLET, c.f_82479_, c.f_82480_, c.f_82481_, 6, 30, 30, 30, 0);
        }
    }

    private void hit(ServerPlayer p, float amount) {
        p.f_19802_ = 0;
        // Checking life before and after means eaten fires only on the hit that kills, never on a
        // hit to a player already dead.
        boolean wasAlive = p.m_6084_();
        p.m_6469_(m_269291_().m_269333_(this), amount);
        if (wasAlive && !p.m_6084_()) eaten(p);
    }

    // A player killed by it heals it.
    private void eaten(ServerPlayer p) {
        // Each kill adds EAT_HEAL health.
        m_5634_(EAT_HEAL);
        m_5496_(SoundEvents.f_11912_, 10, 0.2f);
        m_5496_(SoundEvents.f_215769_, 10, 0.4f);
    }

    private boolean canHit(Player p) {
        // The player must be alive, must pass two further player-state checks, and must be in the
        // same level as the boss.
        return p.m_6084_() && !p.m_7500_() && !p.m_5833_()
                && p.m_9236_() == m_9236_();
    }

    private List<ServerPlayer> fighters() {
        List<ServerPlayer> out = new ArrayList<>();
        if (!(m_9236_() instanceof ServerLevel level)) return out;
        for (ServerPlayer p : level.m_6907_()) {
            // Fighters are players who pass canHit and are closer than FIGHT_RANGE. The list is
            // rebuilt on every call.
            if (canHit(p) && p.m_20270_(this) < FIGHT_RANGE) out.add(p);
        }
        return out;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Everything after super runs only on a ServerLevel.
        if (!(m_9236_() instanceof ServerLevel level)) return;
        bossEvent.m_7706_();
        clearEchoes(level);
        Vec3 c = centre();
        // The gateway is placed at the raised centre, and its block position is saved so onArrival
        // can send later arrivals beside it.
        VoidGatewayEntity gate = ModEntities.VOID_GATEWAY.get().m_20615_(level);
        if (gate != null) {
            gate.m_7678_(c.f_82479_, c.f_82480_, c.f_82481_, 0, 0);
            level.m_7967_(gate);
        }
        VoidHorrorData data = VoidHorrorData.get(level);
        data.dead = true;
        data.gateway = BlockPos.m_274446_(c);
        data.m_77762_();
        for (ServerPlayer p : level.m_6907_()) {
            // The reward radius of 550 reaches past FIGHT_RANGE, so players at the edge of the
            // fight are included.
            if (p.m_20270_(this) > 550) continue;
            p.getPersistentData().m_128379_(GOD_TITLE, true);
            ModAdvancements.award(p, "how_did_you_even_do_that", "done");
            Unmaking.restoreSpell(p);
            p.m_5661_(Component.m_237115_("goldswands.the_void.slain"), false);
        }
        level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_, c.f_82481_, 2000, 60, 60, 60, 1);
        m_5496_(SoundEvents.f_12556_, 10, 0.3f);
        m_5496_(SoundEvents.f_11891_, 10, 0.4f);
    }

    // On arrival: spawn The Void once ahead of and below the player, or bring the existing one
    // back if it is far away. Once it is slain, the player is sent next to its gateway instead.
    public static void onArrival(ServerLevel level, ServerPlayer player) {
        VoidHorrorData data = VoidHorrorData.get(level);
        if (data.dead) {
            if (data.gateway != null) {
                // Sends the player 20 blocks along +z from the gateway block, centred on the
                // block, keeping their yaw and pitch.
                player.m_8999_(level, data.gateway.m_123341_() + 0.5, data.gateway.m_123342_(),
                        data.gateway.m_123343_() + 20.5, player.m_146908_(), player.m_146909_());
            }
            return;
        }
        Vec3 look = Vec3.m_82498_(0, player.m_146908_());
        // Target point: 110 blocks along the player's yaw, then 60 blocks down.
        Vec3 at = player.m_20182_().m_82549_(look.m_82490_(ARRIVAL_DISTANCE)).m_82520_(0, -60.0, 0);
        Entity existing = data.id != null ? EntityIndex.find(data.id) : null;
        if (existing instanceof TheVoidEntity living && living.m_9236_() == level) {
            // An existing boss in this level is moved only if it is more than 250 blocks from the
            // player. Otherwise it stays where it is.
            if (living.m_20270_(player) > 250) living.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
            return;
        }
        TheVoidEntity v = ModEntities.THE_VOID.get().m_20615_(level);
        if (v == null) return;
        // Yaw + 180 makes the new boss face back toward the arriving player.
        v.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_() + 180, 0);
        // A fresh record holds 0 health, which falls through to MAX_HEALTH.
        if (data.health > 0) v.m_21153_(data.health);
        else v.m_21153_(MAX_HEALTH);
        // The id is saved before the boss is added, so onJoin finds a matching id and does not
        // cancel its entry.
        data.id = v.m_20148_();
        data.m_77762_();
        level.m_7967_(v);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof TheVoidEntity v)
                || !(event.getLevel() instanceof ServerLevel level)) return;
        // There is only one of it: a slain one or a second copy is not let in.
        VoidHorrorData data = VoidHorrorData.get(level);
        // Entry is refused once the boss is dead, or when a different id is stored. With no stored
        // id, any copy is let in.
        if (data.dead || (data.id != null && !data.id.equals(v.m_20148_()))) {
            event.setCanceled(true);
        }
    }

    public static final class VoidHorrorData extends SavedData {
        @Nullable UUID id;
        float health;
        boolean dead;
        @Nullable BlockPos gateway;

        /**
         * All callers share one record under the key goldswands_the_void.
         */
        static VoidHorrorData get(ServerLevel level) {
            // Kept in the deadzone level's storage when that level exists.
            ServerLevel dz = level.m_7654_().m_129880_(ModDimensions.VOID_DEADZONE);
            // If the deadzone level is absent, the given level's storage is used, which would hold
            // a separate record.
            ServerLevel use = dz != null ? dz : level;
            return use.m_8895_().m_164861_(
                    VoidHorrorData::load, VoidHorrorData::new, "goldswands_the_void");
        }

        static VoidHorrorData load(CompoundTag tag) {
            VoidHorrorData d = new VoidHorrorData();
            // Id and Gateway are read only when present. Gateway is packed into one long by
            // m_121878_ on save and unpacked here.
            if (tag.m_128403_("Id")) d.id = tag.m_128342_("Id");
            d.health = tag.m_128457_("Health");
            d.dead = tag.m_128471_("Dead");
            if (tag.m_128441_("Gateway")) d.gateway = BlockPos.m_122022_(tag.m_128454_("Gateway"));
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            if (id != null) tag.m_128362_("Id", id);
            tag.m_128350_("Health", health);
            tag.m_128379_("Dead", dead);
            if (gateway != null) tag.m_128356_("Gateway", gateway.m_121878_());
            return tag;
        }
    }

    /**
     * Persistent-data key that marks a mob as an echo.
     */
    public static final String ECHO_TAG = "GoldswandsVoidEcho";
    /**
     * Persistent-data flag set to true on every player rewarded in m_6667_.
     */
    public static final String GOD_TITLE = "GoldswandsGodTitle";
}
