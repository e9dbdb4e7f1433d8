/*
 * Runs a boss mob's combat brain: tryStartAttack chooses moves through fixed priority checks and
 * then a weighted random pool, scaled by the learning object from brain(). The teleport helpers
 * startAmbush, startRise and tickDodge hand off to startTeleport, and onTeleportArrived closes
 * each trip by chaining rise strikes or arming an ambush follow-up. The tick helpers (dodging,
 * fall catching, blinking from falling blocks) share one rule: none starts a teleport while
 * another is in progress or while callTick is set. All of them read and write the same attack,
 * cooldown and teleport fields, so a move started in one path blocks the others.
 */
package com.allenia.goldswands.entity;
import com.allenia.goldswands.spells.MagmaKingEvents;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class DracosisBossEntity extends PathfinderMob implements IDracosisSoulBound, IGoldsWandsBoss {
    // ---- Teleport state ----
    private enum TeleportPhase { NONE, OUT, IN }
    private TeleportPhase teleportPhase = TeleportPhase.NONE;
    /**
     * Any positive value stops tickDodge from starting a dodge teleport, and a successful dodge
     * sets it back to zero.
     */
    private int teleportChaseCooldown = 0;

    /**
     * -1 means idle; any value of 0 or more stops dodging, hazard escapes and falling-block
     * blinks.
     */
    private int callTick = -1;

    private boolean meditating = false;

    public static final ResourceKey<DamageType> SLAM_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("goldswands", "dracosis_slam"));

    // ---- Attack system ----
    private enum Attack { NONE, BARRAGE, WHIP, JUMP, SLAM, BLAST, PORTAL, ABSORB, SPIT, BEAM_CHARGE, BEAM_FIRE, DET_CHARGE, DETONATE, CHARGE, LIFE_STEAL, ENERGY, MELEE, COPY, AMBUSH, RISE }

    /** Every pickable attack, for the per-move learning keys. */
    private enum Move { BARRAGE, WHIP, JUMP, SLAM, BLAST, BEAM, DETONATION, PORTAL, CHARGE, LIFE_STEAL, ENERGY, MELEE, AMBUSH, RISE, COPY }

    private Attack attack = Attack.NONE;
    private int barrageCooldown, whipCooldown, jumpCooldown, slamCooldown, chargeCooldown, lifeStealCooldown, energyCooldown, meleeCooldown;
    /** Ticks before another attack may be picked. */
    private int attackGap;
    /** The one live energy projectile. */
    private DracosisEnergyProjectile liveEnergy;
    /**
     * A blast can join the pool only while this holds at least 2.
     */
    private int blastMana = 25;

    // ---- Ambush and rise teleports ----
    @Nullable private UUID ambushTarget;
    /** Set on arriving from an ambush: the next pick favours close-range strikes. */
    private boolean ambushFollowUp;
    private int riseStrikesLeft;
    private int riseCooldown;
    @Nullable private UUID riseTarget;

    // ---- Copied spells ----
    private int copyCooldown;
    @Nullable private String copyKey;

    /** The beam is fired on the next pick, once its guard move has been used. */
    private boolean beamNext;
    private int defeatTick = -1;

    // ---- Magic block/absorb ----
    private int magicBlockTicks, rodBlockTicks;
    @Nullable private Holder<DamageType> absorbedType;
    private int absorbedAt;

    @Nullable private DracosisLearning brain;

    private enum LevelField { NONE, VANISHING, HIDDEN, RETURNING }
    private LevelField levelField = LevelField.NONE;
    private int levelFieldStun;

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
            riseCooldown = 400;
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

    // ---- Catching a fall ----
    @Nullable private Vec3 platform;
    /** Where the rise target stood and the flat direction to it when the strike was aimed. */
    @Nullable private Vec3 riseAimStart, riseAimFwd;
    /** He caught himself from a fall on a platform. */
    private boolean caughtFall;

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
}
