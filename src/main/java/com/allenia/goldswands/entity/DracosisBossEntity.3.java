/*
 * Runs a boss mob's defensive tricks, threat bookkeeping and spell copying on the server. Incoming
 * damage can trigger a decoy that hides the boss for a second and then puts it behind the
 * attacker. Webs, heavy slowness or drains make it teleport away. A threat table, decayed once a
 * second, decides whether a secondary attacker is a nuisance worth a quick swat. Enemy spells seen
 * within 48 blocks are counted in DracosisMemoryStore. They are later picked by weight and cast
 * through a fake player whose beneficial effects and new summons are handed to the boss.
 */
package com.allenia.goldswands.entity;
import com.mojang.authlib.GameProfile;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.DracosianSpells;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Dracosis boss.
 */
public class DracosisBossEntity extends PathfinderMob implements IDracosisSoulBound, IGoldsWandsBoss {

    /**
     * Teleport progress. Anything other than NONE blocks decoys, snare escapes, drain breaks and
     * swats.
     */
    private enum TeleportPhase { NONE, OUT, IN }

    private TeleportPhase teleportPhase = TeleportPhase.NONE;

    /**
     * Tick of a pending call, or -1 when none. Any value of 0 or more blocks decoys, swats and
     * escapes.
     */
    private int callTick = -1;
    /**
     * While true, a decoy ends meditation and a snare or drain escape only pauses it.
     */
    private boolean meditating;
    /** UUIDs of allies bound to it this fight. Bound via
     *  {@link DracosisAllies#bind}. */
    private final List<UUID> allies = new ArrayList<>();

    // ── Dracosian energy ──
    private int energyCooldown;
    /**
     * The last energy projectile fired. A swat picks ENERGY only when this is null or no longer
     * alive.
     */
    private DracosisEnergyProjectile liveEnergy;

    // ── counters ──
    /** Decoy cooldown. */
    private int decoyCooldown;
    /** Hide countdown after a decoy; -1 while not hiding. */
    private int decoyHiddenTicks = -1;
    /**
     * UUID of the attacker the decoy will reappear behind. It is looked up again when the boss
     * reappears, because that entity may have died or left.
     */
    @Nullable
    private UUID decoyVictim;
    /** Set when it reappears behind its attacker after a decoy. */
    private boolean ambushFollowUp;
    /** Ground dodge-trap: an enemy stepping in is moved in front of it
     *  and slowed. */
    @Nullable
    private Vec3 trapPos;
    /**
     * Remaining life of the dodge-trap. tickTrap clears the trap when this reaches zero.
     */
    private int trapTicks;
    /**
     * Set to 300 when a trap is laid. While it is above zero, no new trap is opened.
     */
    private int trapCooldown;
    /** The copied spell it is about to cast. */
    @Nullable
    private String copyKey;
    /** Its own spell state for copied spells, per spell key. */
    private final Map<String, CompoundTag> copyShadows = new HashMap<>();
    /**
     * Created lazily and rebuilt when the boss changes level. Its profile carries the boss's own
     * UUID.
     */
    @Nullable
    private ServerPlayer copyCaster;
    /** Opponents already told about its imitations — once each. */
    private final Set<UUID> imitationSaidTo = new HashSet<>();

    // ── target selection ──
    /** Threat per attacker UUID; decays by 10% a second and is dropped
     *  under 0.5. */
    private final Map<UUID, Float> threat = new HashMap<>();
    /** Pending swat target. */
    @Nullable
    private UUID swatTarget;
    /**
     * Set to 80 after each swat, which spaces out quick attacks on nuisance attackers.
     */
    private int swatCooldown;
    /**
     * Tick the defeat began, or -1 while still fighting. Once set, it stops decoys, swats and
     * spell recording.
     */
    private int defeatTick = -1;
    /**
     * When true, dying skips the scatter cloud.
     */
    private boolean defeatDone;
    private int slamCooldown;

    /**
     * Starts at 25. A swat only chooses BLAST while at least 2 remain.
     */
    private int blastMana = 25;
    /** Block-window countdown. */
    private int magicBlockTicks;
    /**
     * The attack in progress. NONE means it is free to start one, swat or open a portal block.
     */
    private Attack attack = Attack.NONE;

    /** Idle pause between attacks. */
    private int attackGap;

    /**
     * Any state other than NONE blocks decoys and swats.
     */
    private LevelField levelField = LevelField.NONE;
    /**
     * A swat is allowed only when this stun is zero or less.
     */
    private int levelFieldStun;

    /**
     * Attack kinds. DET_CHARGE and BEAM_FIRE cannot be interrupted by a decoy, and DET_CHARGE also
     * blocks snare and drain escapes.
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
        RISE,
    }

    /**
     * Stages of the vanish-and-return sequence. Only NONE lets the boss decoy or swat.
     */
    private enum LevelField { NONE, VANISHING, HIDDEN, RETURNING }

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
}
