/*
 * Boss monster whose fight runs in one server-side dispatcher rather than in AI goals; goals are
 * used only to pick a target. On each AI step it updates the boss bar and theme music, re-grants a
 * base effect and checks health thresholds that summon ally waves and switch desperation on or
 * off. It then continues whatever action is in progress (charge, life-steal walk, melee chase,
 * busy countdown) or chooses a new one in decideNextAction. Those actions share plain fields such
 * as midCharge, walkTicksRemaining, meleeChasing, busyTicks and the cooldowns, which are checked
 * in a fixed order so only one action runs at a time. Animation state and whether a target exists
 * are synced to clients as entity data. Wave flags, desperation and summoned ally UUIDs are saved
 * to NBT; loading registers the boss with DracosisBossState again, and death or removal clear it
 * and stop the music.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.ElementalBattleaxeEvents;
import com.allenia.goldswands.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Dracosis boss. A single dispatcher AI.
 */
public class DracosisEntity extends Monster implements IGoldsWandsBoss, IDracosisSoulBound {

    /* =========================================================
     *  STATS / TUNING 
     * ========================================================= */

    private static final double MAX_HEALTH = 999.0;
    private static final double ARMOR = 20.0;
    private static final double ARMOR_TOUGHNESS = 12.0;
    /**
     * Besides the attribute value set in createAttributes, this is the radius summonWave searches
     * for a nearest player when Dracosis has no live target.
     */
    public static final double TARGETING_RANGE = 512.0;

    // Charge

    private static final double CHARGE_SPEED_BPS = 5.0;
    /**
     * Charge damage is this times the distance covered so far. At 5 blocks per second a charge
     * moves 0.25 blocks per tick, so a hit after 24 ticks (6 blocks) deals 12 damage.
     */
    private static final double CHARGE_DAMAGE_PER_BLOCK = 2.0;
    private static final int CHARGE_FREEZE_TICKS = 20;
    private static final int CHARGE_COOLDOWN_TICKS = 100;
    /**
     * A charge ends early once it has moved less than CHARGE_STUCK_MIN_MOVE blocks on this many
     * consecutive ticks; any tick with more movement resets the count.
     */
    private static final int CHARGE_STUCK_TICKS_THRESHOLD = 15;
    private static final double CHARGE_STUCK_MIN_MOVE = 0.02;
    // Energy

    private static final int ENERGY_COOLDOWN_TICKS = 100;

    // Life Steal

    private static final double LIFE_STEAL_RANGE = 8.0;

    /**
     * Split evenly across everyone in the cone: one victim takes 30, three take 10 each. Dracosis
     * heals only by the health actually removed, so a reduced or refused hit heals him less.
     */
    private static final float LIFE_STEAL_TOTAL_DAMAGE = 30.0f;
    /**
     * Tested through the cosine: cos 60° is 0.5, so a victim counts when the unit vector toward
     * its mid-height has a dot product of at least 0.5 with Dracosis's look vector. That makes a
     * cone 120° wide.
     */
    private static final double LIFE_STEAL_HALF_ANGLE_DEG = 60.0;

    /**
     * Busy ticks set by a life steal. Only the busy branch of the AI step counts them down, and
     * the hit itself resolves 30 ticks into the 160.
     */
    private static final int LIFE_STEAL_ANIM_TICKS = 160;

    private static final int LIFE_STEAL_HIT_DELAY_TICKS = 30;

    // Walking

    private static final double WALK_TRIGGER_RANGE = 12.0;
    /**
     * Upper limit on a life-steal walk; tickWalk gives up when this runs out before Dracosis gets
     * within LIFE_STEAL_RANGE.
     */
    private static final int WALK_MAX_TICKS = 60;


    /**
     * Short pause after a charge ends or an energy is fired, during which no new action is chosen.
     */
    private static final int FALLBACK_BUSY_TICKS = 20;
    // Upper bound on the life-steal chance outside desperation.
    private static final float LIFE_STEAL_PRIORITY_CAP = 0.85f;

    // HP-triggered waves

    private static final float HP_50_TRIGGER = 0.5f;
    /**
     * Hysteresis: the 50% wave fires once at or below half health and can fire again only after
     * health climbs above 75%. With 999 max health, dropping to 499 fires it, healing to 700 keeps
     * it spent, and healing past 749.25 rearms it.
     */
    private static final float HP_50_REARM = 0.75f;
    /**
     * The 10% trigger also turns desperation on, and rearming above 20% turns it off again.
     */
    private static final float HP_10_TRIGGER = 0.1f;
    private static final float HP_10_REARM = 0.2f;

    // Music (ticks)

    private static final int MUSIC_PART1_TICKS = 551;
    /**
     * Countdown lengths for the two theme parts; part 2 is replayed every time its countdown runs
     * out.
     */
    private static final int MUSIC_PART2_TICKS = 3991;

    // XP

    private static final int EXPERIENCE_REWARD = 5345;

    /**
     * Sent to clients as its ordinal and read back through values(), so reordering or inserting
     * constants changes what each stored ordinal means.
     */
    public static enum AnimState {
        IDLE,
        CHARGE,
        ATTACK
    };

    /* =========================================================
     *  SYNCHED DATA
     * ========================================================= */

    private static final Component BOSS_NAME = Component.m_237115_("entity.goldswands.dracosis_trapped_soul_fragment");
    /**
     * The progress of this boss bar is set from the health ratio on every AI step, before the
     * server-only checks.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            BOSS_NAME,
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Holds an AnimState ordinal; only setAnimState writes it.
     */
    private static final EntityDataAccessor<Integer> DATA_ANIM_STATE = SynchedEntityData.m_135353_(DracosisEntity.class,
            EntityDataSerializers.f_135028_);
    /**
     * True only while the dispatcher has a live, non-friendly target; cleared when Dracosis goes
     * idle or on Peaceful.
     */
    private static final EntityDataAccessor<Boolean> DATA_HAS_TARGET = SynchedEntityData.m_135353_(DracosisEntity.class,
            EntityDataSerializers.f_135035_);

    /**
     * Client-side tick age at which DATA_ANIM_STATE last changed; it stays 0 on the server.
     */
    private float clientAnimStateStartAge = 0;

    /* =========================================================
     *  RUNTIME STATE
     * ========================================================= */

    private final Set<UUID> summonedAllies = new HashSet<>();

    // Fight runtime (server only)
    private boolean midCharge = false;
    /**
     * Fixed when the charge starts, so a target that moves afterwards is not followed.
     */
    private Vec3 chargeDestination = Vec3.f_82478_;
    /**
     * Blocks covered so far. It grows in fixed 0.25 steps even when collision shortens the real
     * move, and it scales the charge damage.
     */
    private double chargeTraveledThisCharge = 0;
    private int chargeStuckTicks = 0;

    /**
     * Above zero while a life-steal walk runs; the dispatcher checks it right after midCharge.
     */
    private int walkTicksRemaining = 0;

    /**
     * While positive and no charge, walk or chase is active, the AI step only counts down and
     * handles the pending life-steal logic instead of choosing a new action.
     */
    private int busyTicks = 0;
    /**
     * Counted down in the general tick whatever the AI is doing; zero means a charge may start.
     */
    private int chargeCooldownTicks = 0;
    private int energyCooldownTicks = 0;

    // Set when no charge, energy or walk is available: chase the target and swing in melee.

    private boolean meleeChasing = false;

    /**
     * Ticks until the next melee swing; only tickMeleeChase decrements it.
     */
    private int meleeAttackCooldown = 0;

    /**
     * Raised by endCharge. It is cleared the first time a busy tick finds the target within
     * LIFE_STEAL_RANGE, and that tick rolls the life-steal chance once.
     */
    private boolean pendingLifeStealCheck = false;

    /**
     * -1 means no hit is pending. doLifeSteal sets it to 30, and the busy branch resolves the cone
     * on the tick it reaches 0.
     */
    private int lifeStealHitDelayTicks = -1;

    /**
     * Set by the 10% trigger and cleared by its rearm. While set, the life-steal chance is 1 and
     * the 90% health gate is ignored.
     */
    private boolean desperate = false;

    /**
     * Spent flags for the two health waves. They are saved to NBT so a reload does not fire a wave
     * a second time.
     */
    private boolean fired50 = false;
    private boolean fired10 = false;

    // 0 inactive, 1 playing part1, 2 playing part2 (server only).
    private int musicPhase = 0;
    /**
     * Ticks left in the current part; -1 when inactive.
     */
    private int musicTicks = -1;

    /**
     * Volume passed for both theme parts.
     */
    private static final float MUSIC_VOLUME = 12.0f;

    // Re-send the vanilla music stop every second.
    private static final int VANILLA_MUSIC_SUPPRESS_INTERVAL_TICKS = 20;

    /* =========================================================
     *  CONSTRUCTOR + ATTRIBUTES
     * ========================================================= */

    public DracosisEntity(EntityType<? extends DracosisEntity> type, Level level) {
        super((EntityType<? extends Monster>) type, level);
        m_21530_(); // never despawns
        this.m_274367_(2f);
    }

    @Override
    public int m_213860_() {
        return EXPERIENCE_REWARD;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the Monster defaults and sets five attributes: the four tuning constants
        // above and a fixed 0.3.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22284_, ARMOR)
                .m_22268_(Attributes.f_22285_, ARMOR_TOUGHNESS)
                .m_22268_(Attributes.f_22277_, TARGETING_RANGE)
                .m_22268_(Attributes.f_22279_, 0.3);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both synced values must be registered here with their defaults before anything reads or
        // writes them; IDLE's ordinal is the starting animation.
        this.f_19804_.m_135372_(DATA_ANIM_STATE, AnimState.IDLE.ordinal());
        this.f_19804_.m_135372_(DATA_HAS_TARGET, false);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Only on the side where f_46443_ is true is the change tick remembered, so
        // getAnimationStateSeconds can measure the time since the state switched.
        if (key.equals(DATA_ANIM_STATE)) {
            Level level = m_9236_();
            if (level != null && level.f_46443_)
                this.clientAnimStateStartAge = f_19797_;
        }
    }

    public AnimState getAnimationState() {
        // Indexes values() with the synced ordinal, so an ordinal outside the enum would throw.
        return AnimState.values()[this.f_19804_.m_135370_(DATA_ANIM_STATE)];
    }

    public float getAnimationStateSeconds(float ageInTicks) {
        // Converts the ticks since the last state change to seconds and never goes below zero: at
        // age 130 after a change at 100, this gives 1.5.
        return Math.max(0f, (ageInTicks - this.clientAnimStateStartAge) / 20f);
    }

    public boolean hasLiveTarget() {
        return (boolean) this.f_19804_.m_135370_(DATA_HAS_TARGET);
    }

    private void setAnimState(AnimState state) {
        this.f_19804_.m_135381_(DATA_ANIM_STATE, state.ordinal());
    }

    /* =========================================================
     *  GOALS (targeting only — fight is driven by the dispatcher)
     * ========================================================= */

    @Override
    protected void m_8099_() {
        // Retaliation comes first, then players, then any other creature. The last two skip
        // anything isFriendly accepts, and the third also skips Dracosis himself.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Targets players and any other living creature, but never his own side.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 1, false, false, e -> !isFriendly(e)));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 1, false, false, e -> e != this && !isFriendly(e)));
    }

    @Override
    public boolean m_8028_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Peaceful difficulty: Dracosis takes no damage from anything.
        if (this.m_9236_().m_46791_() == Difficulty.PEACEFUL) return false;
        // Damage types in this tag are refused.
        if (source.m_269533_(DamageTypeTags.f_268415_)) return false;
        // Only damage that passes both checks above reaches the normal damage handling.
        return super.m_6469_(source, amount);
    }
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }

    /* =========================================================
     *  BOSSBAR VISIBILITY
     * ========================================================= */

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    /* =========================================================
     *  PERSISTENCE
     * ========================================================= */

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);

        // These keys must match the ones read back in the load method; the ally UUIDs are written
        // as a list of UUID tags.
        tag.m_128379_("GoldswandsFired50", this.fired50);
        tag.m_128379_("GoldswandsFired10", this.fired10);
        tag.m_128379_("GoldswandsDesperate", this.desperate);
        ListTag allies = new ListTag();
        for (UUID id : this.summonedAllies)
            allies.add(NbtUtils.m_129226_(id));
        tag.m_128365_("GoldswandsSummonedAllies", allies);

    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        this.fired50 = tag.m_128471_("GoldswandsFired50");
        this.fired10 = tag.m_128471_("GoldswandsFired10");
        this.desperate = tag.m_128471_("GoldswandsDesperate");
        // Cleared first so that loading again replaces the set instead of merging old UUIDs into
        // it.
        this.summonedAllies.clear();
        // 11 = int-array tag type (UUIDs)
        for (Tag t : tag.m_128437_("GoldswandsSummonedAllies", 11))
            this.summonedAllies.add(NbtUtils.m_129233_(t));

        // Register as the active boss again after loading.
        if (!this.m_9236_().f_46443_) {
            // Done on the server only; the client copy never registers.
            DracosisBossState.setActive(this);
        }

    }

    /* =========================================================
     *  DEATH / REMOVAL
     * ========================================================= */

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (!this.m_9236_().f_46443_) {
            // On death the boss bar is cleared, the theme stops for players in this level and the
            // shared boss state drops this entity.
            this.bossEvent.m_7706_();
            stopMusic();
            DracosisBossState.clear(this);
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Only KILLED and DISCARDED removals tear down the bar, the music and the boss state;
        // other removal reasons leave them in place.
        if (!this.m_9236_().f_46443_ && (reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED)) {
            this.bossEvent.m_7706_();
            stopMusic();
            DracosisBossState.clear(this);
        }
        super.m_142687_(reason);
    }

    private boolean isAlly(LivingEntity e) {
        return this.summonedAllies.contains(e.m_20148_());
    }

    /**
     * Summoned allies by UUID, plus every stonebird, Dracosian boar and Dracosian striker by type.
     */
    private boolean isFriendly(LivingEntity e) {
        return isAlly(e) || e instanceof StonebirdEntity || e instanceof DracosianBoarEntity || e instanceof DracosianStrikerEntity;
    }

    /* =========================================================
     *  MUSIC
     * ========================================================= */

    /**
     * Begins Dracosis's theme: plays part 1 to every player in this dimension, then part 2 on repeat, with vanilla music suppressed (see tickMusic / suppressVanillaMusic).
     */
    public void startMusic(ServerLevel level) {
        // Sets phase 1 with a countdown of the part 1 length, and tickMusic switches to part 2
        // once it runs out.
        this.musicPhase = 1;
        this.musicTicks = MUSIC_PART1_TICKS;

        playMusic(level, ModSounds.DRACOSIS_PART1.get());

        suppressVanillaMusic(level);
    }

    /** Server-tick music scheduler. No-op when {@link #musicPhase} is 0 (inactive). */
    private void tickMusic(ServerLevel level) {
        if (this.musicPhase == 0)
            return;

        // Re-send the vanilla music stop once a second.
        if (this.f_19797_ % VANILLA_MUSIC_SUPPRESS_INTERVAL_TICKS == 0)
            suppressVanillaMusic(level);
        // Counts down part 1 and then each part 2 loop. With 551 ticks the switch happens on the
        // 552nd call: 551 decrements, then the call that finds zero.
        if (this.musicTicks > 0) {
            this.musicTicks--;
            return;
        }
        // Reached from both phases. From phase 1 this starts part 2, and from phase 2 it replays
        // part 2, so part 2 loops until stopMusic resets the phase.
        this.musicPhase = 2;
        playMusic(level, ModSounds.DRACOSIS_PART2.get());
        this.musicTicks = MUSIC_PART2_TICKS;
    }

    private void playMusic(ServerLevel level, SoundEvent sound) {
        // Plays once at each player's own position in this level, so the theme starts near every
        // player however far they are from Dracosis.
        for (ServerPlayer player : level.m_6907_())
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.RECORDS, MUSIC_VOLUME, 1.0f);
    }

    /**
     * Tells every player on the server to stop vanilla music playback immediately.
     */
    private void suppressVanillaMusic(ServerLevel level) {
        // Goes to every player on the server, not only this level, and stops only the MUSIC
        // source, so the theme on RECORDS keeps playing.
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_())
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(null, SoundSource.MUSIC));
    }

    /**
     * Stops both parts of Dracosis's music for every player in this dimension, if it is playing. Safe to call more than once.
     */
    private void stopMusic() {
        // Guarded by musicPhase, so a second call after death and removal sends nothing.
        if (this.musicPhase == 0)
            return;
        this.musicPhase = 0;
        this.musicTicks = -1;
        // The phase is reset before the level check, so on a client copy the call only clears the
        // fields.
        if (!(this.m_9236_() instanceof ServerLevel level))
            return;
        // Stops both parts by their sound location on RECORDS, because either may be playing
        // depending on the phase.
        for (ServerPlayer player : level.m_6907_()) {
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(ModSounds.DRACOSIS_PART1.get()
                    .m_11660_(), SoundSource.RECORDS));
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(ModSounds.DRACOSIS_PART2.get()
                    .m_11660_(), SoundSource.RECORDS));
        }
    }

    /* =========================================================
     *  TICK (dispatcher)
     * ========================================================= */

    @Override
    public void m_8119_() {
        // Cooldowns and foliage breaking run here, apart from the AI step, so cooldowns keep
        // counting down while the dispatcher is idle, busy or returns early on Peaceful.
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            if (this.chargeCooldownTicks > 0)
                this.chargeCooldownTicks--;
            if (this.energyCooldownTicks > 0)
                this.energyCooldownTicks--;

            // plow through foliage
            breakFoliageInPath();
        }
    }

    /** matches {@code minecraft:ravager_blocks} — foliage Dracosis plows through */
    private static final TagKey<Block> RAVAGER_BLOCKS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "ravager_blocks"));
    // Above this fraction of max HP life steal is not used (desperation ignores this).

    private static final float HIGH_HP_NO_LIFE_STEAL_THRESHOLD = 0.90f;
    // Plain close-range melee when nothing else is available.
    private static final float MELEE_DAMAGE = 15.0f;
    /**
     * At most one melee swing per second while chasing.
     */
    private static final int MELEE_ATTACK_INTERVAL_TICKS = 20;
    /**
     * Lift step for resolveStepUp. With a 64-block search, up to 257 heights (0, 0.25, … 64) are
     * tested on each charge tick.
     */
    private static final double STEP_UP_INCREMENT = 0.25;
    private static final double CHARGE_STEP_UP_SEARCH = 64.0;
    // The energy Dracosis currently has flying, or null. He never fires a second one while this is alive.
    private DracosisEnergyProjectile activeEnergyProjectile;

    /**
     * Fail-safe age (ticks) after which a still-flying energy is discarded and the energy cooldown starts.
     */
    private static final int ENERGY_MAX_FLIGHT_TICKS = 200;

    private void breakFoliageInPath() {
        if (this.m_9236_() instanceof ServerLevel level) {

            // Uses the collision box grown by 0.2 on every side, so touching blocks are cleared as
            // well. Corner coordinates are floored and the block range includes both ends.
            AABB box = this.m_20191_().m_82400_(0.2);
            for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_), Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
                BlockState state = level.m_8055_(pos);
                // Blocks in either tag are destroyed without drops.
                if (state.m_204336_(RAVAGER_BLOCKS) || state.m_204336_(BlockTags.f_13035_)) {
                    level.m_46953_(pos, false, this);
                }
            }
        }

    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // update boss bar progress
        this.bossEvent.m_142711_(Mth.m_14036_(this.m_21223_() / this.m_21233_(), 0.0f, 1.0f));
        if (!(this.m_9236_() instanceof ServerLevel level))
            return;

        // ----------------- Server stuff -----------------

        // Music scheduling
        tickMusic(level);
        // Permanent base effect, re-granted every tick.
        ModEffectStacking.grant(this, "dracosis_base", new MobEffectInstance(MobEffects.f_19606_, -1, 0));

        // ----------------- Server peaceful mode stuff -----------------

        // peaceful return
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            // Peaceful drops the target and every action in progress. Cooldowns, the energy in
            // flight and pendingLifeStealCheck are left as they are.
            this.m_6710_(null);
            this.midCharge = false;

            this.walkTicksRemaining = 0;
            this.busyTicks = 0;
            this.meleeChasing = false;

            this.lifeStealHitDelayTicks = -1;

            setAnimState(AnimState.IDLE);
            this.f_19804_.m_135381_(DATA_HAS_TARGET, false);
            return;
        }
        // HP-based waves and desperation
        tickHpTriggers(level);

        // ----------------- ACTUAL AI -----------------
        // idle without a live, hostile target
        LivingEntity target = this.m_5448_();
        // A target counts only while alive and not friendly. Otherwise the movement states are
        // dropped, but busyTicks and the cooldowns are kept.
        if (target == null || !target.m_6084_() || isFriendly(target)) {
            setAnimState(AnimState.IDLE);
            this.f_19804_.m_135381_(DATA_HAS_TARGET, false);
            this.midCharge = false;

            this.walkTicksRemaining = 0;
            this.meleeChasing = false;

            // skip
            return;
        }
        this.f_19804_.m_135381_(DATA_HAS_TARGET, true);

        // face the target
        this.m_21563_().m_24960_(target, 180.0f, 180.0f);
        // Yaw is computed from the horizontal offset as atan2(dz, dx) in degrees minus 90. A
        // target straight along +z gives 90 − 90 = 0, and one along +x gives −90; f_20883_ is then
        // given the same value.
        double ldx = target.m_20185_() - this.m_20185_(), ldz = target.m_20189_() - this.m_20189_();
        this.m_146922_((float) (Mth.m_14136_(ldz, ldx) * (180.0 / Math.PI)) - 90.0f);
        this.f_20883_ = this.m_146908_();

        // ----------------- Sequential movement -----------------

        // busy states
        if (this.midCharge) {
            tickCharge(level, target);
            return;
        }

        if (this.walkTicksRemaining > 0) {
            tickWalk(level, target);
            return;
        }
        // melee chasing
        if (this.meleeChasing) {
            tickMeleeChase(target);
            return;
        }

        // wait out the current action
        if (this.busyTicks > 0) {
            this.busyTicks--;
            // After the hit delay, resolve the life-steal cone.
            if (this.lifeStealHitDelayTicks > 0) {
                this.lifeStealHitDelayTicks--;
                if (this.lifeStealHitDelayTicks == 0)
                    resolveLifeStealHit(level);
            }
            // After a charge, life steal may follow once the target is within range.
            if (this.pendingLifeStealCheck && this.m_20270_(target) <= LIFE_STEAL_RANGE) {
                this.pendingLifeStealCheck = false;
                float healthPct = this.m_21223_() / this.m_21233_();
                boolean allowed = this.desperate || healthPct <= HIGH_HP_NO_LIFE_STEAL_THRESHOLD;
                float chance = this.desperate ? 1.0f : allowed ? Mth.m_14036_(1.0f - healthPct, 0.0f, LIFE_STEAL_PRIORITY_CAP) : 0.0f;
                if (allowed && this.f_19796_.m_188501_() < chance)
                    doLifeSteal(level, target);
            }
            return;
        }
        decideNextAction(level, target);

    }

    /* =========================================================
     *  HP TRIGGERS (one-shot rearming waves + desperation)
     * ========================================================= */

    private void tickHpTriggers(ServerLevel level) {
        // Both triggers are checked every step, so one large hit from above 50% to below 10% fires
        // both waves on the same tick.
        float pct = this.m_21223_() / this.m_21233_();

        if (!this.fired50 && pct <= HP_50_TRIGGER) {
            this.fired50 = true;
            summonWave(level);

        } else if (this.fired50 && pct > HP_50_REARM)
            this.fired50 = false;

        if (!this.fired10 && pct <= HP_10_TRIGGER) {
            this.fired10 = true;

            // Desperation is set before the wave, so the decision logic later in this same step
            // already uses it.
            this.desperate = true;
            summonWave(level);

        } else if (this.fired10 && pct > HP_10_REARM) {
            this.fired10 = false;

            this.desperate = false;
        }

    }

    /* =========================================================
     *  DISPATCH
     * ========================================================= */

    private void decideNextAction(ServerLevel level, LivingEntity target) {
        double dist = this.m_20270_(target);
        float healthPct = this.m_21223_() / this.m_21233_();
        boolean allowed = this.desperate || healthPct <= HIGH_HP_NO_LIFE_STEAL_THRESHOLD;
        // Life-steal chance grows as health drops, capped outside desperation; always 1 while desperate.
        float chance = this.desperate ? 1.0f : allowed ? Mth.m_14036_(1.0f - healthPct, 0.0f, LIFE_STEAL_PRIORITY_CAP) : 0.0f;
        // #1 — point blank: life steal by chance. Never when disallowed.
        if (dist <= LIFE_STEAL_RANGE && this.f_19796_.m_188501_() < chance) {
            doLifeSteal(level, target);
            return;
        }
        // #2 — desperation: walk to the target and life steal when in range.
        if (this.desperate) {
            // Desperation never charges directly from here. A reachable target gets a walk, and an
            // unreachable one goes to unreachableFallback, which may charge or fire energy.
            if (canPathTo(target))
                startWalk();
            else unreachableFallback(level, target);
            return;
        }
        // Life steal allowed: sometimes walk in for it if the target is reachable.
        if (allowed && dist <= WALK_TRIGGER_RANGE && this.f_19796_.m_188501_() < chance && canPathTo(target)) {
            startWalk();
            return;
        }
        // #3 — charge when off cooldown.
        if (this.chargeCooldownTicks <= 0) {
            startCharge(target);
            return;
        }
        // #4 — energy or walk, otherwise melee chase.
        boolean energyReady = isEnergyReady();
        boolean walkPossible = allowed && dist <= WALK_TRIGGER_RANGE && canPathTo(target);
        // When both energy and a walk are possible, a coin flip picks one of them. When neither is
        // possible, the melee chase starts and keeps the dispatcher in tickMeleeChase.
        if (energyReady && (!walkPossible || this.f_19796_.m_188499_()))
            doRangedFallback(level, target);
        else if (walkPossible)
            startWalk();
        else
            this.meleeChasing = true;
    }

    /** Melee chase while charge and energy are unavailable and no walk is possible. */

    private void tickMeleeChase(LivingEntity target) {
        if (this.meleeAttackCooldown > 0)
            this.meleeAttackCooldown--;
        float healthPct = this.m_21223_() / this.m_21233_();
        boolean allowed = this.desperate || healthPct <= HIGH_HP_NO_LIFE_STEAL_THRESHOLD;
        boolean walkPossible = allowed && this.m_20270_(target) <= WALK_TRIGGER_RANGE;
        // The chase ends as soon as a charge or energy becomes ready, or a walk becomes possible
        // by distance and health; decideNextAction then chooses again on the next step. This
        // distance test skips the path check that decideNextAction makes.
        if (this.chargeCooldownTicks <= 0 || isEnergyReady() || walkPossible) {
            this.meleeChasing = false;
            this.m_21573_().m_26573_();
            return;
        }
        setAnimState(AnimState.CHARGE); // walk anim while closing in
        // A failed path request, a missing path or an incomplete path all count as unreachable.
        if (!this.m_21573_().m_5624_(target, 1.0) || this.m_21573_().m_26570_() == null || !this.m_21573_().m_26570_().m_77403_()) {
            if (this.m_9236_() instanceof ServerLevel level)
                unreachableFallback(level, target);
            return;
        }
        // Reach is half of each m_20205_ value plus 2 and is compared squared: values 3 and 0.6
        // give 3.8, so the squared distance must be at most 14.44.
        float reach = this.m_20205_() * 0.5f + target.m_20205_() * 0.5f + 2.0f;
        if (this.meleeAttackCooldown <= 0 && this.m_20280_(target) <= reach * reach) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            // Deals MELEE_DAMAGE, and the 20-tick swing cooldown restarts once the swing is made.
            target.m_6469_(this.m_269291_().m_269333_(this), MELEE_DAMAGE);
            this.meleeAttackCooldown = MELEE_ATTACK_INTERVAL_TICKS;
        }
    }

    /* =========================================================
     *  CHARGE
     * ========================================================= */

    /** Charges toward the target's position at the moment the charge starts. */

    private void startCharge(LivingEntity target) {
        // Resets the distance and stuck counters that tickCharge builds on. The cooldown is set
        // only by endCharge, so the time spent charging does not count against it.
        this.midCharge = true;
        this.chargeDestination = target.m_20182_();
        this.chargeTraveledThisCharge = 0;
        this.chargeStuckTicks = 0;
        setAnimState(AnimState.CHARGE);
        this.m_5496_(SoundEvents.f_12363_, 1.5f, 0.7f);
    }

    private void tickCharge(ServerLevel level, LivingEntity target) {
        // Fixed-destination charge, moved manually each tick.

        double step = CHARGE_SPEED_BPS / 20.0;

        Vec3 cur = this.m_20182_();
        Vec3 toDest = this.chargeDestination.m_82546_(cur);
        double dist = toDest.m_82553_();
        // Within one step, plus a small margin, Dracosis snaps onto the destination and ends the
        // charge, so he never overshoots it.
        if (dist <= step + 0.001) {
            this.m_6034_(this.chargeDestination.f_82479_, this.chargeDestination.f_82480_, this.chargeDestination.f_82481_);
            endCharge();
            return;
        }
        // dist is above 0.25 here, so this division cannot be by zero.
        Vec3 dir = toDest.m_82490_(1.0 / dist);

        // Distance is credited before moving, so a step blocked by a wall still adds 0.25 to the
        // damage base.
        this.chargeTraveledThisCharge += step;
        double nextX = cur.f_82479_ + dir.f_82479_ * step;
        double nextY = cur.f_82480_ + dir.f_82480_ * step;
        double nextZ = cur.f_82481_ + dir.f_82481_ * step;
        // Custom step-up so the large hitbox can climb ledges during the charge.
        nextY = resolveStepUp(nextX, nextY, nextZ, CHARGE_STEP_UP_SEARCH);
        moveCollidingAround(nextX - cur.f_82479_, nextY - cur.f_82480_, nextZ - cur.f_82481_);

        // Movement under 0.02 blocks counts as a stuck tick, and 15 in a row end the charge; any
        // larger move resets the count.
        if (this.m_20182_().m_82554_(cur) < CHARGE_STUCK_MIN_MOVE) {
            if (++this.chargeStuckTicks >= CHARGE_STUCK_TICKS_THRESHOLD) {
                endCharge();
                return;
            }

        } else
            this.chargeStuckTicks = 0;

        // The first non-friendly creature touched takes damage scaled by distance traveled, is knocked back and ends the charge.
        for (LivingEntity hit : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(0.6), e -> e != this && e.m_6084_() && !isFriendly(e))) {
            // Example: after 8 blocks of charging the hit deals 16.
            hit.m_6469_(this.m_269291_().m_269333_(this), (float) (CHARGE_DAMAGE_PER_BLOCK * this.chargeTraveledThisCharge));

            double kdx = hit.m_20185_() - this.m_20185_();
            double kdz = hit.m_20189_() - this.m_20189_();
            // The offset from Dracosis to the victim is passed negated, which pushes the victim
            // away from Dracosis at strength 1.0.
            hit.m_147240_(1.0, -kdx, -kdz);

            endCharge();
            return;
        }
    }

    /** Set the anim properly, set cooldowns to use, and set pending check for now-in-range Life Steal. */
    private void endCharge() {
        // Every end of a charge, whether on arrival, when stuck or on a hit, gives 20 busy ticks
        // and a 100-tick cooldown, and during those busy ticks the pending life-steal check may
        // fire.
        this.midCharge = false;
        setAnimState(AnimState.IDLE);

        this.busyTicks = FALLBACK_BUSY_TICKS;
        this.chargeCooldownTicks = CHARGE_COOLDOWN_TICKS;
        this.pendingLifeStealCheck = true;
    }

    private void moveCollidingAround(double dx, double dy, double dz) {
        // Vertical movement first, then horizontal.
        if (dy != 0) {
            this.m_6478_(MoverType.SELF, new Vec3(0.0, dy, 0.0));
        }

        this.m_6478_(MoverType.SELF, new Vec3(dx, 0.0, dz));
    }

    /**
     * Finds the lowest lift, in {@link #STEP_UP_INCREMENT} steps up to {@code maxStep}, at which the collision box fits at (x, z)
     * and returns that y; returns {@code y} unchanged if none fits.
     */
    private double resolveStepUp(double x, double y, double z, double maxStep) {
        if (!(this.m_9236_() instanceof ServerLevel))
            return y;

        AABB box = this.m_20191_();

        double halfW = box.m_82362_() / 2.0, halfD = box.m_82385_() / 2.0, height = box.m_82376_();
        // The small epsilon keeps a final lift of exactly maxStep in the loop despite
        // floating-point sums. The box is rebuilt at each height from the current width, depth and
        // height.
        for (double lift = 0.0; lift <= maxStep + 1e-6; lift += STEP_UP_INCREMENT) {
            double liftedY = y + lift;
            AABB bound = new AABB(x - halfW, liftedY, z - halfD, x + halfW, liftedY + height, z + halfD);
            // The first height at which m_45756_ accepts the box is returned.
            if (this.m_9236_().m_45756_(this, bound))
                return liftedY;
        }
        return y;
    }

    /* =========================================================
     *  LIFE STEAL WALK
     * ========================================================= */


    private void startWalk() {
        // The walk runs only through the walkTicksRemaining branch of the dispatcher, and pathing
        // starts on the first tickWalk.
        this.walkTicksRemaining = WALK_MAX_TICKS;
        setAnimState(AnimState.CHARGE); // walk reuses the charge anim
    }
    /** Paths toward the target each tick and life steals once in range. */

    private void tickWalk(ServerLevel level, LivingEntity target) {
        setAnimState(AnimState.CHARGE); // walk anim while closing in
        // Counted down before the range test, so a 60-tick walk gets 60 chances to reach range.
        this.walkTicksRemaining--;
        double dist = this.m_20270_(target);
        // Once in range the life steal always triggers, without the chance roll.
        if (dist <= LIFE_STEAL_RANGE) {
            this.walkTicksRemaining = 0;
            this.m_21573_().m_26573_();
            doLifeSteal(level, target);
            return;
        }
        // Out of time: the walk just ends, and the next step chooses a new action.
        if (this.walkTicksRemaining <= 0) {
            this.m_21573_().m_26573_();
            return;
        }
        // Unreachable: cancel the walk and fall back to charge, energy or idle.
        if (!this.m_21573_().m_5624_(target, 1.0) || this.m_21573_().m_26570_() == null || !this.m_21573_().m_26570_().m_77403_())
            unreachableFallback(level, target);
    }

    /* =========================================================
     *  LIFE STEAL
     * ========================================================= */

    private void doLifeSteal(ServerLevel level, LivingEntity target) {
        // Only starts the life steal. The cone is resolved 30 ticks later by the busy branch,
        // while the 160 busy ticks keep other actions from starting.
        setAnimState(AnimState.ATTACK);
        this.busyTicks = LIFE_STEAL_ANIM_TICKS;
        this.lifeStealHitDelayTicks = LIFE_STEAL_HIT_DELAY_TICKS;

        this.m_5496_(SoundEvents.f_215769_, 1.0f, 1.0f);
        // Starting a life steal clears fire and negative effects.
        cureNegativeEffects();

    }

    /**
     * (radius 8, ±60° cone). The total damage is split evenly among the creatures hit,
     * and Dracosis heals by the health actually removed from them.
     */
    private void resolveLifeStealHit(ServerLevel level) {
        // Origin and victim points are both taken at half height, so tall and short creatures are
        // measured from their middles.
        Vec3 origin = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
        Vec3 forward = this.m_20154_();
        double cosLimit = Math.cos(Math.toRadians(LIFE_STEAL_HALF_ANGLE_DEG));
        List<LivingEntity> hit = new ArrayList<>();

        // Candidates come from the box grown by 8 blocks and are then filtered by true distance
        // and by the cone, since the box corners reach farther than 8.
        for (LivingEntity e : level.m_45976_(LivingEntity.class, this.m_20191_().m_82400_(LIFE_STEAL_RANGE))) {
            if (e == this || isFriendly(e) || !e.m_6084_())
                continue;
            Vec3 toEntity = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(origin);
            double dist = toEntity.m_82553_();
            // A point almost on the origin is skipped, because normalizing a near-zero vector
            // gives no usable direction.
            if (dist > LIFE_STEAL_RANGE || dist < 1.0E-4)
                continue;
            if (toEntity.m_82541_().m_82526_(forward) < cosLimit)
                continue;
            hit.add(e);
        }
        if (hit.isEmpty())
            return;
        float totalHealed = 0f;
        // The share depends on how many were hit; with an empty list the method has already
        // returned, so there is no division by zero.
        float perEntity = LIFE_STEAL_TOTAL_DAMAGE / hit.size();

        for (LivingEntity e : hit) {
            float pre = e.m_21223_();

            e.m_6469_(this.m_269291_().m_269333_(this), perEntity);

            float post = e.m_21223_();
            // Clamped at zero, so a victim whose health rose during the hit does not subtract from
            // the healing.
            totalHealed += Math.max(0f, pre - post);
        }

        if (totalHealed > 0f)
            this.m_5634_(totalHealed);
    }

    private void cureNegativeEffects() {
        // Eternal Burn isn't a vanilla effect, so it has its own removal step.
        ElementalBattleaxeEvents.cureEternalBurn(this);
        // Runs every time a life steal starts. Effects are then removed while iterating a copy of
        // the active list, because removing entries while iterating the live collection would
        // fail.
        this.m_20095_();
        // Remove every non-beneficial effect.
        for (MobEffectInstance inst : new ArrayList<>(this.m_21220_()))
            if (!inst.m_19544_().m_19486_())
                this.m_21195_(inst.m_19544_());

    }

    /* =========================================================
     *  RANGED FALLBACK
     * ========================================================= */

    /**
     * Fires destruction energy and stays busy briefly.
     */
    private void doRangedFallback(ServerLevel level, LivingEntity target) {
        // Busy is set even when shootDestructionEnergy declines to fire, so Dracosis still pauses
        // for 20 ticks.
        this.busyTicks = FALLBACK_BUSY_TICKS;

        shootDestructionEnergy(level, target);

    }

    /** Predicate for energy readiness. Discards an energy that has been flying longer than {@link #ENERGY_MAX_FLIGHT_TICKS}.
     * @return true when the energy cooldown is over and no fired energy is still alive. */

    private boolean isEnergyReady() {
        // Discard an energy that has been flying too long and start the cooldown.
        if (this.activeEnergyProjectile != null && this.activeEnergyProjectile.m_6084_() && this.activeEnergyProjectile.f_19797_ > ENERGY_MAX_FLIGHT_TICKS) {
            // The discarded energy counts as exploded and starts the 100-tick cooldown, so a shot
            // that never lands cannot block energy indefinitely.
            this.activeEnergyProjectile.m_146870_();
            this.activeEnergyProjectile = null;
            onEnergyExploded();
        }
        // Ready only when both hold: the cooldown is over, and no tracked energy is still alive.
        return this.energyCooldownTicks <= 0 && (this.activeEnergyProjectile == null || !this.activeEnergyProjectile.m_6084_());
    }
    // whether a full path to the target exists
    private boolean canPathTo(LivingEntity target) {
        // Only a complete path counts, so a path that ends short of the target is rejected.
        Path p = this.m_21573_().m_6570_(target, 0);
        return p != null && p.m_77403_();
    }

    /** Shared fallback when the target can't be reached on foot: charge if off cooldown, otherwise energy if ready, otherwise idle briefly. */

    private void unreachableFallback(ServerLevel level, LivingEntity target) {
        // Clears walk and chase first so the dispatcher does not re-enter them on the next step.
        // The 10 busy ticks in the last case keep decideNextAction from running again every tick.
        this.walkTicksRemaining = 0;
        this.meleeChasing = false;
        this.m_21573_().m_26573_();
        if (this.chargeCooldownTicks <= 0) {
            startCharge(target);
        } else if (isEnergyReady()) {
            doRangedFallback(level, target);
        } else {
            setAnimState(AnimState.IDLE);
            this.busyTicks = 10;
        }
    }

    /* =========================================================
     *  DESTRUCTION ENERGY
     * ========================================================= */

    private void shootDestructionEnergy(ServerLevel level, LivingEntity target) {
        // Never spawn a new energy while the previous one is still flying or on cooldown.
        if (!isEnergyReady())
            return;

        launchDestructionEnergy(level, target, -1.0);
        this.m_5496_(SoundEvents.f_12382_, 1.0f, 0.6f);

    }

    /** Starts the energy cooldown. */
    public void onEnergyExploded() {
        // Also called from isEnergyReady when an expired energy is discarded; the cooldown
        // restarts from 100 each time.
        this.energyCooldownTicks = ENERGY_COOLDOWN_TICKS;
    }

    // A non-positive powerOverride keeps the projectile's own speed.
    private DracosisEnergyProjectile launchDestructionEnergy(ServerLevel level, LivingEntity target, double powerOverride) {
        // Aims from Dracosis's eye height at a point a third of the way up the target.
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20227_(1.0 / 3.0) - this.m_20188_();

        double dz = target.m_20189_() - this.m_20189_();
        DracosisEnergyProjectile shot = new DracosisEnergyProjectile(level, this, dx, dy, dz);

        // spawn just below eye height
        shot.m_6034_(this.m_20185_(), this.m_20188_() - 0.1, this.m_20189_());

        // With a positive override the velocity keeps its direction but gets exactly that length;
        // an incoming speed of 0.8, doubled, gives 1.6.
        if (powerOverride > 0) {
            Vec3 dir = shot.m_20184_().m_82541_();
            shot.m_20256_(dir.m_82490_(powerOverride));
        }

        level.m_7967_(shot);
        // Replaces the tracked energy, and isEnergyReady reports not ready while this one lives.
        this.activeEnergyProjectile = shot;
        return shot;
    }

    // Counts hits by his own reflected energy.

    private int reflectHitStreak = 0;

    /**
     * Every third reflected hit deals this much true damage and restarts the streak. The count
     * lives only in memory and is not saved to NBT.
     */
    private static final float REFLECT_STREAK_TRUE_DAMAGE = 15.0f;
    private static final int REFLECT_STREAK_TARGET = 3;

    /**
     * Called when Dracosis is hit by his own deflected energy.
     * <p>Every hit plays a sound; every third hit deals {@link #REFLECT_STREAK_TRUE_DAMAGE} <em>true</em> damage.</p>
     * <p>A new energy is then launched at the deflecting player at twice the incoming speed.</p>
     * Returns whether this hit dealt true damage.
     * @param deflector the player who deflected the energy, or null (then no energy is sent back)
     * @param incomingSpeed the speed of the deflected energy
     */
    public boolean onOwnEnergyReflectedHit(Player deflector, double incomingSpeed) {

        // The hit sound plays on both sides; the streak, the damage and the return shot happen
        // only on the server.
        this.m_5496_(SoundEvents.f_12346_, 1.0f, 0.8f);
        if (this.m_9236_() instanceof ServerLevel level) {
            // count hit streaks
            this.reflectHitStreak++;
            boolean trueDamage = false;

            if (this.reflectHitStreak >= REFLECT_STREAK_TARGET) {
                this.reflectHitStreak = 0;
                applyTrueDamage(REFLECT_STREAK_TRUE_DAMAGE);
                trueDamage = true;
            }

            // A live deflector gets a new energy at double the incoming speed. It becomes the
            // tracked energy and is sent whatever the energy cooldown.
            if (deflector != null && deflector.m_6084_()) {
                launchDestructionEnergy(level, deflector, incomingSpeed * 2);
                this.m_5496_(SoundEvents.f_12382_, 1.3f, 0.5f);
            }

            return trueDamage;
        }
        return false;
    }

    /**
     * Lowers health directly, bypassing armor and resistance; at zero health Dracosis dies.
     */
    private void applyTrueDamage(float amount) {
        // Health is lowered directly, without the normal damage path, so the refusal checks in the
        // damage override do not apply.
        float health = this.m_21223_() - amount;
        this.m_9236_().m_7605_(this, (byte) 2); // entity event 2: hurt animation

        // At zero or below, health is pinned at 0 and the death override above runs, which clears
        // the bar, the music and the boss state.
        if (health <= 0f) {
            this.m_21153_(0f);
            this.m_6667_(this.m_269291_().m_269425_());

        } else
            this.m_21153_(health);
    }

    /* =========================================================
     *  SUMMON WAVES
     * ========================================================= */

    private void summonWave(ServerLevel level) {
        // Summons are aimed at the current target if it is alive, otherwise at the nearest player
        // within 512 blocks, and there may be none.
        LivingEntity nearest = this.m_5448_();
        if (nearest == null || !nearest.m_6084_()) {
            nearest = level.m_45930_(this, TARGETING_RANGE);
        }
        // Never aim summons at creative or spectator players.
        if (nearest instanceof Player p && (p.m_7500_() || p.m_5833_())) nearest = null;

        // Stonebirds: x5
        for (int i = 0; i < 5; i++) {
            // Each wave adds up to nine creatures: five stonebirds, three boars and one striker.
            // Each is placed, set up and added to the level before its UUID joins summonedAllies,
            // and a null from the entity type is skipped.
            StonebirdEntity bird = ModEntities.STONEBIRD.get().m_20615_(level);
            if (bird == null) continue;
            placeNear(bird);

            bird.m_6518_(level, level.m_6436_(bird.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            level.m_7967_(bird);
            this.summonedAllies.add(bird.m_20148_());
            if (nearest != null) bird.m_6710_(nearest);
        }

        // Mind-controlled boars: x3
        for (int i = 0; i < 3; i++) {
            DracosianBoarEntity boar = ModEntities.DRACOSIAN_BOAR.get().m_20615_(level);
            if (boar == null) continue;
            placeNear(boar);
            boar.m_6518_(level, level.m_6436_(boar.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            // Boars are marked mind-controlled before they enter the level.
            boar.setMindControlled(true);
            level.m_7967_(boar);
            this.summonedAllies.add(boar.m_20148_());
            if (nearest != null) boar.m_6710_(nearest);
        }

        // Strikers: x1
        DracosianStrikerEntity striker = ModEntities.DRACOSIAN_STRIKER.get().m_20615_(level);
        if (striker != null) {
            placeNear(striker);
            striker.m_6518_(level, level.m_6436_(striker.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            level.m_7967_(striker);
            this.summonedAllies.add(striker.m_20148_());
            if (nearest != null) striker.m_6710_(nearest);
        }
    }

    private void placeNear(Mob mob) {
        // Picks a random point on a ring 3 to 7 blocks away at a random angle; angle 0 with
        // distance 5 lands 5 blocks along +x.
        double angle = this.f_19796_.m_188500_() * (Math.PI * 2);
        double dist = 3 + this.f_19796_.m_188500_() * 4;
        double x = this.m_20185_() + Math.cos(angle) * dist;
        double z = this.m_20189_() + Math.sin(angle) * dist;
        double y = this.m_20186_();
        // y is taken from the top of the MOTION_BLOCKING_NO_LEAVES heightmap there, so summons can
        // land on a roof above Dracosis rather than at his height.
        if (this.m_9236_() instanceof ServerLevel level)
            y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(x), Mth.m_14107_(z));
        // Each summon gets a random yaw and a pitch of 0.
        mob.m_7678_(x, y, z, this.f_19796_.m_188501_() * 360f, 0f);

    }

    // --------------- no despawning ---------------
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

}
