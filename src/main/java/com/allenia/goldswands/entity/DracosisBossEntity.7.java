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
package com.allenia.goldswands.entity;
import com.allenia.goldswands.domain.DracosisDomain;
import com.allenia.goldswands.effects.ModEffectStacking;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class DracosisBossEntity extends PathfinderMob implements IDracosisSoulBound, IGoldsWandsBoss {

    /**
     * Damage type key in the goldswands namespace, used by tickWhip for its 30-point hits; hitArc
     * takes its damage type as a parameter instead.
     */
    public static final ResourceKey<DamageType> WHIP_DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("goldswands", "dracosis_whip"));

    /**
     * The current move; tickMeditation does nothing unless this is NONE, and voidReturn ends any
     * running attack before relocating.
     */
    private enum Attack { NONE, BARRAGE, WHIP, JUMP, SLAM, BLAST, PORTAL, ABSORB, SPIT,
        BEAM_CHARGE, BEAM_FIRE, DET_CHARGE, DETONATE, CHARGE, LIFE_STEAL, ENERGY, MELEE,
        COPY, AMBUSH, RISE }

    /**
     * Any value other than NONE makes tickMeditation return at once.
     */
    private enum LevelField { NONE, VANISHING, HIDDEN, RETURNING }

    /**
     * NONE means no teleport in progress, OUT is departing and IN is arriving;
     * startCrossDimTeleport refuses to start unless this is NONE.
     */
    private TeleportPhase teleportPhase = TeleportPhase.NONE;

    private Attack attack = Attack.NONE;
    /**
     * Ticks since the current attack began; tickWhip turns it into seconds at 20 ticks per second,
     * and aimImpactTick is compared against it.
     */
    private int attackTick;
    /**
     * UUIDs already hit during the current attack, so one sweep damages each target at most once.
     */
    private final Set<UUID> attackHits = new HashSet<>();

    @Nullable private DracosisLearning brain;

    private LevelField levelField = LevelField.NONE;

    // Dodge learning for aimed moves other than the whip.
    @Nullable private String aimMove;
    private Vec3 aimStart;
    private Vec3 aimFwd;
    private Vec3 aimRight;
    /**
     * The attackTick value at which tickAimLearning samples how far the target has moved.
     */
    private int aimImpactTick;

    @Nullable private String healTactic;
    @Nullable private LivingEntity healTacticTarget;
    /**
     * -1 marks "unset"; startMeditating only records HP when this is negative, so the HP from the
     * start of an evade survives the teleport and stopMeditating can judge the whole tactic.
     */
    private float healTacticStartHp = -1.0f;
    /**
     * Set by evadeToHeal; the next tickMeditation that runs while not meditating consumes it and
     * restarts meditation if HP is below max.
     */
    private boolean resumeMeditation;

    /**
     * Kept across dimensions; tickNemesis clears it only when the UUID resolves neither to an
     * entity in this level nor to an online player.
     */
    @Nullable private UUID nemesis;

    /**
     * Held between the OUT and IN phases of a cross-dimension teleport.
     */
    @Nullable private UUID crossDimTarget;

    /**
     * Chunk ticket type ordered by its integer key; holdChunk passes this entity's id as that key.
     */
    private static final TicketType<Integer> ARRIVAL_TICKET =
            TicketType.m_9465_("goldswands_dracosis_arrival",
                    Integer::compareTo, 200);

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

    private int crossDimCooldown;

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
     * The basis for whip dodge learning, set by aimWhip and read at attackTick 26; it uses the
     * same forward and right layout as predictedSpot, so recorded offsets replay in the same
     * frame.
     */
    private Vec3 dodgeStart, dodgeFwd, dodgeRight;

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

    private float whipYaw;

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

    private boolean meditating;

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

    private int meditationDoublings, meditationCleanTicks;

    // While meditating, only the meditation itself may heal when Regeneration is active.
    @Override
    public void m_5634_(float amount) {
        if (meditating && !meditationHealing && m_21023_(MobEffects.f_19605_)) return;
        super.m_5634_(amount);
    }

    /**
     * True only around tickMeditation's own heal call, so the override above lets that heal
     * through.
     */
    private boolean meditationHealing;

    /**
     * Meditation stops when this reaches the heal rate, and starts only when it is below half of
     * it.
     */
    private float incomingDamagePerTick;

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
            pauseMeditation();
            if (!evadeToHeal(from, 32.0)) stopMeditating(true);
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
            // ends it; any other threat pauses it and tries an evade.
            if (hp >= 1.0f || losing) stopMeditating(true);
            else if (threatened && escapeKeepsFailing(target)) stopMeditating(true);
            else if (threatened) {
                pauseMeditation();
                if (!evadeToHeal(target, 32.0)) stopMeditating(true);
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

    private int callTick = -1;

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

    /**
     * -1 means not defeated; followable refuses to follow once this is 0 or more.
     */
    private int defeatTick = -1;

    private enum TeleportPhase { NONE, OUT, IN }

    private int teleportTick;

    private Vec3 teleportTarget;

    private int teleportChaseCooldown;

    private int dormantTicks;

    private final ServerBossEvent bossEvent = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);
    /**
     * -1 means unset; tickMeditation skips its idle meditation checks while this is 0 or more.
     */
    private int beforePeaceful = -1;
}
