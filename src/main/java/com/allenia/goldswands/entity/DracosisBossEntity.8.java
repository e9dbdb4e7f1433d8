/*
 * Runs a boss mob's server-side behaviour. It has a staged teleport, keep-away movement, sparring
 * against another boss of the same class, and a long hurt handler that rejects, blocks, absorbs or
 * records each hit before passing it to the parent class. The per-tick helpers (boredom,
 * locomotion clip, teleport, sparring, far-target chunk holding) all read and write shared fields
 * such as attack, teleportPhase, callTick, meditating and defeatTick. canAct allows a new action
 * only when every one of them is idle. Bodies that have lineup buttons count as dummies: they skip
 * the learning brain, threat records and chunk holding.
 */
package com.allenia.goldswands.entity;
import com.allenia.goldswands.items.SecondSunBlast;
import com.allenia.goldswands.spells.CurrentSpellKey;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

public class DracosisBossEntity extends PathfinderMob implements IDracosisSoulBound, IGoldsWandsBoss {

    /** Chain length of each clip in seconds, by clip index. */
    private static List<Float> animationChainLengths;
    /** The buttons that belong to this body when it is a lineup dummy. */
    private final List<BlockPos> lineupButtons = new ArrayList<>();
    /**
     * -1 means not in the peaceful state; at 0 or more, startTeleport refuses and canAct is false.
     * The end of a teleport-out stores the Dormant clip index here (at least 0).
     */
    private int beforePeaceful = -1;
    /**
     * Tick count at which the current clip started; clip age is measured from it at 20 ticks per
     * second.
     */
    private int animationStartTick;

    /** Ticks until the next kiting teleport may start. */
    private int kiteCooldown;
    /**
     * OUT plays the out clip for 32 ticks and then moves the body; IN plays the arrival clip until
     * its tick 44.
     */
    private enum TeleportPhase { NONE, OUT, IN }
    private TeleportPhase teleportPhase = TeleportPhase.NONE;
    /** The running teleport ends in a vanish instead of an arrival. */
    private boolean departing;

    /**
     * Counts ticks inside the current phase and is reset to 0 at each phase change; teleportTarget
     * is set by startTeleport and cleared when arrival ends.
     */
    private int teleportTick;
    private Vec3 teleportTarget;
    /** Ticks with no living target; a long stretch makes the boss bored. */
    private int dormantTicks;
    /**
     * Set after 1200 ticks (60 seconds) of dormantTicks and cleared as soon as a target is held
     * again.
     */
    private boolean bored;
    /** Damage taken, summed up by the hurt handler. */
    private float damageThisTick;
    /** -1 while no call is running. */
    private int callTick = -1;
    /**
     * Blocks the locomotion clip and canAct; hits taken while it is set go to onMeditationHit.
     */
    private boolean meditating;
    /** -1 while not hiding as a decoy. */
    private int decoyHiddenTicks = -1;
    /**
     * While positive, arrival tick 18 calls riseHit.
     */
    private int riseStrikesLeft;
    /** Damage dealt per attacker (credited to the attacker's owner). */
    private final java.util.Map<UUID, Float> threat = new java.util.HashMap<>();
    /** The owner of the last fly that hurt this body. */
    @Nullable private UUID swatTarget;
    /** Damage taken during the beam charge. */
    private float beamChargeTaken;
    /** Whether a magic hit landed during the beam charge. */
    private boolean beamChargeMagicHit;
    /**
     * -1 until defeat; at 0 or more every hit is rejected and no threat is recorded.
     */
    private int defeatTick = -1;
    /** Damage taken during the detonation charge; enough of it breaks the charge. */
    private float detonationChargeDamage;
    /** Ticks left on the magic block; a harmful spell hitting it is absorbed. */
    private int magicBlockTicks;
    /**
     * Set to 200 whenever the magic block absorbs or counters a spell.
     */
    private int blockLockout;
    /** Ticks left blocking non-magic hits outright. */
    private int rodBlockTicks;
    /** What the last absorbed attack was. */
    private net.minecraft.core.Holder<net.minecraft.world.damagesource.DamageType> absorbedType;
    /**
     * Raw amount of the absorbed hit; absorbedAt is the tick count when it landed.
     */
    private float absorbedAmount;
    private int absorbedAt;
    /** Who last worked magic on this body, and at which game time. */
    private final java.util.Map<UUID, Long> lastMagicFrom = new java.util.HashMap<>();
    /**
     * The running attack, with NONE meaning free; it goes with attackTick and attackTarget.
     */
    private enum Attack { NONE, BARRAGE, WHIP, JUMP, SLAM, BLAST, PORTAL, ABSORB, SPIT, BEAM_CHARGE, BEAM_FIRE, DET_CHARGE, DETONATE, CHARGE, LIFE_STEAL, ENERGY, MELEE, COPY, AMBUSH, RISE }
    private Attack attack = Attack.NONE;
    private int attackTick;
    private LivingEntity attackTarget;
    /** Players who hurt this body. */
    private final java.util.Set<UUID> fighters = new java.util.HashSet<>();
    @Nullable
    private DracosisLearning brain;
    /**
     * The hurt handler fills its hitHealthBefore and hitBy fields only for the span of the parent
     * hurt call.
     */
    private final DracosisNiceTry niceTry = new DracosisNiceTry();
    private enum LevelField { NONE, VANISHING, HIDDEN, RETURNING }
    /**
     * Any value but NONE blocks canAct; a hit of 4 or more from another living attacker interrupts
     * it.
     */
    private LevelField levelField = LevelField.NONE;
    private int levelFieldStun;
    /**
     * Set when a magic hit breaks the detonation charge.
     */
    private boolean detonationBrokenByMagic;
    /**
     * Fallback player for voidReturnVictim when the current target does not qualify.
     */
    @Nullable private UUID nemesis;
    /**
     * When set, the end of the out phase tries finishCrossDimTeleport instead of a local arrival.
     */
    @Nullable private UUID crossDimTarget;
    /** The boss this body spars against. */
    @Nullable private UUID sparringPartner;
    /** How many sparring checks the partner has been missing for. */
    private int sparringMissingTicks;
    /**
     * Tick count of the last counter; further magic hits in that same tick are dropped.
     */
    private int counteredTick = -1;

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

}
