/*
 * Runs a boss mob as a set of small state machines, advanced by the tick helpers here. They cover
 * teleporting, calling allies, a hide-and-return move that strips a strong target's buffs, and a
 * delayed defeat. The fields attack, teleportPhase, callTick and meditating are shared between
 * them, and each routine checks the others before it starts, so only one runs at a time.
 * summonTheFallen ranks possible allies by the learning brain's scores and raises the best. The
 * overridden m_6667_ first passes through niceTry and the defeat sequence, and only then records
 * wins and awards advancements to every player who fought.
 */
package com.allenia.goldswands.entity;
import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.CursedSteelArmorEvents;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class DracosisBossEntity extends PathfinderMob implements IDracosisSoulBound, IGoldsWandsBoss {

    /**
     * NONE means no teleport is running; the level-field states and forceCall wait for the phase
     * to return to NONE before going on.
     */
    private enum TeleportPhase { NONE, OUT, IN }

    /**
     * The attack in progress; anything other than NONE blocks the level-field move, and DET_CHARGE
     * at death makes m_6667_ record the detonation as ended.
     */
    private enum Attack {
        NONE, BARRAGE, WHIP, JUMP, SLAM, BLAST, PORTAL, ABSORB, SPIT, BEAM_CHARGE, BEAM_FIRE, DET_CHARGE, DETONATE, CHARGE, LIFE_STEAL, ENERGY, MELEE, COPY, AMBUSH, RISE
    }

    private enum Move {
        BARRAGE, WHIP, JUMP, SLAM, BLAST, BEAM, DETONATION, PORTAL, CHARGE, LIFE_STEAL, ENERGY, MELEE, AMBUSH, RISE, COPY
    }

    /**
     * Stays at -1 unless set elsewhere; any value of 0 or more makes forceCall refuse.
     */
    private int beforePeaceful = -1;
    private int kiteCooldown;
    private TeleportPhase teleportPhase = TeleportPhase.NONE;
    private boolean departing;
    private int teleportTick;
    private boolean bored;

    /**
     * A call lasts 100 ticks and summons on tick 60, then call starts are blocked for 6000 ticks.
     * MAX_ALLIES only gates starting a call, and one call may raise up to four allies.
     */
    private static final int CALL_ANIM = 100;
    private static final int CALL_SUMMON_AT = 60;
    private static final int CALL_MIN_GAP = 6000;
    private static final int MAX_ALLIES = 3;

    /**
     * -1 means no call is playing; otherwise it counts ticks into the call animation.
     */
    private int callTick = -1;
    private int callCooldown;
    private boolean meditating;

    /**
     * UUIDs of raised allies; liveAllies drops the ones that no longer resolve to a living mob.
     */
    private final List<UUID> allies = new ArrayList<>();
    /**
     * Holds at most the three latest moves; boring reads it.
     */
    private final ArrayDeque<Move> recentMoves = new ArrayDeque<>();

    @Nullable
    private ServerPlayer copyCaster;

    /**
     * -1 until startDefeat runs; once defeatDone is true, m_6667_ falls through to the normal
     * path.
     */
    private int defeatTick = -1;
    private boolean defeatDone;

    /**
     * A positive magicBlockTicks means a block charge is held; blockReady also needs no absorbed
     * damage type and an expired lockout.
     */
    private int magicBlockTicks;
    private int blockLockout;
    private Holder<DamageType> absorbedType;

    private Attack attack = Attack.NONE;
    private int attackGap;

    /**
     * Players credited with the win in m_6667_.
     */
    private final Set<UUID> fighters = new HashSet<>();
    private boolean arrivalChecked;

    @Nullable
    private DracosisLearning brain;

    private final DracosisNiceTry niceTry = new DracosisNiceTry();

    /**
     * Runs in the order NONE → VANISHING → HIDDEN → RETURNING → NONE; endLevelField resets it from
     * any state.
     */
    private enum LevelField { NONE, VANISHING, HIDDEN, RETURNING }

    private LevelField levelField = LevelField.NONE;
    @Nullable private UUID levelFieldTarget;
    private int levelFieldTick;
    /**
     * Each target can provoke the level-field move only once per boss, until forgetLevelledTarget
     * clears it.
     */
    private final java.util.Set<UUID> levelledAgainst = new java.util.HashSet<>();
    private int levelFieldStun;

    /**
     * The pressing decision is cached until this game time, for the target in pressingFor.
     */
    private long pressingUntil;
    private boolean pressingNow;
    @Nullable private UUID pressingFor;
    private boolean resumeMeditation;

    /**
     * Keeps copyCaster on the boss's coordinates and aimed at a living target. It also bumps its
     * tick counter and posts START and END player tick events, so per-player tick handlers also
     * run for this caster each boss tick.
     */
    private void tickCopyCaster() {
        if (copyCaster == null) return;
        copyCaster.m_6034_(m_20185_(), m_20186_(), m_20189_());
        LivingEntity t = m_5448_();
        if (t != null && t.m_6084_()) {
            copyCaster.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, t.m_146892_());
        }
        copyCaster.f_19797_++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, copyCaster));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, copyCaster));
    }

    /**
     * Static, so a target that is removed here becomes eligible again for every loaded boss at
     * once.
     */
    public static void forgetLevelledTarget(java.util.UUID who) {
        for (DracosisBossEntity d : EntityIndex.loaded(DracosisBossEntity.class)) {
            d.levelledAgainst.remove(who);
        }
    }

    /**
     * A stun takes priority over everything: it skips the state machine for that tick and only
     * emits particles every fourth tick.
     */
    private void tickLevelTheField() {
        if (levelFieldStun > 0) {
            levelFieldStun--;
            m_21573_().m_26573_();
            if (m_9236_() instanceof net.minecraft.server.level.ServerLevel sl && f_19797_ % 4 == 0) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, m_20185_(), m_20186_() + 2.2, m_20189_(), 4, 0.4, 0.1, 0.4, 0.05);
            }
            return;
        }
        LivingEntity t = m_5448_();
        switch (levelField) {
            // Starts only with a living target, no attack, teleport or call running, a first use
            // against this target, health at or below half (150 of 300) and a target that
            // DracosisEnergySense judges overwhelming.
            case NONE -> {
                if (t == null || !t.m_6084_() || attack != Attack.NONE || teleportPhase != TeleportPhase.NONE || callTick >= 0) return;
                if (levelledAgainst.contains(t.m_20148_())) return;
                if (m_21223_() > m_21233_() * 0.5f) return;
                if (!DracosisEnergySense.overwhelming(t)) return;
                Vec3 hide = spotAwayFrom(t, 24.0, true);
                if (hide == null) return;
                // resumeMeditation is cleared so meditation does not come back while the boss is
                // hidden.
                if (meditating) stopMeditating(false);
                resumeMeditation = false;
                // If the teleport refuses, nothing is recorded and the checks run again on a later
                // tick.
                if (!startTeleport(hide)) return;
                levelledAgainst.add(t.m_20148_());
                levelFieldTarget = t.m_20148_();
                levelField = LevelField.VANISHING;
            }
            // Waits until the teleport finishes, then hides the boss and holds still.
            case VANISHING -> {
                if (teleportPhase != TeleportPhase.NONE) return;
                levelField = LevelField.HIDDEN;
                levelFieldTick = 0;
                m_6842_(true);
                m_21573_().m_26573_();
            }
            // If the victim is lost, the move ends. On the 40th hidden tick the boss reappears,
            // targets the victim and teleports behind them.
            case HIDDEN -> {
                m_21573_().m_26573_();
                LivingEntity v = levelFieldVictim();
                if (v == null) { endLevelField(); return; }
                if (++levelFieldTick < 40) return;
                m_6842_(false);
                m_6710_(v);
                if (!startTeleport(behind(v))) { endLevelField(); return; }
                levelField = LevelField.RETURNING;
            }
            // Strips the victim only if they are within 8 blocks once the teleport lands; the
            // state always ends here.
            case RETURNING -> {
                if (teleportPhase != TeleportPhase.NONE) return;
                LivingEntity v = levelFieldVictim();
                if (v != null && v.m_20270_(this) < 8.0) levelTheField(v);
                endLevelField();
            }
        }
    }

    /**
     * Returns null off the server, or unless the stored UUID resolves to a living entity in this
     * same level.
     */
    @Nullable
    private LivingEntity levelFieldVictim() {
        if (levelFieldTarget == null || !(m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return null;
        return sl.m_8791_(levelFieldTarget) instanceof LivingEntity v && v.m_6084_() && v.m_9236_() == m_9236_() ? v : null;
    }

    /**
     * Cancels the move, stuns the boss for 20 ticks and ends any attack, so tickLevelTheField sits
     * in its stun branch until the stun runs out.
     */
    private void interruptLevelField() {
        endLevelField();
        levelFieldStun = 20;
        if (attack != Attack.NONE) endAttack();
        m_21573_().m_26573_();
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12644_, SoundSource.HOSTILE, 1.2f, 1.6f);
    }

    private void endLevelField() {
        levelField = LevelField.NONE;
        levelFieldTarget = null;
        m_6842_(false);
    }

    /**
     * Clears at most the first two entries in the order DracosisEnergySense.problems gives them.
     * With three problems, the first two are cleared and the player reads "your A and B are gone";
     * with none, the player reads "nothing to take".
     */
    private void levelTheField(LivingEntity v) {
        java.util.List<DracosisEnergySense.Buff> worst = DracosisEnergySense.problems(v);
        java.util.List<String> taken = new java.util.ArrayList<>();
        for (int i = 0; i < Math.min(2, worst.size()); i++) {
            worst.get(i).clear().run();
            taken.add(worst.get(i).name());
        }
        if (m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            var purple = new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.6f, 0.2f, 1.0f), 2.0f);
            sl.m_8767_(purple, v.m_20185_(), v.m_20227_(0.5), v.m_20189_(), 120, 1.2, 1.2, 1.2, 0.0);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_, v.m_20185_(), v.m_20227_(0.5), v.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, v.m_20185_(), v.m_20227_(0.5), v.m_20189_(), 80, 0.8, 1.0, 0.8, 0.6);
            sl.m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(), SoundEvents.f_12049_, SoundSource.HOSTILE, 2.0f, 0.5f);
            sl.m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 2.0f, 0.6f);
        }
        if (v instanceof Player p) {
            String what = taken.isEmpty() ? "nothing to take" : "your " + String.join(" and ", taken) + " are gone";
            p.m_5661_(Component.m_237113_("Dracosis levels the field: " + what + ".").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), false);
        }
    }

    /**
     * Prunes allies first, so the list stays bounded; off the server it returns an empty list
     * without pruning.
     */
    private List<Mob> liveAllies() {
        List<Mob> out = new ArrayList<>();
        if (!(m_9236_() instanceof ServerLevel sl)) return out;
        allies.removeIf(id -> !(sl.m_8791_(id) instanceof Mob ally) || !ally.m_6084_());
        for (UUID id : allies) {
            if (sl.m_8791_(id) instanceof Mob a) out.add(a);
        }
        return out;
    }

    /**
     * Refreshes ally orders every 10 ticks, passing the current target, which may be null.
     */
    private void tickAllies() {
        if (f_19797_ % 10 != 0) return;
        LivingEntity target = m_5448_();
        for (Mob ally : liveAllies()) {
            DracosisAllies.assist(ally, target);
        }
    }

    /**
     * True when the enemy is a mob whose own target is on the boss's side, meaning an ally already
     * has its attention.
     */
    private boolean isBusyWithAlly(LivingEntity enemy) {
        return enemy instanceof Mob m && m.m_5448_() != null && DracosisAllies.sameSide(this, m.m_5448_());
    }

    /**
     * While a call plays, it freezes navigation and steps the counter, summoning once at tick 60
     * and ending at 100. New calls are checked every 20 ticks. At 35% health a call starts
     * whenever there are fewer than three allies. At 70% health the target must also be within 8
     * blocks and not already busy with an ally.
     */
    private void tickCall() {
        if (callTick >= 0) {
            m_21573_().m_26573_();
            callTick++;
            if (callTick == CALL_SUMMON_AT) summonTheFallen();
            if (callTick >= CALL_ANIM) callTick = -1;
            return;
        }
        if (!canAct() || callCooldown > 0) return;
        if (f_19797_ % 20 != 0) return;
        LivingEntity target = m_5448_();
        if (target == null) return;
        float hp = m_21223_() / m_21233_();
        boolean low = hp < 0.40f;
        boolean needsDistraction = hp < 0.75f && m_20270_(target) <= 8.0 && !isBusyWithAlly(target);
        if ((low || needsDistraction) && liveAllies().size() < MAX_ALLIES) startCall();
    }

    /**
     * Without a "Call of the Fallen" clip nothing happens, and the cooldown is not set.
     */
    private void startCall() {
        int clip = clipIndex("Call of the Fallen");
        if (clip < 0) return;
        stopMeditating(false);
        callTick = 0;
        callCooldown = CALL_MIN_GAP;
        m_21573_().m_26573_();
        setAnimation(clip);
    }

    /**
     * Returns whether a call actually began; on the client it always returns false.
     */
    public boolean forceCall() {
        if (m_9236_().m_5776_() || beforePeaceful >= 0 || isCalling() || teleportPhase != TeleportPhase.NONE) return false;
        startCall();
        return isCalling();
    }
    public boolean isCalling() { return callTick >= 0; }

    /**
     * Candidates are three fixed ally types, every boss type in killedBossTypes, and a mirror
     * clone for each stored player-kill snapshot. Each is scored by brain().allyScore against the
     * current target. The top four by score are raised, and only those that spawned are reported
     * to onAllyRaised.
     */
    public void summonTheFallen() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // One possible ally to raise, ranked by how well it has fared against the current target
        record Candidate(String kind, EntityType<?> type, @Nullable CompoundTag snapshot, double score) {}
        LivingEntity against = m_5448_();
        List<Candidate> all = new ArrayList<>();
        for (EntityType<?> t : List.of(ModEntities.DRACOSIAN_STRIKER.get(), ModEntities.DRACOSIAN_BOAR.get(), ModEntities.STONEBIRD.get())) {
            String kind = "mob:" + ForgeRegistries.ENTITY_TYPES.getKey(t);
            all.add(new Candidate(kind, t, null, brain().allyScore(kind, against)));
        }
        for (EntityType<?> boss : DracosisMemoryStore.get().killedBossTypes()) {
            String kind = "mob:" + ForgeRegistries.ENTITY_TYPES.getKey(boss);
            all.add(new Candidate(kind, boss, null, brain().allyScore(kind, against)));
        }
        for (net.minecraft.nbt.CompoundTag snap : DracosisMemoryStore.get().playerKillSnapshots()) {
            // Clone kinds are keyed by the Owner UUID when present, otherwise by Name.
            String kind = "clone:" + (snap.m_128403_("Owner") ? snap.m_128342_("Owner") : snap.m_128461_("Name"));
            all.add(new Candidate(kind, ModEntities.MIRROR_CLONE.get(), snap, brain().allyScore(kind, against)));
        }
        // Descending by score; List.sort is stable, so ties keep insertion order with the fixed
        // types first.
        all.sort((a, b) -> Double.compare(b.score(), a.score()));
        for (int i = 0; i < Math.min(4, all.size()); i++) {
            Candidate c = all.get(i);
            Mob raised = summonAlly(level, c.type(), c.snapshot());
            if (raised != null) DracosisLearning.onAllyRaised(raised, c.kind(), against);
        }
    }

    /**
     * An entity that is not a Mob is discarded. A clone with a snapshot copies it; any other mob
     * gets spawn setup and is bound to this boss.
     */
    @Nullable
    private Mob summonAlly(ServerLevel level, EntityType<?> type, net.minecraft.nbt.CompoundTag cloneSnapshot) {
        Entity e = type.m_20615_(level);
        if (!(e instanceof Mob mob)) { if (e != null) e.m_146870_(); return null; }
        Vec3 spot = summonSpot(level, mob);
        mob.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, m_217043_().m_188501_() * 360.0f, 0.0f);
        if (cloneSnapshot != null && mob instanceof MirrorCloneEntity clone) {
            clone.copyFromSnapshot(cloneSnapshot, this);
        } else {
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            DracosisAllies.bind(mob, this);
        }
        if (mob instanceof DracosianBoarEntity boar) boar.setMindControlled(true);
        mob.m_21530_();
        // An ally is tracked and given orders only after the level accepted it.
        if (!level.m_7967_(mob)) return null;
        allies.add(mob.m_20148_());
        level.m_8767_(ParticleTypes.f_123745_, spot.f_82479_, spot.f_82480_ + 0.5, spot.f_82481_, 25, mob.m_20205_() / 2.0f, mob.m_20206_() / 2.0f, mob.m_20205_() / 2.0f, 0.03);
        DracosisAllies.assist(mob, m_5448_());
        return mob;
    }

    /**
     * Tries 16 random angles at radius 3 to 7 plus the mob's width (3.6 to 7.6 for a width of
     * 0.6). Each angle is scanned from 3 blocks above down to 4 below for a solid top face with
     * room for the mob. If nothing fits, the fallback is half a block above the boss.
     */
    private Vec3 summonSpot(ServerLevel level, Mob mob) {
        for (int attempt = 0; attempt < 16; attempt++) {
            double ang = m_217043_().m_188500_() * Math.PI * 2;
            double r = 3.0 + m_217043_().m_188500_() * 4.0 + mob.m_20205_();
            double x = m_20185_() + Math.cos(ang) * r;
            double z = m_20189_() + Math.sin(ang) * r;
            for (int dy = 3; dy >= -4; dy--) {
                BlockPos feet = BlockPos.m_274561_(x, m_20186_() + dy, z);
                if (!level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) continue;
                if (!level.m_45756_(mob, mob.m_6972_(mob.m_20089_()).m_20384_(x, feet.m_123342_(), z))) continue;
                return new Vec3(x, feet.m_123342_(), z);
            }
        }
        return m_20182_().m_82520_(0.0, 0.5, 0.0);
    }

    /**
     * Creates the PlayerPersisted subtag on first use, so callers can read and write it without
     * null checks.
     */
    private static net.minecraft.nbt.CompoundTag persisted(Player p) {
        net.minecraft.nbt.CompoundTag root = p.getPersistentData();
        if (!root.m_128441_("PlayerPersisted")) root.m_128365_("PlayerPersisted", new net.minecraft.nbt.CompoundTag());
        return root.m_128469_("PlayerPersisted");
    }

    /**
     * arrivalChecked is set first, so the check is marked done even when it exits early. It scans
     * players within 256 blocks (squared distance 65536) who carry the beaten flag.
     */
    private void checkReturnAgainstCursedSteel() {
        arrivalChecked = true;
        if (isLineupDummy() || !(m_9236_() instanceof ServerLevel level)) return;
        double r = 256.0;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20280_(this) > r * r || p.m_5833_()) continue;
            if (!persisted(p).m_128471_("goldswands_dracosis_beaten")) continue;
            if (CursedSteelArmorEvents.hasFullSet(p)) ModAdvancements.award(p, "death_wish_ii_he_returns", "returned");
        }
    }

    /**
     * The niceTry handler sees health lost since hitHealthBefore, clamped at zero: 40 before and
     * -5 now counts as 40. On the server, the first call starts the defeat and returns without the
     * normal path, as do later calls until defeatDone. Lineup dummies and sparring skip straight
     * through.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (!m_9236_().m_5776_() && niceTry.hitHealthBefore > 0.0f) {
            float lost = niceTry.hitHealthBefore - Math.max(0.0f, m_21223_());
            Entity by = niceTry.hitBy;
            // Reset so the same hit is never counted twice.
            niceTry.hitHealthBefore = -1.0f;
            if (niceTry.onDamage(this, by, lost)) return;
        }
        if (!m_9236_().m_5776_() && !defeatDone && !isLineupDummy() && !isSparring()) {
            if (defeatTick < 0) startDefeat(source);
            return;
        }
        super.m_6667_(source);
        if (m_9236_().m_5776_() || isLineupDummy()) return;
        if (attack == Attack.DET_CHARGE) recordDetonationEnd(true);
        brain().commitAll(true);
        // The killing player is credited even if they were not in fighters yet.
        if (source.m_7639_() instanceof ServerPlayer killer) fighters.add(killer.m_20148_());
        if (!(m_9236_() instanceof ServerLevel level)) return;
        for (UUID id : fighters) {
            // Only living players in this level within 128 blocks are credited.
            if (!(level.m_46003_(id) instanceof ServerPlayer p) || !p.m_6084_() || p.m_20280_(this) > 128 * 128) continue;
            net.minecraft.nbt.CompoundTag data = persisted(p);
            // Wins 1, 2 and 3 unlock successive advancements. A full cursed-steel set also sets
            // the beaten flag that checkReturnAgainstCursedSteel reads, and counts separate wins
            // for a second-win award.
            int wins = data.m_128451_("goldswands_dracosis_wins") + 1;
            data.m_128405_("goldswands_dracosis_wins", wins);
            ModAdvancements.award(p, "overpower", "won");
            if (wins >= 2) ModAdvancements.award(p, "adapt", "won");
            if (wins >= 3) ModAdvancements.award(p, "overcome", "won");
            if (CursedSteelArmorEvents.hasFullSet(p)) {
                data.m_128379_("goldswands_dracosis_beaten", true);
                ModAdvancements.award(p, "lucky_try", "beaten");
                int cursedWins = data.m_128451_("goldswands_dracosis_cursed_steel_wins") + 1;
                data.m_128405_("goldswands_dracosis_cursed_steel_wins", cursedWins);
                if (cursedWins >= 2) ModAdvancements.award(p, "absolute_adaptation", "adapted");
            }
        }
    }

    public boolean isAttacking() { return attack != Attack.NONE; }
    public boolean isChargingMana() { return attack == Attack.BEAM_CHARGE || attack == Attack.DET_CHARGE; }

    /**
     * The decision is rerolled when 60 ticks pass or the target changes. It needs health above 30%
     * and a roll below urgency × 0.6, so an urgency of 0.5 presses 30% of the time.
     */
    private boolean pressing(LivingEntity t) {
        if (isLineupDummy()) return false;
        long now = m_9236_().m_46467_();
        if (now >= pressingUntil || !t.m_20148_().equals(pressingFor)) {
            pressingFor = t.m_20148_();
            pressingUntil = now + 60;
            pressingNow = m_21223_() > m_21233_() * 0.30f
                    && m_217043_().m_188501_() < brain().urgency(t) * 0.6f;
        }
        return pressingNow;
    }

    String simAttackName() { return attack.name(); }

    /**
     * Builds a one-line summary of the fight state, with the target's distance and the boss's
     * position and health.
     */
    String simState() {
        LivingEntity t = m_5448_();
        return "atk=" + attack + " tp=" + teleportPhase + "/" + teleportTick + " med=" + meditating
                + " call=" + callTick + " departing=" + departing + " bored=" + bored
                + " canAct=" + canAct() + " gap=" + attackGap + " kiteCd=" + kiteCooldown
                + " absorbed=" + (absorbedType != null) + " magicBlk=" + magicBlockTicks
                + " target=" + (t == null ? "null" : t.m_7755_().getString() + "@"
                        + String.format("%.1f", m_20270_(t)) + (t.f_19802_ > 10 ? "(iframes)" : ""))
                + " lastHurtBy=" + (m_21188_() == null ? "null" : m_21188_().m_7755_().getString())
                + String.format(" pos=%.1f,%.1f,%.1f hp=%.0f", m_20185_(), m_20186_(), m_20189_(), m_21223_());
    }

    public boolean hasBlockCharge() { return magicBlockTicks > 0; }
    private boolean blockReady() { return absorbedType == null && blockLockout <= 0; }

    /**
     * True when the move fills two or more of the last three slots.
     */
    private boolean boring(Move m) {
        int n = 0;
        for (Move r : recentMoves) if (r == m) n++;
        return n >= 2;
    }

    /**
     * Drops the oldest entries so at most three remain.
     */
    private void remember(Move m) {
        recentMoves.addLast(m);
        while (recentMoves.size() > 3) recentMoves.removeFirst();
    }
}
