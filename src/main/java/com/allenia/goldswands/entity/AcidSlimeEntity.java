/*
 * Defines a boss slime that holds fixed stats, shows a boss bar to players who track it, and
 * fights back against whoever last hit it. Every 100 server ticks it picks one of nine spells at
 * random. Five of them fire an AcidSlimeBallEntity, which carries an AimedSpell and whose payload
 * is resolved through applyAimedSpell. The other four resolve on the spot around the slime, except
 * acid rain, which keeps a countdown that the per-tick update drains. The cast cooldown and the
 * rain countdown are the only spell state, and neither is written to the save tag.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * ------------------------- ACID SLIME -------------------------
 *
 * A large boss slime that periodically casts a random acid-themed spell.
 * Spells fall into two families:
 *
 *   - AIMED projectile spells — a hurled AcidSlimeBallEntity carries the payload
 *     (damage, a status effect, or both) and applies it on impact.
 *
 *   - AOE / directed spells — resolved instantly (buckshot, regurgitate, dissolve)
 *     or as a short-lived lingering effect (acid rain).
 *
 * Boss behaviour:
 *   - forceStats -> max health / attack / speed pinned on spawn AND load
 *   - removeWhenFarAway override -> a boss never despawns
 *   - bossEvent / ServerBossEvent -> one boss bar per boss
 */
public class AcidSlimeEntity extends Slime implements IGoldsWandsBoss {

    /**
     * Passed to the size setter during spawn finalization, so every naturally finalized spawn is
     * size 12 no matter what size the superclass picked.
     */
    public static final int ACID_SLIME_SIZE = 12;

    // ---- Boss statistics ----
    private static final double MAX_HEALTH = 500.0D;
    private static final double ATTACK_DAMAGE = 4.0D;
    private static final double MOVEMENT_SPEED = 0.6D;

    // ---- Spellcasting ----
    private static final int SPELL_CAST_INTERVAL_TICKS = 100; // ~5 seconds between casts
    /**
     * Serves both as the target search radius, compared squared (20 gives 400), and as the length
     * of the dissolve ray.
     */
    private static final double SPELL_RANGE = 20.0D;
    /**
     * Handed to the projectile's shoot call with zero inaccuracy, so aimed spells fly straight at
     * the aim point.
     */
    private static final float SLIME_BALL_SPEED = 1.0F;

    // ---- Boss bar + spell state ----
    private static final Component BOSS_NAME = Component.m_237115_("entity.goldswands.acid_slime");
    /**
     * One bar per slime instance; players are added and removed in the tracking hooks below, and
     * its fill is refreshed every tick.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(BOSS_NAME, BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Starts at the full interval, so a new or reloaded slime waits 100 ticks before its first
     * cast.
     */
    private int spellCastCooldown = SPELL_CAST_INTERVAL_TICKS;
    /**
     * Zero means no rain is active; castAcidRain sets it to 160, and casting again while rain is
     * active restarts the countdown instead of adding to it.
     */
    private int acidRainTicksRemaining = 0;

    // ---- Acid particles (Vibrant Green) ----
    private static final Vector3f ACID_GREEN = new Vector3f(0.714F, 0.851F, 0.298F); // #B6D94C
    /**
     * The 1.0 is the dust scale; the acid rain and the dissolve trail both use this one instance.
     */
    private static final DustParticleOptions ACID_GREEN_DUST = new DustParticleOptions(ACID_GREEN, 1.0F);

    // ---- Spit Ball (direct damage + Acid) ----
    private static final float SPITBALL_DAMAGE = 2.0F;        // 1 heart
    private static final int SPITBALL_ACID_AMPLIFIER = 1;     // Acid II...
    private static final int SPITBALL_ACID_DURATION_TICKS = 140; // ...for 7s

    // ---- Acid Buckshot (AOE) ----
    private static final double BUCKSHOT_RADIUS = 6.0D;
    private static final int BUCKSHOT_CONFUSION_AMPLIFIER = 1; // Confusion II...
    private static final int BUCKSHOT_CONFUSION_DURATION_TICKS = 300; // ...for 15s
    private static final int BUCKSHOT_IGNITE_SECONDS = 15;

    // ---- Regurgitate (cone AOE debuffs) ----
    private static final double REGURGITATE_RANGE = 10.0D;
    private static final double REGURGITATE_HALF_ANGLE_DEG = 40.0D;
    private static final int REGURGITATE_WEAKNESS_AMPLIFIER = 3;  // Weakness IV...
    private static final int REGURGITATE_WEAKNESS_DURATION_TICKS = 100; // ...for 5s
    private static final int REGURGITATE_SLOWNESS_DURATION_TICKS = 100; // Slowness I for 5s

    // ---- Corrode / Acid Reflux / Dissolve constants ----
    private static final int CORRODE_VULNERABILITY_DURATION_TICKS = 600;   // 30s Vulnerability
    /**
     * Subtracted from the player's food level and clamped at zero: a level of 20 drops to 12, a
     * level of 5 drops to 0.
     */
    private static final int ACID_REFLUX_HUNGER_REMOVED = 8;
    private static final int ACID_REFLUX_NAUSEA_DURATION_TICKS = 180;       // 9s Nausea
    /**
     * Compared with >=, so a block whose resistance is exactly 1200 is refused as well.
     */
    private static final float DISSOLVE_EXPLOSION_RESISTANCE_THRESHOLD = 1200.0F;

    // ---- Optic Blight constants ----
    private static final int OPTIC_BLIGHT_BLINDNESS_DURATION_TICKS = 200;   // 10s Blindness

    // ---- Acid Rain (lingering AOE) ----
    private static final double ACID_RAIN_RADIUS = 3.0D;
    private static final float ACID_RAIN_DAMAGE = 1.0F;
    private static final int ACID_RAIN_ACID_AMPLIFIER = 2;        // Acid III...
    /**
     * Rain hits land every 10 ticks, so this 30-tick effect is granted again long before it runs
     * out while a target stays inside the rain.
     */
    private static final int ACID_RAIN_ACID_REFRESH_TICKS = 30;   // ...re-applied for 30 ticks
    /**
     * 160 ticks hold exactly 16 tick counts divisible by 10, so one rain delivers 16 damage
     * pulses.
     */
    private static final int ACID_RAIN_DURATION_TICKS = 160;      // rain lingers 8 seconds

    public AcidSlimeEntity(EntityType<? extends Slime> entityType, Level level) {
        super(entityType, level);
    }

    // ---------------------------------------------------------------------
    // Stats
    // ---------------------------------------------------------------------

    /** Base attributes for the boss: max health, movement speed and attack damage. */
    public static AttributeSupplier.Builder createAttributes() {
        // Defaults registered with the entity type; forceStats writes the same three values again
        // after spawn and after load.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)   // max health
                .m_22268_(Attributes.f_22279_, MOVEMENT_SPEED) // movement speed
                .m_22268_(Attributes.f_22281_, ATTACK_DAMAGE); // attack damage
    }

    /** Force the boss stats over whatever finalizeSpawn / readAdditionalSaveData applied. */
    private void forceStats() {
        // Max health is raised first so the health set on the next line can reach the full 500.
        this.m_21051_(Attributes.f_22276_).m_22100_(MAX_HEALTH);
        // Always refills to 500, which is why the load path reads the saved health from the tag
        // and sets it again afterwards.
        this.m_21153_((float) MAX_HEALTH);
        this.m_21051_(Attributes.f_22281_).m_22100_(ATTACK_DAMAGE);
        this.m_21051_(Attributes.f_22279_).m_22100_(MOVEMENT_SPEED);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // Order matters: the superclass spawn runs first, then the size call resets health for
        // size 12, and only then can forceStats overwrite those size-derived values with the boss
        // stats.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        this.m_7839_(ACID_SLIME_SIZE, true); // true: reset health for the new size
        forceStats();
        return result;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // The superclass load runs first and may restore size-derived values; forceStats then pins
        // the stats again. A saved health of 320 comes back as 320, a saved 800 is clamped to 500,
        // and a missing key gives 500.
        super.m_7378_(tag);
        // Reapply the boss stats on load and clamp the saved health to the boss maximum.
        float savedHealth = tag.m_128441_("Health") ? tag.m_128457_("Health") : (float) MAX_HEALTH;
        forceStats();
        this.m_21153_(Math.min(savedHealth, (float) MAX_HEALTH));
    }

    // ---------------------------------------------------------------------
    // Targeting
    // ---------------------------------------------------------------------

    @Override
    protected void m_8099_() {
        // The inherited goals are registered first; this adds a priority 0 entry to the target
        // selector.
        super.m_8099_();
        // Priority 0: retaliate against the last attacker.
        this.f_21346_.m_25352_(0, new DefendSelfGoal());
    }

    /** Targets the last attacker once per new hit. */
    private class DefendSelfGoal extends TargetGoal {
        /**
         * Holds the hit counter value seen when the goal last fired; it starts at 0, so the first
         * hit with a different value can fire it.
         */
        private int handled;

        DefendSelfGoal() {
            super(AcidSlimeEntity.this, false);
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            // Fires only while an attacker is set, the counter has moved since the last retarget,
            // and the attacker passes the default targeting check.
            LivingEntity attacker = AcidSlimeEntity.this.m_21188_();
            return attacker != null
                    && AcidSlimeEntity.this.m_21213_() != this.handled
                    && this.m_26150_(attacker, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            // The counter is recorded when the target is taken, so the goal can fire again only
            // after a new hit changes it.
            AcidSlimeEntity.this.m_6710_(AcidSlimeEntity.this.m_21188_());
            this.handled = AcidSlimeEntity.this.m_21213_();
            super.m_8056_();
        }
    }

    // ---------------------------------------------------------------------
    // Despawning
    // ---------------------------------------------------------------------

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returns false for any distance, so distance never causes the boss to despawn.
        return false;
    }

    // ---------------------------------------------------------------------
    // Boss bar
    // ---------------------------------------------------------------------

    /** Shows the boss bar to a player who starts tracking the boss. */
    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // The superclass runs before the bar is shown to the player.
        bossEvent.m_6543_(player);
    }

    /** Removes the boss bar for a player who stops tracking the boss. */
    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        // Mirrors the add above, so a player who stops tracking no longer sees the bar.
        bossEvent.m_6539_(player);
    }

    /** Tracks damage into the boss bar's filled fraction and runs per-tick spell casting. */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Runs before the server check. At 250 of 500 health the bar shows 0.5.
        bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        // On the client nothing below runs, so spells, rain and the cooldown advance only on the
        // server.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Rain is ticked before the cast check, so rain started this tick gives its first
        // particles and damage on the next tick.
        if (this.acidRainTicksRemaining > 0) {
            tickAcidRain(level);
        }
        // Pre-decrement means a cooldown of 100 casts on the 100th call. It is reset before
        // casting, so a spell that finds no target still uses up the slot.
        if (--this.spellCastCooldown <= 0) {
            this.spellCastCooldown = SPELL_CAST_INTERVAL_TICKS;
            castRandomAcidSpell(level);
        }
    }

    /** Current combat target if alive and within range, else the nearest player in range, else null. */
    @Nullable
    private LivingEntity findTarget(ServerLevel level, double range) {
        // The current target is kept while it is alive and within range, e.g. 18 blocks away gives
        // 324, which is under 400.
        LivingEntity current = this.m_5448_();
        if (current != null && current.m_6084_() && this.m_20280_(current) <= range * range) {
            return current;
        }
        // The fallback looks only for players, inside a box grown by range on each axis, and never
        // checks the true distance, so a player near a box corner farther than 20 blocks can still
        // be chosen. An empty list gives null.
        return level.m_45976_(Player.class, this.m_20191_().m_82400_(range))
                .stream()
                .filter(LivingEntity::m_6084_)
                .min((a, b) -> Double.compare(this.m_20280_(a), this.m_20280_(b)))
                .orElse(null);
    }

    private void castRandomAcidSpell(ServerLevel level) {
        // 9 equally likely spells.
        switch (this.f_19796_.m_188503_(9)) {
            case 0 -> launchAimedSpell(level, AimedSpell.SPITBALL);
            case 1 -> castBuckshot(level);
            case 2 -> castRegurgitate(level);
            case 3 -> launchAimedSpell(level, AimedSpell.CORRODE);
            case 4 -> launchAimedSpell(level, AimedSpell.ACID_REFLUX);
            case 5 -> castDissolve(level);
            case 6 -> launchAimedSpell(level, AimedSpell.PUKE);
            case 7 -> launchAimedSpell(level, AimedSpell.OPTIC_BLIGHT);
            default -> castAcidRain(level);
        }
    }

    /** Spells delivered by an AcidSlimeBallEntity. Selected before any target is looked up. */
    public enum AimedSpell {
        // pitch: pitch of the cast sound
        SPITBALL(1.0F, false),
        CORRODE(0.7F, false),
        ACID_REFLUX(0.6F, true),
        PUKE(0.6F, false),
        OPTIC_BLIGHT(0.5F, true);

        final float pitch;
        /** Whether the projectile uses an ash trail. */
        final boolean ashTrail;

        AimedSpell(float pitch, boolean ashTrail) {
            this.pitch = pitch;
            this.ashTrail = ashTrail;
        }
    }

    /** Plays the cast sound, then hurls an AcidSlimeBallEntity from the slime's eyes at the target. */
    private void launchAimedSpell(ServerLevel level, AimedSpell spell) {
        // The target is searched only after the spell was rolled; with nobody in range the spell
        // is silently dropped, with no sound and no ball.
        LivingEntity target = this.findTarget(level, SPELL_RANGE);
        if (target == null) {
            return;
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11917_, SoundSource.HOSTILE, 1.0F, spell.pitch);
        Vec3 start = this.m_146892_(); // the slime's eyes read as its maw
        // Aims from the eye position at the target's mid-height. The raw offset is passed on, and
        // its length doesn't matter because the speed argument sets the velocity.
        Vec3 aim = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(start);
        // The ball is built with this slime as owner and with the spell, which is what
        // applyAimedSpell is later given.
        AcidSlimeBallEntity ball = new AcidSlimeBallEntity(level, this, spell);
        ball.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        ball.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, SLIME_BALL_SPEED, 0.0F);
        level.m_7967_(ball);
    }

    /** Applies an aimed spell's damage / status effects to the target it hit. */
    void applyAimedSpell(AimedSpell spell, LivingEntity target) {
        // Applies nothing unless running on the server.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        switch (spell) {
            case SPITBALL -> {
                // The damage source receives this slime for both of its entity arguments.
                target.m_6469_(level.m_269111_().m_269104_(this, this), SPITBALL_DAMAGE);
                // Each grant through ModEffectStacking passes its own key string along with the
                // effect instance.
                ModEffectStacking.grant(target, "acid_slime_spitball",
                        new MobEffectInstance(ModEffects.ACID_BURNS.get(), SPITBALL_ACID_DURATION_TICKS, SPITBALL_ACID_AMPLIFIER));
            }
            case CORRODE -> {
                ModEffectStacking.grant(target, "acid_slime_corrode_vulnerability",
                        new MobEffectInstance(ModEffects.VULNERABILITY.get(), CORRODE_VULNERABILITY_DURATION_TICKS, 0));
                // Strip every beneficial effect from the target.
                for (MobEffectInstance effect : List.copyOf(target.m_21220_())) {
                    if (effect.m_19544_().m_19486_()) {
                        target.m_21195_(effect.m_19544_());
                    }
                }
            }
            case ACID_REFLUX -> {
                if (target instanceof Player player) {
                    FoodData food = player.m_36324_();
                    // Only players lose food; any living target still gets the nausea below.
                    food.m_38705_(Math.max(0, food.m_38702_() - ACID_REFLUX_HUNGER_REMOVED));
                }
                ModEffectStacking.grant(target, "acid_slime_reflux_nausea",
                        new MobEffectInstance(MobEffects.f_19604_, ACID_REFLUX_NAUSEA_DURATION_TICKS, 0));
            }
            case PUKE -> {
                // Moves every non-beneficial effect on the slime to the target with its remaining
                // duration and amplifier, then removes it from the slime; a copy is needed because
                // the removal changes the slime's own collection. With no such effects on the
                // slime the spell does nothing.
                for (MobEffectInstance effect : List.copyOf(this.m_21220_())) {
                    MobEffect effectType = effect.m_19544_();
                    if (effectType.m_19486_()) {
                        continue; // keep beneficial effects, pass on the rest
                    }
                    // The key includes the effect type, so each passed-on effect is granted under
                    // its own key.
                    ModEffectStacking.grant(target, "acid_slime_puke_" + effectType,
                            new MobEffectInstance(effectType, effect.m_19557_(), effect.m_19564_()));
                    this.m_21195_(effectType);
                }
            }
            case OPTIC_BLIGHT -> ModEffectStacking.grant(target, "acid_slime_optic_blight_blindness",
                    new MobEffectInstance(MobEffects.f_19610_, OPTIC_BLIGHT_BLINDNESS_DURATION_TICKS, 0));
        }
    }

    /** ACID BUCKSHOT: instant 6-block radius blast, no projectile. */
    private void castBuckshot(ServerLevel level) {
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11917_, SoundSource.HOSTILE, 1.0F, 1.0F);
        // The search area is a box and no distance check follows, so any living entity in the box
        // corners past 6 blocks is hit as well, other mobs included.
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, this.m_20191_().m_82400_(BUCKSHOT_RADIUS))) {
            if (entity == this) {
                continue;
            }
            ModEffectStacking.grant(entity, "acid_slime_buckshot_confusion",
                    new MobEffectInstance(MobEffects.f_19604_, BUCKSHOT_CONFUSION_DURATION_TICKS, BUCKSHOT_CONFUSION_AMPLIFIER));
            // Set on fire for 15 seconds.
            entity.m_20254_(BUCKSHOT_IGNITE_SECONDS);
            // Acid I for 7s on top.
            ModEffectStacking.grant(entity, "acid_slime_buckshot_acid",
                    new MobEffectInstance(ModEffects.ACID_BURNS.get(), 140, 0));
        }
    }

    /** REGURGITATE: instant 10-block cone in front of the maw. */
    private void castRegurgitate(ServerLevel level) {
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11917_, SoundSource.HOSTILE, 1.5F, 0.8F);
        Vec3 origin = this.m_146892_();
        Vec3 look = this.m_20154_(); // direction the maw is facing
        // cos 40° is about 0.766, so the cone covers 80° in total.
        double cosHalfAngle = Math.cos(Math.toRadians(REGURGITATE_HALF_ANGLE_DEG));
        // The box only gathers candidates; the true distance and angle checks below do the
        // filtering.
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, this.m_20191_().m_82400_(REGURGITATE_RANGE))) {
            if (entity == this) {
                continue;
            }
            // Measures from the maw to the entity's mid-height, matching the aim point of the
            // projectile spells.
            Vec3 toEntity = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D).m_82546_(origin);
            double dist = toEntity.m_82553_();
            // Entities beyond 10 blocks are dropped, and so is an almost zero offset, which could
            // not be normalized.
            if (dist > REGURGITATE_RANGE || dist < 0.0001D) {
                continue;
            }
            // Dot product of unit vectors: an entity straight ahead gives 1 and is hit, one 60°
            // off gives 0.5, which is below 0.766, and is skipped.
            if (toEntity.m_82541_().m_82526_(look) < cosHalfAngle) {
                continue; // outside the 80° cone
            }
            ModEffectStacking.grant(entity, "acid_slime_regurgitate_weakness",
                    new MobEffectInstance(MobEffects.f_19613_, REGURGITATE_WEAKNESS_DURATION_TICKS, REGURGITATE_WEAKNESS_AMPLIFIER));
            ModEffectStacking.grant(entity, "acid_slime_regurgitate_slowness",
                    new MobEffectInstance(MobEffects.f_19597_, REGURGITATE_SLOWNESS_DURATION_TICKS, 0));
        }
    }

    /**
     * DISSOLVE: destroys the first block within 20 blocks on the line towards the target
     * (or along the slime's look direction if there is none).
     * Refuses air, unbreakable blocks and blocks with explosion resistance >= threshold.
     * Honours ForgeEventFactory.getMobGriefingEvent. Leaves a green ParticleBatch trail.
     */
    private void castDissolve(ServerLevel level) {
        Vec3 start = this.m_146892_();
        // Aim from slime eyes at the aimed target; fall back to look direction if none.
        LivingEntity target = this.findTarget(level, SPELL_RANGE);
        // The direction is normalized so that scaling it by SPELL_RANGE gives a 20-block ray.
        Vec3 look = target != null
                ? target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(start).m_82541_()
                : this.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(SPELL_RANGE));

        // Traces against block collision shapes, ignores fluids, and passes the slime as the
        // context entity.
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A miss ends the spell before any trail or sound.
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return; // nothing to dissolve
        }
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return; // air
        }
        // Skip unbreakable blocks (negative destroy speed).
        if (state.m_60800_(level, pos) < 0.0F) {
            return;
        }
        // Skip blocks that are too explosion-resistant.
        if (state.m_60734_().m_7325_() >= DISSOLVE_EXPLOSION_RESISTANCE_THRESHOLD) {
            return;
        }
        // Particle trail from the slime to the block (single ParticleBatch dispatch)
        spawnTrail(level, start, Vec3.m_82512_(pos));
        level.m_5594_(null, pos, SoundEvents.f_11917_, SoundSource.HOSTILE, 1.0F, 0.8F);
        // Honour mob griefing rules
        if (ForgeEventFactory.getMobGriefingEvent(level, this)) {
            // Breaking only happens if the mob griefing event allows it.
            level.m_46961_(pos, false); // false = no item drop (dissolved)
        }
    }

    /** ACID RAIN: lingering 3-block AoE that rains Acid III + 1 HP. */
    private void castAcidRain(ServerLevel level) {
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11917_, SoundSource.HOSTILE, 1.5F, 0.6F);
        // Only starts the countdown; the damage and particles come from tickAcidRain on later
        // ticks.
        this.acidRainTicksRemaining = ACID_RAIN_DURATION_TICKS;
    }

    /** Lingering rain tick: acid rain particles every tick, damage/acid every 10 ticks. */
    private void tickAcidRain(ServerLevel level) {
        // Decremented first, so after 160 calls the count reaches 0 and the per-tick update stops
        // calling this.
        this.acidRainTicksRemaining--;
        ParticleBatch particleBatch = new ParticleBatch(level);
        // Three random points per tick. Taking the square root of the uniform roll spreads them
        // evenly over the disc instead of bunching them at the centre: a roll of 0.25 gives r =
        // 1.5.
        for (int i = 0; i < 3; i++) {
            double angle = this.f_19796_.m_188500_() * 2.0D * Math.PI;
            double r = ACID_RAIN_RADIUS * Math.sqrt(this.f_19796_.m_188500_());
            double x = this.m_20185_() + r * Math.cos(angle);
            double z = this.m_20189_() + r * Math.sin(angle);
            // Each point gets green dust 2 blocks above the slime's base and a second particle 0.1
            // above it.
            particleBatch.add(ACID_GREEN_DUST, x, this.m_20186_() + 2.0D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            particleBatch.add(ParticleTypes.f_123769_, x, this.m_20186_() + 0.1D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        // All six particles for this tick go out in one dispatch.
        particleBatch.send();
        // The pulse timing follows the entity's own tick counter, not the rain countdown, so where
        // the pulses fall depends on the slime's age, but there are still 16 per rain.
        if (this.f_19797_ % 10 != 0) {
            return;
        }
        // The same box search without a distance check, so reach extends into the box corners.
        for (LivingEntity target : level.m_45976_(LivingEntity.class, this.m_20191_().m_82400_(ACID_RAIN_RADIUS))) {
            if (target == this) {
                continue;
            }
            target.m_6469_(level.m_269111_().m_269104_(this, this), ACID_RAIN_DAMAGE);
            ModEffectStacking.grant(target, "acid_slime_acid_rain",
                    new MobEffectInstance(ModEffects.ACID_BURNS.get(), ACID_RAIN_ACID_REFRESH_TICKS, ACID_RAIN_ACID_AMPLIFIER));
        }
    }

    // ---------------------------------------------------------------------
    // Particle helper
    // ---------------------------------------------------------------------

    /** Green dust trail interpolated in 0.5-block steps between start and end (single batched dispatch). */
    private void spawnTrail(ServerLevel level, Vec3 start, Vec3 end) {
        // Points closer than 0.0001 apart produce no trail and avoid a division by a near-zero
        // distance.
        Vec3 toEnd = end.m_82546_(start);
        double dist = toEnd.m_82553_();
        if (dist < 0.0001D) {
            return;
        }
        // Unit direction, so t below is in blocks.
        Vec3 step = toEnd.m_82490_(1.0D / dist);
        ParticleBatch particleBatch = new ParticleBatch(level);
        // Samples start at t = 0 and never reach the end point itself: a distance of 3.2 gives
        // points at 0, 0.5 and so on up to 3.0, seven particles in all.
        for (double t = 0.0D; t < dist; t += 0.5D) {
            Vec3 pos = start.m_82549_(step.m_82490_(t));
            particleBatch.add(ACID_GREEN_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        particleBatch.send();
    }
}
