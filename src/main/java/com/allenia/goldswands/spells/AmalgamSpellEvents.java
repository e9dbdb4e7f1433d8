/*
 * Runs four per-player Amalgam effects, each held in its own UUID-keyed map and advanced from the
 * end phase of that player's server tick. recordCast feeds a capped, newest-first cast log that
 * Breach reads to count schools and Fusion reads to pick two spells. Start methods return false
 * when an effect of that kind is already running for the caster, or when there is nothing to act
 * on, so callers can tell whether the cast took. Reliquary is drained in a hurt handler rather
 * than in the tick, and death or logout clears the running effects.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.block.DelayedMagicTrigger;
import com.allenia.goldswands.entity.BoneShrapnelEntity;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.TrueWildMagicState;
import com.allenia.goldswands.items.WandSummonUtil;
import com.allenia.goldswands.pvp.PvpRulesEvents;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Timing and effects for the Amalgam spells: Breach, Undertow, Fusion and
 * Reliquary, tracked per caster.
 *
 * A cast log records each spell a player casts with its time. Breach counts the
 * distinct schools among recently logged casts; Fusion fires your two most
 * recent distinct spells together. Undertow fixes its airborne targets when it
 * is cast, then pulls them to the ground and heals you while it holds them.
 * Reliquary absorbs incoming damage until its health is spent, then bursts.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class AmalgamSpellEvents {
    private AmalgamSpellEvents() {
    }

    /**
     * Ticks between startBreach and the blast, and also the divisor that shrinks the gathering
     * ring from full radius to zero.
     */
    private static final int BREACH_CHARGE = 40;
    /**
     * Base hold length, passed through CursedSteelState.scaleDuration when cast; Reliquary's
     * length is derived the same way.
     */
    private static final int UNDERTOW_TICKS = 60;

    private static final int RELIQUARY_TICKS = 1200;
    /**
     * Only logged casts at most this many ticks old when the blast fires count toward Breach's
     * schools; Fusion ignores age.
     */
    private static final int RECENT_TICKS = 600;
    /**
     * Cap on each player's log; entries past it are dropped from the oldest end.
     */
    private static final int RECENT_KEPT = 16;
    /**
     * Both the blast reach and the starting radius of the gathering ring.
     */
    private static final double BREACH_RADIUS = 7.0;
    private static final double UNDERTOW_RADIUS = 16.0;
    private static final double RELIQUARY_BURST_RADIUS = 4.0;
    private static final float BREACH_BASE = 8f;

    private static final float BREACH_PER_SCHOOL = 8f;

    /**
     * Total damage the shell soaks before it bursts; unlike the burst, it is not scaled by the
     * damage factor.
     */
    private static final float RELIQUARY_HEALTH = 20f;
    private static final float RELIQUARY_BURST = 8f;
    /** One entry in the cast log. */
    private record Recent(String key, long at) {
    }

    /**
     * fireAt is the game time the blast goes off; factor is captured at cast, so later changes to
     * the caster's scaling do not alter this blast.
     */
    private record Breach(long fireAt, float factor) {
    }

    /**
     * held is fixed at cast time: enemies who leave the ground later are never added, and ones who
     * die or cannot be found are skipped each tick but stay in the set.
     */
    private record Undertow(long endAt, Set<UUID> held) {
    }

    /**
     * A class rather than a record because onHurt lowers health in place while the map entry
     * stays.
     */
    private static final class Reliquary {
        float health;
        final long endAt;
        final float factor;

        Reliquary(float health, long endAt, float factor) {
            this.health = health;
            this.endAt = endAt;
            this.factor = factor;
        }
    }

    /**
     * All four maps are keyed by player UUID; RECENT survives death and is dropped only at logout.
     */
    private static final Map<UUID, Deque<Recent>> RECENT = new HashMap<>();
    private static final Map<UUID, Breach> BREACHES = new HashMap<>();
    private static final Map<UUID, Undertow> UNDERTOWS = new HashMap<>();
    private static final Map<UUID, Reliquary> RELIQUARIES = new HashMap<>();

    // ---- cast log ---------------------------------------------------------

    /** Record a cast entry for anything {@code spellKey} names except Fusion itself. */
    public static void recordCast(Player player, String spellKey) {
        // Null, empty and Fusion's own key are not logged, so Fusion can never pick itself as one
        // of the spells to fuse.
        if (spellKey == null || spellKey.isEmpty() || "goldswands:unstable_fusion".equals(spellKey)) return;
        Deque<Recent> recent = RECENT.computeIfAbsent(player.m_20148_(), u -> new ArrayDeque<>());
        // Newest goes at the head, where Fusion starts its walk; the timestamp is the game time of
        // the caster's level.
        recent.addFirst(new Recent(spellKey, player.m_9236_().m_46467_()));
        while (recent.size() > RECENT_KEPT) recent.removeLast();
    }

    private static boolean isEnemy(LivingEntity e, ServerPlayer caster) {
        // Excludes the caster, entities failing m_6084_, armor stands, and summons friendly to the
        // caster; players are then checked for mode, and server players for PvP protection from
        // this caster.
        if (e == caster || !e.m_6084_() || e instanceof ArmorStand) return false;
        if (WandSummonUtil.isFriendly(e, caster)) return false;
        if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        return !(e instanceof ServerPlayer other) || !PvpRulesEvents.protectedFrom(other, caster);
    }

    private static List<LivingEntity> enemiesNear(ServerLevel level, ServerPlayer caster, double radius) {
        // The predicate compares m_20280_ against radius squared, so with a radius of 7 the limit
        // is 49.
        return level.m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(radius),
                e -> isEnemy(e, caster) && e.m_20280_(caster) <= radius * radius);
    }

    // ---- Breach -----------------------------------------------------------

    /**
     * Cast Breach: start charging; on fire a ring of force lashes out for
     * {@code BASE + PER_SCHOOL} per distinct school among your recent casts.
     */
    public static boolean startBreach(ServerLevel level, ServerPlayer caster) {
        // One pending Breach per caster; recasting while it charges returns false and leaves the
        // first charge untouched.
        if (BREACHES.containsKey(caster.m_20148_())) return false;
        // The factor is fixed now: a 1.5 steel factor and a 2.0 multiplier give 3.0, so a blast
        // counting 2 schools deals (8 + 16) * 3 = 72.
        float factor = CursedSteelState.damageFactorFor(caster) * ModDamageSources.damageMultiplier();
        BREACHES.put(caster.m_20148_(), new Breach(level.m_46467_() + BREACH_CHARGE, factor));
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.5f, 0.6f);
        return true;
    }

    private static void tickBreach(ServerLevel level, ServerPlayer caster, Breach breach, long now) {
        // While charging, progress is the share of charge left: 40 ticks left puts the ring at 7
        // blocks, 20 left at 3.5, and it nears 0 just before firing.
        if (now < breach.fireAt()) {
            // Gathering: a converging ring, tightening as it charges.
            double progress = (breach.fireAt() - now) / (double) BREACH_CHARGE;
            double angle = now * 0.5;
            double radius = BREACH_RADIUS * progress;
            level.m_8767_(ParticleTypes.f_123789_, caster.m_20185_() + Math.cos(angle) * radius,
                    caster.m_20186_() + 1.0, caster.m_20189_() + Math.sin(angle) * radius, 4, 0.1, 0.4, 0.1, 0.0);
            // The second emitter mirrors the first through the caster, giving two opposite points
            // turning half a radian per tick.
            level.m_8767_(ParticleTypes.f_123789_, caster.m_20185_() - Math.cos(angle) * radius,
                    caster.m_20186_() + 1.0, caster.m_20189_() - Math.sin(angle) * radius, 4, 0.1, 0.4, 0.1, 0.0);
            return;
        }
        // Removed before any damage is dealt, so the blast fires once even if something below
        // throws.
        BREACHES.remove(caster.m_20148_());

        // Count the distinct schools among casts logged within RECENT_TICKS.
        Set<ForeignSpellRegistry.Element> schools = new HashSet<>();
        Deque<Recent> recent = RECENT.get(caster.m_20148_());
        if (recent != null) {
            for (Recent entry : recent) {
                // Stale entries are skipped but stay in the log; only the cap or logout removes
                // them.
                if (now - entry.at() > RECENT_TICKS) continue;
                ForeignSpellRegistry.Element school = ForeignSpellRegistry.elementOf(entry.key());
                // Keys with no school add nothing, and a school seen twice counts once: two casts
                // of one school and one of another give 2.
                if (school != null) schools.add(school);
            }
        }
        // With a factor of 1, no schools gives 8 and three schools give 8 + 24 = 32.
        float damage = (BREACH_BASE + BREACH_PER_SCHOOL * schools.size()) * breach.factor();
        SpellKillCredit.runCredited(caster, () -> {
            for (LivingEntity e : enemiesNear(level, caster, BREACH_RADIUS)) {
                // Every enemy in range takes the same amount; there is no falloff with distance.
                e.m_6469_(ModDamageSources.spellSource(level, caster), damage);
            }
        });
        level.m_8767_(ParticleTypes.f_123812_, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(),
                1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(),
                80, 2.5, 1.2, 2.5, 0.2);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.5f, 0.8f);
    }

    // ---- Undertow ---------------------------------------------------------

    private static boolean airborne(LivingEntity e) {
        return e.m_21255_() || (!e.m_20096_() && !e.m_20159_() && !e.m_20069_()
                && e.m_9236_().m_8055_(e.m_20183_().m_7495_()).m_60795_());
    }

    public static boolean startUndertow(ServerLevel level, ServerPlayer caster) {
        if (UNDERTOWS.containsKey(caster.m_20148_())) return false;
        // Only enemies airborne at cast time are caught.
        Set<UUID> held = new LinkedHashSet<>();
        for (LivingEntity e : enemiesNear(level, caster, UNDERTOW_RADIUS)) {
            if (airborne(e)) held.add(e.m_20148_());
        }
        // With no airborne enemies nothing is stored and the cast reports failure, so it can be
        // tried again at once.
        if (held.isEmpty()) return false;
        // endAt is an absolute game time; the tick handler removes the entry on the first tick at
        // or past it.
        UNDERTOWS.put(caster.m_20148_(), new Undertow(level.m_46467_() + CursedSteelState.scaleDuration(UNDERTOW_TICKS), held));
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12001_, SoundSource.PLAYERS, 1.5f, 0.7f);
        return true;
    }

    private static void tickUndertow(ServerLevel level, ServerPlayer caster, Undertow undertow, long now) {
        if (now >= undertow.endAt()) {
            UNDERTOWS.remove(caster.m_20148_());
            return;
        }
        int holding = 0;
        for (UUID id : undertow.held()) {
            // Looked up by UUID each tick; entities not found, not living, or failing m_6084_ are
            // skipped and do not count toward healing.
            Entity entity = level.m_8791_(id);
            if (!(entity instanceof LivingEntity e) || !e.m_6084_()) continue;
            holding++;

            // Pull them toward the ground below them, clearing fall distance so the landing does no harm.
            Vec3 floor = caster.m_20182_();
            BlockPos.MutableBlockPos pos = e.m_20183_().m_122032_();
            // Scans straight down for at most 48 steps, stopping at the bound from m_141937_; if
            // nothing stops it, floor stays at the caster's position and the entity is pulled
            // toward the caster instead.
            for (int i = 0; i < 48 && pos.m_123342_() > level.m_141937_(); i++) {
                pos.m_122184_(0, -1, 0);
                // The first position that passes this shape test sets floor from its m_7494_
                // neighbour, and the break keeps deeper blocks from overriding it.
                if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                    floor = Vec3.m_82539_(pos.m_7494_());
                    break;
                }
            }
            Vec3 to = floor.m_82546_(e.m_20182_());
            double distance = to.m_82553_();
            // Speed toward floor is capped at 1.2 per tick: 5 blocks away moves 1.2, 0.5 away
            // moves 0.5, and within 0.1 the entity is stopped so it does not jitter around the
            // target.
            e.m_20256_(distance > 0.1 ? to.m_82541_().m_82490_(Math.min(1.2, distance)) : Vec3.f_82478_);
            e.f_19812_ = true;
            e.f_19789_ = 0f;
            if (e instanceof Player p) p.m_36321_();
            // Server players are also sent their motion directly, so the pull reaches them every
            // tick.
            if (e instanceof ServerPlayer sp) sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp));

            level.m_8767_(ParticleTypes.f_123772_, e.m_20185_(), e.m_20186_() + e.m_20206_() / 2.0f, e.m_20189_(),
                    4, 0.3, 0.4, 0.3, 0.02);
        }

        // Heal one health point a second per held enemy.
        if (now % 20L == 0L && holding > 0) caster.m_5634_(holding);
    }

    // ---- Fusion -----------------------------------------------------------

    /**
     * Cast Fusion: fire your two most recent distinct spells together. Returns true
     * only when two spells were there to fuse.
     */
    public static boolean castFusion(ServerLevel level, ServerPlayer caster) {
        Deque<Recent> recent = RECENT.get(caster.m_20148_());
        // With no log yet, for example nothing cast since login, there is nothing to fuse.
        if (recent == null) return false;

        List<String> keys = new ArrayList<>(2);
        // Walks newest to oldest, so casting A, then B, then A again yields A then B; Breach's age
        // limit does not apply here.
        for (Recent entry : recent) {
            if (!keys.contains(entry.key())) keys.add(entry.key());
            if (keys.size() == 2) break;
        }
        // A log holding one distinct spell, however many times it was cast, fails without effect.
        if (keys.size() < 2) return false;

        // Both spells are cast under True Wild Magic; it is only ended here if this call started it.
        boolean openedOwnSurge = !TrueWildMagicState.isActive(caster);
        TrueWildMagicState.beginCast(caster);
        try {
            for (String key : keys) {
                // Spells run most recent first, and whether either one takes effect does not
                // change the true result.
                DelayedMagicTrigger.castStoredSpell(level, caster, key);
            }
        } finally {
            // Being in finally means a throw from either stored spell still ends a surge this call
            // opened.
            if (openedOwnSurge) TrueWildMagicState.endCast(caster);
        }
        level.m_8767_(ParticleTypes.f_123771_, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(),
                40, 0.6, 0.8, 0.6, 0.1);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12049_, SoundSource.PLAYERS, 1.5f, 1.2f);
        return true;
    }

    // ---- Reliquary --------------------------------------------------------

    public static boolean raiseReliquary(ServerLevel level, ServerPlayer caster) {
        // At most one shell per caster; raising another while one stands fails.
        if (RELIQUARIES.containsKey(caster.m_20148_())) return false;
        float factor = CursedSteelState.damageFactorFor(caster) * ModDamageSources.damageMultiplier();
        // Starts at full RELIQUARY_HEALTH; the factor captured here scales only the burst.
        RELIQUARIES.put(caster.m_20148_(), new Reliquary(RELIQUARY_HEALTH,
                level.m_46467_() + CursedSteelState.scaleDuration(RELIQUARY_TICKS), factor));
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11711_, SoundSource.PLAYERS, 1.5f, 0.6f);
        return true;
    }

    /**
     * LOW priority runs ahead of LOWEST hurt handlers, so they see the amount after the shell has
     * taken its share.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Damage carrying this tag goes straight through and leaves the shell untouched.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;

        Reliquary shell = RELIQUARIES.get(player.m_20148_());
        if (shell == null) return;

        // The shell absorbs damage until its own health is spent.
        float absorbed = Math.min(shell.health, event.getAmount());
        // An 8 hit on a fresh shell leaves it at 12 and passes nothing; a following 15 hit spends
        // the last 12, passes 3 and bursts it.
        shell.health -= absorbed;
        event.setAmount(event.getAmount() - absorbed);
        if (shell.health <= 0f) {
            // The entry is dropped first, then the burst uses the factor stored on the shell.
            RELIQUARIES.remove(player.m_20148_());
            burstReliquary(player.m_284548_(), player, shell);
        }
    }

    /** The shell breaks: nearby enemies are hurt and bone shrapnel flies outward. */
    private static void burstReliquary(ServerLevel level, ServerPlayer caster, Reliquary shell) {
        // The centre one block above the caster is where both the shrapnel and the particles
        // start.
        Vec3 c = caster.m_20182_().m_82520_(0, 1, 0);
        SpellKillCredit.runCredited(caster, () -> {
            for (LivingEntity e : enemiesNear(level, caster, RELIQUARY_BURST_RADIUS)) {
                // A flat 8 times the captured factor for each enemy within 4 blocks.
                e.m_6469_(ModDamageSources.spellSource(level, caster), RELIQUARY_BURST * shell.factor);
            }
        });
        // Twelve shards at angle i times pi/6, one every 30 degrees, form a full ring; horizontal
        // speed falls between 0.7 and 1.0 and upward speed between 0.15 and 0.45, each drawn
        // separately.
        for (int i = 0; i < 12; i++) {
            BoneShrapnelEntity shard = new BoneShrapnelEntity(level, caster);
            shard.m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
            double angle = i * Math.PI / 6.0;
            double speed = 0.7 + level.f_46441_.m_188500_() * 0.3;
            shard.m_20334_(Math.cos(angle) * speed, 0.15 + level.f_46441_.m_188500_() * 0.3, Math.sin(angle) * speed);
            level.m_7967_(shard);
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50453_.m_49966_()),
                c.f_82479_, c.f_82480_, c.f_82481_, 60, 0.8, 0.8, 0.8, 0.15);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 1.5f, 0.6f);
    }

    // ---- tick + cleanup ----------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the end phase and only server players, so each effect advances once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        UUID id = player.m_20148_();
        ServerLevel level = player.m_284548_();
        // Every deadline is compared against this game time, the same clock the start methods
        // used.
        long now = level.m_46467_();

        Breach breach = BREACHES.get(id);
        if (breach != null) tickBreach(level, player, breach, now);

        Undertow undertow = UNDERTOWS.get(id);
        // Each map is checked separately, so several effects can run for one player in the same
        // tick.
        if (undertow != null) tickUndertow(level, player, undertow, now);

        Reliquary shell = RELIQUARIES.get(id);
        if (shell != null) {
            // An expired shell vanishes quietly; only being broken by damage triggers the burst.
            if (now >= shell.endAt) {
                RELIQUARIES.remove(id);
            } else if (now % 5L == 0L) {
                double angle = now * 0.2;
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50453_.m_49966_()),
                        player.m_20185_() + Math.cos(angle), player.m_20186_() + 1.0, player.m_20189_() + Math.sin(angle),
                        2, 0.05, 0.3, 0.05, 0.0);
            }
        }
    }

    /**
     * Drops running effects only; the cast log is kept, so Breach and Fusion still see casts from
     * before a death.
     */
    private static void clear(UUID id) {
        BREACHES.remove(id);
        UNDERTOWS.remove(id);
        RELIQUARIES.remove(id);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // A cancelled death keeps the player's effects.
        if (!event.isCanceled() && event.getEntity() instanceof ServerPlayer player) clear(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity().m_20148_());
        RECENT.remove(event.getEntity().m_20148_());   // the cast log does not outlive the session
    }
}
