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
package com.allenia.goldswands.entity;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.CurrentSpellKey;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class DracosisBossEntity extends PathfinderMob implements IDracosisSoulBound, IGoldsWandsBoss {

    /**
     * Block positions that persist across saves; loading clears the list and refills it, so it
     * never merges with old entries.
     */
    private final List<BlockPos> lineupButtons = new ArrayList<>();
    /**
     * When zero or more, this value is saved in place of the live animation index; at -1 the
     * current animation is written instead.
     */
    private int beforePeaceful = -1;
    /**
     * CloseInGoal divides path length by this to estimate walk time, with a floor of 0.05 there.
     * At the starting 0.15, a 15-node path estimates 100 ticks.
     */
    private double walkSpeedEma = 0.15;
    /**
     * Saved only while not NONE, so an idle entity carries no teleport compound.
     */
    private TeleportPhase teleportPhase = TeleportPhase.NONE;
    private int teleportTick;
    private Vec3 teleportTarget;
    /**
     * A teleport chase only starts while this is zero or less.
     */
    private int teleportChaseCooldown;
    /**
     * Saved; on load, a value of 1200 or more sets bored, which lets BoredHuntGoal and
     * BoredWanderGoal run.
     */
    private int dormantTicks;
    private boolean bored;
    /**
     * Reset to -1 on every load, together with meditating.
     */
    private int callTick = -1;
    private int callCooldown;
    private boolean meditating;
    private final List<UUID> allies = new ArrayList<>();
    /**
     * -1 means unset; it is only written when zero or more, and reads back as -1 when the key is
     * absent.
     */
    private int defeatTick = -1;
    /**
     * Positive while the block window is open; the first absorbed spell zeroes it and sets
     * blockLockout to 200.
     */
    private int magicBlockTicks;
    private int blockLockout;
    /**
     * counterSpell only replaces NONE or PORTAL with ABSORB, so an absorb never cuts into another
     * attack in progress.
     */
    private Attack attack = Attack.NONE;
    /**
     * When positive, a successful pounce in CloseInGoal sets it to zero.
     */
    private int attackGap;
    /**
     * A set, so a repeated UUID collapses to one entry; it is saved as a list of UUIDs.
     */
    private final Set<UUID> fighters = new HashSet<>();
    private boolean arrivalChecked;
    @Nullable private DracosisLearning brain;
    /**
     * Saved as three doubles only when set; load checks only the Y key before passing all three to
     * openPlatform.
     */
    @Nullable private Vec3 platform;
    /**
     * The bar takes its name from m_5446_ when built; on load the name is pushed again when
     * m_8077_ holds.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(m_5446_(),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Written only when set and read only when its key exists, so a missing key leaves the
     * in-memory value unchanged.
     */
    @Nullable private UUID nemesis;
    @Nullable private UUID sparringPartner;
    /**
     * Tick of the last absorb; counterSpell rejects further changes within that same tick.
     */
    private int counteredTick = -1;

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

    private enum TeleportPhase { NONE, OUT, IN }

    private enum Attack { NONE, BARRAGE, WHIP, JUMP, SLAM, BLAST, PORTAL, ABSORB, SPIT,
        BEAM_CHARGE, BEAM_FIRE, DET_CHARGE, DETONATE, CHARGE, LIFE_STEAL, ENERGY, MELEE,
        COPY, AMBUSH, RISE }

    private enum Move { BARRAGE, WHIP, JUMP, SLAM, BLAST, BEAM, DETONATION, PORTAL, CHARGE,
        LIFE_STEAL, ENERGY, MELEE, AMBUSH, RISE, COPY }

    private enum LevelField { NONE, VANISHING, HIDDEN, RETURNING }

    /**
     * Strikes back at whoever last hurt the boss, unless it is sparring, cannot act, or the
     * attacker isFly; whether to keep going rests entirely on keepsTarget.
     */
    private class RetaliateGoal extends HurtByTargetGoal {
        RetaliateGoal() {
            super(DracosisBossEntity.this, new Class[0]);
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && !DracosisBossEntity.this.isSparring()
                    && !DracosisBossEntity.this.isFly(DracosisBossEntity.this.m_21188_()) && super.m_8036_();
        }

        public boolean m_8045_() {
            return DracosisBossEntity.this.keepsTarget();
        }
    }

    private class HuntPlayersGoal extends NearestAttackableTargetGoal<Player> {
        HuntPlayersGoal() {
            super(DracosisBossEntity.this, Player.class, true);
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && !DracosisBossEntity.this.isSparring() && super.m_8036_();
        }

        public boolean m_8045_() {
            return DracosisBossEntity.this.keepsTarget();
        }
    }

    /**
     * Targets a rival boss of the other side, and only while the boss has no target yet.
     */
    private class HuntBossesGoal extends NearestAttackableTargetGoal<LivingEntity> {
        HuntBossesGoal() {
            super(DracosisBossEntity.this, LivingEntity.class, 10, true, false,
                    e -> DracosisAllies.isBoss(e) && !DracosisAllies.sameSide(DracosisBossEntity.this, e));
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && !DracosisBossEntity.this.isSparring()
                    && DracosisBossEntity.this.m_5448_() == null && super.m_8036_();
        }

        protected AABB m_7255_(double range) {
            // The search box is fixed at 48 blocks horizontally and 4 vertically around the mob,
            // whatever range is passed in.
            return f_26135_.m_20191_().m_82377_(48.0, 4.0, 48.0);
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

    private class BoredWanderGoal extends WaterAvoidingRandomStrollGoal {
        BoredWanderGoal() {
            super(DracosisBossEntity.this, 1.0, 0.0F);
            // Speed 1.0 and probability 0.0F with an interval of 20 ticks.
            m_25746_(20);
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && DracosisBossEntity.this.bored
                    && DracosisBossEntity.this.m_5448_() == null && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            // Starting needs bored but continuing does not, so a walk that has begun finishes even
            // if boredom ends.
            return DracosisBossEntity.this.canAct() && DracosisBossEntity.this.m_5448_() == null && super.m_8045_();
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
