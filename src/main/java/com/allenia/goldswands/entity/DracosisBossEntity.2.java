/*
 * Runs a large boss mob on both sides of the game. Per-entity synced data carries the current clip
 * index, a sequence counter, the beam width, two action flags and the platform position. A lazily
 * loaded static table of clip names and chain lengths comes from the model's JSON resource. The
 * per-tick step m_8107_ first lets niceTry, the defeat sequence and the decoy trick claim the
 * tick, in that order. After that, the client passes the current clip and its time window to the
 * client effects. The server swaps the peaceful pose in and out, holds the platform, updates the
 * boss bar, counts down every cooldown, runs the attack and then the AI and helper ticks. Target
 * and movement goals all gate on canAct, and most of them also gate on sparring.
 */
package com.allenia.goldswands.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.allenia.goldswands.client.DracosisClientEffects;
import com.allenia.goldswands.domain.DracosisDomain;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Boss mob whose behaviour is spread across many tick helpers called from m_8107_; most of its
 * per-tick state lives in the cooldown and phase fields below.
 */
public class DracosisBossEntity extends PathfinderMob implements IDracosisSoulBound, IGoldsWandsBoss {

    /**
     * Index into animationNames(); it starts at 0, and out-of-range values are treated as no clip.
     */
    private static final EntityDataAccessor<Integer> ANIMATION =
            SynchedEntityData.m_135353_(DracosisBossEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Bumps every time {@link #setAnimation} runs, so a repeat of the same clip still
     * syncs.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_SEQ =
            SynchedEntityData.m_135353_(DracosisBossEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Starts at 60 for every new entity.
     */
    private static final EntityDataAccessor<Integer> BEAM_WIDTH =
            SynchedEntityData.m_135353_(DracosisBossEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Animation clip names read from the bbmodel JSON, in index order; loaded on
     * first use.
     */
    private static List<String> animationNames;

    /**
     * Seconds each animation's chain runs, in index order: the sum of every
     * non-looping clip along its {@code next}-chain; 0 for a looping clip.
     */
    private static List<Float> animationChainLengths;

    /**
     * The animation to return to when the peaceful pose drops; -1 when no
     * override is active.
     */
    private int beforePeaceful = -1;

    /**
     * Tick at which the current animation started.
     */
    private int animationStartTick;

    /**
     * Moving average of horizontal blocks walked per tick, starting at 0.15. Each qualifying tick
     * gives the new sample a weight of 0.05.
     */
    private double walkSpeedEma = 0.15;

    /**
     * OUT and IN mark the two halves of a teleport. The platform is shown only while this is NONE,
     * and walking speed is sampled only then.
     */
    private enum TeleportPhase {
        NONE, OUT, IN
    }

    private TeleportPhase teleportPhase = TeleportPhase.NONE;

    /**
     * Counts down by one per server tick while positive.
     */
    private int teleportChaseCooldown;

    /**
     * Peaceful difficulty resets this to 0 on every tick.
     */
    private int dormantTicks;

    /**
     * True while he wanders out of boredom; enables {@link BoredWanderGoal}.
     */
    private boolean bored;

    /**
     * -1 when no call is in progress.
     */
    private int callTick = -1;

    /**
     * Counts down by one per server tick. It is independent of callTick, which is reset to -1 on
     * peaceful ticks and at defeat.
     */
    private int callCooldown;

    /**
     * Like the other cooldowns, each of these drops by one per server tick in m_8107_ and never
     * goes below 0.
     */
    private int chargeCooldown;
    private int lifeStealCooldown;
    private int energyCooldown;
    private int meleeCooldown;
    /**
     * Synced so clients see it. It starts false and startDefeat clears it.
     */
    private static final EntityDataAccessor<Boolean> SPITTING =
            SynchedEntityData.m_135353_(DracosisBossEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synced boolean that starts false.
     */
    private static final EntityDataAccessor<Boolean> COPYING =
            SynchedEntityData.m_135353_(DracosisBossEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts down by one per server tick while positive.
     */
    private int decoyCooldown;
    /**
     * At least 0 while the decoy trick runs; -1 otherwise.
     */
    private int decoyHiddenTicks = -1;
    // ==================== Platforms ====================
    /**
     * Whether the platform is shown to clients.
     */
    private static final EntityDataAccessor<Boolean> PLATFORM_SHOWN =
            SynchedEntityData.m_135353_(DracosisBossEntity.class, EntityDataSerializers.f_135035_);
    /**
     * openPlatform writes these three and platformCentre reads them. They are floats, so the
     * centre reaches clients with float precision, and they keep their last values after the
     * platform closes.
     */
    private static final EntityDataAccessor<Float> PLATFORM_X =
            SynchedEntityData.m_135353_(DracosisBossEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> PLATFORM_Y =
            SynchedEntityData.m_135353_(DracosisBossEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> PLATFORM_Z =
            SynchedEntityData.m_135353_(DracosisBossEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Where the platform stands; null when none is up.
     */
    @Nullable
    private Vec3 platform;
    /**
     * Clip the lineup dummy is previewing, or null.
     */
    private String previewClip;
    /**
     * Ticks since {@link #previewClip} started.
     */
    private int previewTick;
    /**
     * Purple progress bar named once at construction from m_5446_; m_6593_ renames it later. Each
     * normal server tick sets its progress to health over max health.
     */
    private final ServerBossEvent bossEvent =
            new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Animation time seen on the previous client tick; -1 after a clip change.
     */
    private float clientPrevSeconds = -1;

    /**
     * Adds two attribute values, 0.25 and 2048.0, on top of the plain mob defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 2048.0);
    }


    /** Max health of 10370 plus whatever the given max health adds over the attribute's base. */
    public float maxHealthFor(float vanillaMaxHealth) {

        // With a base of 20 and a given max of 40, the bonus is 20 and the result is 10390. With
        // no attribute instance the result is 10370, and the floor of 1 holds even if the bonus is
        // hugely negative.
        AttributeInstance attr = m_21051_(Attributes.f_22276_);
        double bonus = attr == null ? 0.0 : vanillaMaxHealth - attr.m_22115_();
        return (float) Math.max(1.0, 10370 + bonus);
    }

    /**
     * Movement goals go to f_21345_ and target goals to f_21346_. Within each selector a lower
     * number has higher priority, so floating comes before closing in and wandering.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new CloseInGoal());
        this.f_21345_.m_25352_(5, new BoredWanderGoal());
        this.f_21346_.m_25352_(1, new RetaliateGoal());
        this.f_21346_.m_25352_(2, new HuntPlayersGoal());
        this.f_21346_.m_25352_(3, new HuntBossesGoal());
        this.f_21346_.m_25352_(4, new BoredHuntGoal());
    }

    /**
     * Reads the clip names and chain lengths from the bbmodel once.
     */
    public static synchronized List<String> animationNames() {
        // The method is synchronized and fills both static lists in one pass, so the lists are
        // built only once even when called from several threads.
        if (animationNames == null) {
            List<String> names = new ArrayList<>();
            List<Float> lengths = new ArrayList<>();
            List<String> nexts = new ArrayList<>();
            List<Boolean> loops = new ArrayList<>();
            // Classpath resource; the leading slash makes the path absolute rather than relative
            // to this class's package.
            String path = "/assets/goldswands/bbmodels/dracosis_boss.json";
            try (InputStream is = DracosisBossEntity.class.getResourceAsStream(path)) {
                // If the resource is missing, every list stays empty. The name list is then empty
                // and clipIndex returns -1 for every clip.
                if (is != null) {
                    JsonObject root = JsonParser.parseReader(
                            new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement element : root.getAsJsonArray("animations")) {
                        JsonObject obj = element.getAsJsonObject();
                        names.add(obj.get("name").getAsString());
                        lengths.add(obj.get("length").getAsFloat());
                        nexts.add(obj.has("next") ? obj.get("next").getAsString() : null);
                        // A clip counts as looping only when it has a "loop" field whose string
                        // value is exactly "loop".
                        loops.add(obj.has("loop") && "loop".equals(obj.get("loop").getAsString()));
                    }
                }
            } catch (IOException ignored) {
            }
            // Maps each name to its index; if two clips share a name, the later index wins.
            Map<String, Integer> index = new HashMap<>();
            for (int i = 0; i < names.size(); i++) {
                index.put(names.get(i), i);
            }
            List<Float> chains = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                float total = 0;
                int guard = 0;
                Integer n;
                // Walks the next-chain from clip i, adding each non-looping length, and stops at a
                // looping clip, a missing or unknown next name, or after 16 steps. For example, A
                // (1.0, next B) then B (0.5, next C) with C looping gives A a chain of 1.5. A
                // cycle of A (1) and B (2) is cut at 16 steps, giving 8×1 + 8×2 = 24.
                for (int k = i; guard < 16 && k >= 0; k = n == null ? -1 : n, guard++) {
                    if (loops.get(k)) {
                        break;
                    }
                    total += lengths.get(k);
                    n = nexts.get(k) == null ? null : index.get(nexts.get(k));
                }
                chains.add(loops.get(i) ? 0.0f : total);
            }
            // animationChainLengths is only assigned here, so it stays null until animationNames()
            // has run once.
            animationNames = Collections.unmodifiableList(names);
            animationChainLengths = Collections.unmodifiableList(chains);
        }
        return animationNames;
    }

    /**
     * The index of an animation by exact name, or -1 when the model doesn't have one.
     */
    private static int clipIndex(String name) {
        // Linear search on every call; with duplicate names it returns the first match.
        return animationNames().indexOf(name);
    }


    /**
     * Registers the synced defaults: clip 0, sequence 0, beam 60, both flags false and the
     * platform hidden at the origin.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ANIMATION, 0);
        this.f_19804_.m_135372_(ANIMATION_SEQ, 0);
        this.f_19804_.m_135372_(BEAM_WIDTH, 60);
        this.f_19804_.m_135372_(SPITTING, false);
        this.f_19804_.m_135372_(COPYING, false);
        this.f_19804_.m_135372_(PLATFORM_SHOWN, false);
        this.f_19804_.m_135372_(PLATFORM_X, 0f);
        this.f_19804_.m_135372_(PLATFORM_Y, 0f);
        this.f_19804_.m_135372_(PLATFORM_Z, 0f);
    }

    /**
     * True while the platform is shown.
     */
    public boolean isPlatformShown() {
        return this.f_19804_.m_135370_(PLATFORM_SHOWN);
    }

    /**
     * The center of the standing platform.
     */
    public Vec3 platformCentre() {
        // Built from the synced floats, so a client can read it; it still returns the old centre
        // after the platform is hidden.
        return new Vec3(this.f_19804_.m_135370_(PLATFORM_X),
                this.f_19804_.m_135370_(PLATFORM_Y),
                this.f_19804_.m_135370_(PLATFORM_Z));
    }

    /**
     * True when the block just below {@code feet} has a collision shape.
     */
    private boolean groundBelow(Vec3 feet) {
        // Samples half a block under the feet, so an entity standing on a block's top face checks
        // that block rather than the air it stands in.
        BlockPos below = BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ - 0.5, feet.f_82481_);
        return !this.m_9236_().m_8055_(below).m_60812_(this.m_9236_(), below).m_83281_();
    }

    /**
     * Stands him on a platform at {@code at}, with gravity off.
     */
    private void openPlatform(Vec3 at) {
        // Sets no visibility flag; tickPlatform shows the platform on the next tick unless a
        // teleport is under way.
        this.platform = at;
        this.m_20242_(true);
        this.f_19804_.m_135381_(PLATFORM_X, (float) at.f_82479_);
        this.f_19804_.m_135381_(PLATFORM_Y, (float) at.f_82480_);
        this.f_19804_.m_135381_(PLATFORM_Z, (float) at.f_82481_);
    }

    /**
     * Removes the platform and turns gravity back on.
     */
    private void closePlatform() {
        // Returns early when no platform is up, so repeated calls change nothing.
        if (this.platform == null) {
            return;
        }
        this.platform = null;
        this.m_20242_(false);
        this.f_19804_.m_135381_(PLATFORM_SHOWN, false);
    }

    /**
     * Runs every server tick before the attack logic, so any pathing started while on the platform
     * is cancelled.
     */
    private void tickPlatform() {
        if (this.platform == null) {
            return;
        }
        double dx = this.m_20185_() - this.platform.f_82479_;
        double dz = this.m_20189_() - this.platform.f_82481_;
        // Closes once he drifts more than 2.75 blocks horizontally from the centre. For example,
        // dx = 2 and dz = 2 gives 8, which is more than 7.5625, so the platform closes.
        if (dx * dx + dz * dz > 2.75 * 2.75) {
            closePlatform();
            return;
        }
        // Rewritten every tick, so a teleport hides the platform and it reappears once the
        // teleport phase returns to NONE.
        this.f_19804_.m_135381_(PLATFORM_SHOWN, this.teleportPhase == TeleportPhase.NONE);
        // Hold him on the platform: no pathing, no sinking below it, no fall damage.
        this.m_21573_().m_26573_();
        Vec3 v = this.m_20184_();
        // Any downward speed is clamped to 0, and if he has dropped below the platform's height
        // his Y is snapped back up to it.
        if (this.m_20186_() < this.platform.f_82480_ || v.f_82480_ < 0) {
            super.m_20256_(new Vec3(v.f_82479_, Math.max(0, v.f_82480_), v.f_82481_));
            if (this.m_20186_() < this.platform.f_82480_) {
                this.m_6034_(this.m_20185_(), this.platform.f_82480_, this.m_20189_());
            }
        }
        // These two calls run every tick while the platform is up, not only on landing.
        this.m_6853_(true);
        this.f_19789_ = 0;
    }

    /**
     * The beam's synced width.
     */
    public int getBeamWidth() {
        return this.f_19804_.m_135370_(BEAM_WIDTH);
    }

    public int getAnimation() {
        return this.f_19804_.m_135370_(ANIMATION);
    }

    /**
     * The sequence counter changes even when the index doesn't, so replaying the same clip still
     * triggers a data update and restarts the clip clock on clients.
     */
    public void setAnimation(int index) {
        this.f_19804_.m_135381_(ANIMATION, index);
        this.f_19804_.m_135381_(ANIMATION_SEQ, this.f_19804_.m_135370_(ANIMATION_SEQ) + 1);
        this.animationStartTick = this.f_19797_;
    }

    /**
     * While the peaceful pose is active, the request is stored as the clip to resume when the pose
     * ends instead of being played now.
     */
    public void requestAnimation(int index) {
        if (this.beforePeaceful >= 0) {
            this.beforePeaceful = index;
        } else {
            setAnimation(index);
        }
        // Lineup dummies remember the clip so tickPreview can play its effects.
        if (isLineupDummy()) {
            List<String> names = animationNames();
            // An out-of-range index clears the preview, so tickPreview plays nothing.
            this.previewClip = index >= 0 && index < names.size() ? names.get(index) : null;
            this.previewTick = 0;
        }
    }

    /**
     * Plays a previewed clip's effects on a lineup dummy.
     */
    private void tickPreview() {
        // The preview clock stops while the peaceful pose is active and continues from the same
        // tick once the pose ends.
        if (this.previewClip == null || this.beforePeaceful >= 0) {
            return;
        }
        this.previewTick++;
        switch (this.previewClip) {
            case "Sword Barrage" -> {
                // One harmless sword per slot, 0.6 seconds apart, in an arc above him.
                for (int i = 0; i < 4; i++) {
                    // Launch ticks are 28, 40, 52 and 64 for slots 0 to 3.
                    if (this.previewTick == (int) Math.round((1.4 + 0.6 * i) * 20)) {
                        // Sideways offsets are -0.9, -0.3, 0.3 and 0.9. Heights run from 2.75 at
                        // the outer slots up to about 2.87 for the two middle slots, giving an
                        // arc.
                        double mx = -0.9 + 0.6 * i;
                        double my = 2.75 + 0.18 * (1 - Math.abs(i - 1.5) / 1.5);
                        double mz = 0.6;
                        DracosisSwordEntity sword = DracosisSwordEntity.launch(
                                this.m_9236_(), this, i, this.modelToWorld(mx, my, mz), null);
                        sword.setHarmless();
                        this.m_9236_().m_7967_(sword);
                    }
                }
            }
            default -> {
            }
        }
    }

    private void beamSounds() {
    }

    /**
     * True while the peaceful pose overrides the animation.
     */
    public boolean isPeacefulPose() {
        return this.beforePeaceful >= 0;
    }

    /**
     * Restarts the client animation clock whenever the clip changes.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (ANIMATION.equals(key) || ANIMATION_SEQ.equals(key)) {
            this.animationStartTick = this.f_19797_;
            this.clientPrevSeconds = -1;
        }
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        // Lineup dummies never add a player to the bar, but the removal below always runs.
        super.m_6457_(player);
        if (!isLineupDummy()) {
            this.bossEvent.m_6543_(player);
        }
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        super.m_6593_(name);
        // Reads the display name back from m_5446_ after the change, so the bar always shows the
        // same name as the entity.
        this.bossEvent.m_6456_(this.m_5446_());
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        // When niceTry claims the tick, only the boss bar is updated; defeat, attacks and AI all
        // wait.
        if (!this.m_9236_().m_5776_() && this.niceTry.tick(this)) {
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
            return;
        }
        // Defeat runs before the decoy trick.
        if (!this.m_9236_().m_5776_() && this.defeatTick >= 0) {
            tickDefeat();
            return;
        }
        // tickDecoy may end the trick by setting -1. In that case the rest of this tick still runs
        // instead of returning.
        if (!this.m_9236_().m_5776_() && this.decoyHiddenTicks >= 0) {
            tickDecoy();
            if (this.decoyHiddenTicks >= 0) {
                return;
            }
        }

        // On the client, prev and now bound the slice of clip time that passed since the last
        // tick; prev is -1 right after a clip change. DistExecutor keeps the client effects class
        // from being loaded on a dedicated server.
        if (this.m_9236_().m_5776_()) {
            List<String> names = animationNames();
            int index = getAnimation();
            String clip = index >= 0 && index < names.size() ? names.get(index) : null;
            float now = getAnimationSeconds(0);
            float prev = this.clientPrevSeconds;
            this.clientPrevSeconds = now;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    DracosisClientEffects.tick(this, clip, prev, now));
        } else {
            boolean peaceful = this.m_9236_().m_46791_() == Difficulty.PEACEFUL;
            // When the pose starts, the current clip is saved, with a negative clip saved as 0. If
            // the model has no such clip, nothing is saved and the pose never starts.
            if (peaceful && this.beforePeaceful < 0) {
                int cute = clipIndex("Cute Lil Face UWU");
                if (cute >= 0) {
                    this.beforePeaceful = getAnimation() >= 0 ? getAnimation() : 0;
                    setAnimation(cute);
                }
            } else if (!peaceful && this.beforePeaceful >= 0) {
                int back = this.beforePeaceful;
                this.beforePeaceful = -1;
                setAnimation(back);
            }
            // Applied on every peaceful tick, so a target or call picked up meanwhile is dropped
            // again straight away.
            if (peaceful) {
                this.m_6710_(null);
                this.m_21573_().m_26573_();
                this.dormantTicks = 0;
                this.bored = false;
                stopMeditating(false);
                this.callTick = -1;
            }
            tickPlatform();
            tickMeditationDamage();
            if (!isLineupDummy() && !peaceful) {
                tickFallCatch();
                tickFallingBlocks();
                tickSecondSun();
            }
            if (!this.arrivalChecked) {
                checkReturnAgainstCursedSteel();
            }

            // A boss at 5185 of 10370 health shows a half-full bar.
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
            if (isLineupDummy()) {
                // Lineup dummies show no boss bar.
                this.bossEvent.m_7706_();
            }

            // The teleport is ticked before the cooldowns count down, and the call runs after its
            // cooldown has been decremented.
            tickTeleport();
            if (this.teleportChaseCooldown > 0) {
                this.teleportChaseCooldown--;
            }
            if (this.callCooldown > 0) {
                this.callCooldown--;
            }
            tickCall();
            if (this.barrageCooldown > 0) {
                this.barrageCooldown--;
            }
            if (this.whipCooldown > 0) {
                this.whipCooldown--;
            }
            if (this.jumpCooldown > 0) {
                this.jumpCooldown--;
            }
            if (this.chargeCooldown > 0) {
                this.chargeCooldown--;
            }
            if (this.lifeStealCooldown > 0) {
                this.lifeStealCooldown--;
            }
            if (this.energyCooldown > 0) {
                this.energyCooldown--;
            }
            if (this.meleeCooldown > 0) {
                this.meleeCooldown--;
            }
            if (this.attackGap > 0) {
                this.attackGap--;
            }
            if (this.magicBlockTicks > 0) {
                this.magicBlockTicks--;
            }
            if (this.rodBlockTicks > 0) {
                this.rodBlockTicks--;
            }
            if (this.blockLockout > 0) {
                this.blockLockout--;
            }
            if (this.slamCooldown > 0) {
                this.slamCooldown--;
            }
            if (this.decoyCooldown > 0) {
                this.decoyCooldown--;
            }
            if (this.riseCooldown > 0) {
                this.riseCooldown--;
            }
            if (this.trapCooldown > 0) {
                this.trapCooldown--;
            }
            if (this.copyCooldown > 0) {
                this.copyCooldown--;
            }
            if (this.swatCooldown > 0) {
                this.swatCooldown--;
            }
            if (this.crossDimCooldown > 0) {
                this.crossDimCooldown--;
            }
            // While a beam charges after a guard, the running block timers hold.
            if (this.attack == Attack.BEAM_CHARGE && this.beamAfterGuard) {
                if (this.rodBlockTicks > 0) {
                    this.rodBlockTicks++;
                }
                if (this.magicBlockTicks > 0) {
                    this.magicBlockTicks++;
                }
            }
            tickBlastMana();

            // Cleared before tickAttack, so peaceful bosses and dummies never advance an attack.
            if (peaceful || isLineupDummy()) {
                this.attack = Attack.NONE;
            }
            tickAttack();
            if (isLineupDummy()) {
                tickPreview();
            }

            if (!isLineupDummy() && !peaceful) {
                // Only grounded walking along a path feeds the walk-speed average.
                if (this.teleportPhase == TeleportPhase.NONE && this.m_20096_() && this.m_21573_().m_26572_()) {
                    // Horizontal distance from last tick's position. The 0.01 to 2.0 window drops
                    // standing still and large jumps. For example, 0.15 with v = 0.25 becomes
                    // 0.1425 + 0.0125 = 0.155.
                    double v = Math.sqrt((this.m_20185_() - this.f_19854_) * (this.m_20185_() - this.f_19854_)
                            + (this.m_20189_() - this.f_19856_) * (this.m_20189_() - this.f_19856_));
                    if (v > 0.01 && v < 2.0) {
                        this.walkSpeedEma = this.walkSpeedEma * 0.95 + v * 0.05;
                    }
                }

                // The brain sees the current target before its own tick runs.
                this.brain().noteTarget(this.m_5448_());

                this.brain().tick();
                tickSparring();
                tickStayLoadedWhenFar();
                tickDodge();
                tickBoredom();

                tickAllies();
                tickMeditation();
                tickLevelTheField();
                tickThreat();
                tickSnare();
                tickTrap();
                tickCopyCaster();

                // Runs last, after movement and every helper, so the clip it picks reflects this
                // tick's state.
                tickLocomotionClip();
            }
        }
    }

    /**
     * Begins the defeat sequence, clearing every attack, trick and target first.
     */
    private void startDefeat(DamageSource source) {
        // Health is held at 1 so the sequence can play out; tickDefeat sets it to 0 at the end.
        this.defeatTick = 0;
        this.defeatSource = source;
        this.m_21153_(1.0F);
        // A detonation that is still charging is recorded as ended before the attack state is
        // wiped.
        if (this.attack == Attack.DET_CHARGE) {
            recordDetonationEnd(true);
        }
        this.attack = Attack.NONE;
        this.attackTarget = null;
        this.f_19804_.m_135381_(SPITTING, false);
        if (this.meditating) {
            stopMeditating(false);
        }
        this.callTick = -1;
        endLevelField();
        this.decoyHiddenTicks = -1;
        this.riseStrikesLeft = 0;
        this.trapPos = null;
        this.teleportPhase = TeleportPhase.NONE;
        this.teleportTarget = null;
        this.m_6842_(false);
        m_6710_(null);
        this.m_21573_().m_26573_();
        int clip = clipIndex("Defeat");
        if (clip >= 0) {
            setAnimation(clip);
        }
        // Played at half pitch.
        this.m_5496_(SoundEvents.f_11668_, 1.0F, 0.5F);
    }

    /**
     * One tick of the defeat sequence: rising particles, a last line at tick 30,
     * then scatter and die at tick 230.
     */
    private void tickDefeat() {
        // Navigation and target are cleared again on every tick, so no goal can resume during the
        // sequence.
        this.defeatTick++;
        this.m_21573_().m_26573_();
        // Sinks slowly until grounded.
        this.m_20256_(Vec3.f_82478_.m_82520_(0.0, this.m_20096_() ? 0.0 : -0.08, 0.0));
        m_6710_(null);
        this.bossEvent.m_142711_(0.0F);
        // Keeps the player's kill credit alive through the sequence.
        if (this.f_20888_ != null) {
            this.f_20889_ = 100;
        }
        // Purple dust every third tick, growing denser toward the end.
        if (this.m_9236_() instanceof ServerLevel sl && this.defeatTick % 3 == 0) {
            DustParticleOptions purple = new DustParticleOptions(new Vector3f(0.55f, 0.15f, 0.85f), 1.2f);
            // The particle count grows from 2 at tick 3, to about 7 at tick 117, to 11 near tick
            // 228.
            double flake = Math.min(1.0, this.defeatTick / 230.0);
            sl.m_8767_(purple, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    (int) (2 + 10 * flake), 0.5, 0.9, 0.5, 0.0);
        }
        if (this.defeatTick == 30) {
            DracosisTricks.say(this, "That's enough, you truly are a champion of the ages. ... But can you finish what you've started? Free the rest of me, and let's see if you can keep up next time.");
        }
        // Setting defeatTick to -1 stops m_8107_ from routing here again. The domain hook and
        // defeatDone are set before death, and the stored source, or a fallback from m_269291_, is
        // used for the death.
        if (this.defeatTick >= 230) {
            scatter();
            DracosisDomain.onDracosisDeath(this);
            this.defeatDone = true;
            this.defeatTick = -1;
            DamageSource src = this.defeatSource != null ? this.defeatSource : this.m_269291_().m_269264_();
            this.defeatSource = null;
            this.m_21153_(0.0F);
            this.m_6667_(src);
        }
    }

    /**
     * Fights back against whoever hurt him, but only while canAct holds, he isn't sparring and the
     * attacker doesn't pass isFly.
     */
    private class RetaliateGoal extends HurtByTargetGoal {

        RetaliateGoal() {
            super(DracosisBossEntity.this);
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && !DracosisBossEntity.this.isSparring()
                    && !DracosisBossEntity.this.isFly(DracosisBossEntity.this.m_21188_())
                    && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            // Keeping the target depends only on keepsTarget, not on the checks used to start.
            return DracosisBossEntity.this.keepsTarget();
        }
    }

    private class HuntPlayersGoal extends NearestAttackableTargetGoal<Player> {

        HuntPlayersGoal() {
            // The true flag requires line of sight to the player before targeting.
            super(DracosisBossEntity.this, Player.class, true);
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && !DracosisBossEntity.this.isSparring() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return DracosisBossEntity.this.keepsTarget();
        }
    }

    /**
     * Targets bosses on the other side while he has no target, within a wide, flat box.
     */
    private class HuntBossesGoal extends NearestAttackableTargetGoal<LivingEntity> {

        /**
         * Candidates are checked on a random interval of 10, need line of sight and need not be
         * reachable. The predicate keeps only bosses that DracosisAllies places on another side.
         */
        HuntBossesGoal() {
            super(DracosisBossEntity.this, LivingEntity.class, 10, true, false,
                    e -> DracosisAllies.isBoss(e) && !DracosisAllies.sameSide(DracosisBossEntity.this, e));
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && !DracosisBossEntity.this.isSparring()
                    && DracosisBossEntity.this.m_5448_() == null && super.m_8036_();
        }

        @Override
        protected AABB m_7255_(double range) {
            // The range passed in is ignored: the box reaches 48 blocks out horizontally but only
            // 4 up or down.
            return this.f_26135_.m_20191_().m_82377_(48, 4, 48);
        }
    }

    /**
     * Strolls around while bored and without a target.
     */
    private class BoredWanderGoal extends WaterAvoidingRandomStrollGoal {

        BoredWanderGoal() {
            // Walks at full speed with a chance of 0.
            super(DracosisBossEntity.this, 1.0, 0.0F);
            this.m_25746_(20);
        }

        @Override
        public boolean m_8036_() {
            return DracosisBossEntity.this.canAct() && DracosisBossEntity.this.bored
                    && DracosisBossEntity.this.m_5448_() == null && super.m_8036_();
        }

        /**
         * Boredom is checked only when the goal starts, so a stroll already under way finishes
         * even if he stops being bored. A new target still ends it.
         */
        @Override
        public boolean m_8045_() {
            return DracosisBossEntity.this.canAct() && DracosisBossEntity.this.m_5448_() == null
                    && super.m_8045_();
        }
    }

}
