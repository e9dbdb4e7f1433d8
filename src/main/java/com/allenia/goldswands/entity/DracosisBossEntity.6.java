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
package com.allenia.goldswands.entity;
import com.allenia.goldswands.items.SecondSunEvents;
import com.allenia.goldswands.spells.MagmaKingEvents;
import com.allenia.goldswands.spells.ManaBurst;
import com.allenia.goldswands.spells.SpellKillCredit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class DracosisBossEntity extends PathfinderMob implements IDracosisSoulBound, IGoldsWandsBoss {
    /**
     * NONE means no teleport is in progress; tickSecondSun and tryFlankShield only start a
     * teleport from NONE.
     */
    private TeleportPhase teleportPhase = TeleportPhase.NONE;

    /**
     * -1 marks the idle state; tickSecondSun starts a portal or a teleport only while this is
     * below zero.
     */
    private int callTick = -1;
    private boolean meditating;

    /**
     * Minimum dot product between the boss's facing and the direction to a target, so Life Steal
     * covers a cone 60 degrees to either side.
     */
    private static final double LIFE_STEAL_COS = Math.cos(Math.toRadians(60.0));

    private int     chargeCooldown;
    private int     lifeStealCooldown;
    private int     energyCooldown;
    private int     meleeCooldown;
    /**
     * Fixed ground point the Charge runs toward, copied from the target's position when the attack
     * starts; endAttack clears it for CHARGE.
     */
    private Vec3    chargeDest    = null;
    private Vec3    chargeLast    = null;
    private double  chargeTravelled;
    /**
     * Consecutive ticks in which the Charge moved less than 0.02 horizontally; 15 in a row ends
     * the attack.
     */
    private int     chargeStuck;

    /**
     * Synced flag that startAttack sets true only when the move is COPY and false for every other
     * move.
     */
    private static final EntityDataAccessor<Boolean> COPYING =
            SynchedEntityData.m_135353_(DracosisBossEntity.class, EntityDataSerializers.f_135035_);
    private int copyCooldown;
    @Nullable
    private String copyKey;
    private boolean beamAfterGuard;
    private boolean beamNext;
    private float beamChargeTaken;
    private boolean beamChargeMagicHit;
    private int slamCooldown;
    /**
     * Custom damage type key that isMagic counts as magic damage.
     */
    public static final ResourceKey<DamageType> MANA_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("goldswands", "dracosis_mana"));
    private float detonationChargeDamage;
    private double chargedMana;
    private int hurtWhileCharging;
    private int noSightTicks;
    private boolean detonationClipWanted;
    /**
     * Game time before which wantsToDetonate always refuses; endAttack sets it to the current time
     * plus 1200 after either Detonation phase.
     */
    private long nextDetonationAllowed;
    private int magicBlockTicks;
    private int rodBlockTicks;
    /**
     * Game time of the last magic hit from each attacker; expectsMagicFrom treats anything within
     * the last 200 ticks as expecting more magic.
     */
    private final Map<UUID, Long> lastMagicFrom = new HashMap<>();
    private Attack attack = Attack.NONE;
    private int attackTick;
    private LivingEntity attackTarget;
    private int     barrageCooldown;
    private int     whipCooldown;
    private int     jumpCooldown;
    /**
     * Ticks to wait before the next attack, set by endAttack from the brain's urgency for the last
     * target.
     */
    private int attackGap;
    /**
     * Emptied by startAttack each time a move begins, so entries never carry over from the
     * previous move.
     */
    private final Set<UUID> attackHits = new HashSet<>();
    @Nullable
    private DracosisLearning brain;
    @Nullable
    private UUID detonationTargetId;
    private boolean detonationBrokenByMagic;
    @Nullable
    private String aimMove;

    private enum TeleportPhase {
        NONE,
        OUT,
        IN
    }

    /**
     * Attack phases; BEAM_CHARGE/BEAM_FIRE and DET_CHARGE/DETONATE are two phases of one Move, as
     * mapped by moveOf.
     */
    private enum Attack {
        NONE,
        BARRAGE,
        WHIP,
        JUMP,
        SLAM,
        BLAST,
        PORTAL,
        ABSORB,
        SPIT,
        BEAM_CHARGE,
        BEAM_FIRE,
        DET_CHARGE,
        DETONATE,
        CHARGE,
        LIFE_STEAL,
        ENERGY,
        MELEE,
        COPY,
        AMBUSH,
        RISE
    }

    private enum Move {
        BARRAGE,
        WHIP,
        JUMP,
        SLAM,
        BLAST,
        BEAM,
        DETONATION,
        PORTAL,
        CHARGE,
        LIFE_STEAL,
        ENERGY,
        MELEE,
        AMBUSH,
        RISE,
        COPY
    }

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
            magicBlockTicks = 400;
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
            case WHIP       -> whipCooldown    = 200;
            case BARRAGE    -> barrageCooldown = 120;
            case CHARGE     -> { chargeCooldown = 160; chargeDest = null; }
            case LIFE_STEAL -> lifeStealCooldown = 240;
            case ENERGY     -> energyCooldown = 120;
            case MELEE      -> meleeCooldown = 300;
            case COPY       -> { copyCooldown = 160; copyKey = null; }
            case JUMP       -> jumpCooldown    = 300;
            case SLAM       -> slamCooldown    = 240;
            case DET_CHARGE, DETONATE -> nextDetonationAllowed = m_9236_().m_46467_() + 1200;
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

}
