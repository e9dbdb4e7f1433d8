package com.allenia.goldswands.entity;

import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Ambient butterfly that flies freely around a home point.
 *
 * Behaviour, in priority order:
 *  - {@link #tickResting()}: sit pinned on a flower until the rest timer runs
 *    out, the flower goes away, or we get hit.
 *  - {@link #tickVisit()}: hover around a still player, animal or villager.
 *  - {@link #tickFlower()}: fly to a flower we found nearby and land on it.
 *  - {@link #tickWander()}: the default — smoothly steer toward random points
 *    inside a home radius, scanning for flowers and still companions while we
 *    do it.
 */
public class ButterflyEntity extends AmbientCreature {

    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.m_135353_(ButterflyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_RESTING = SynchedEntityData.m_135353_(ButterflyEntity.class, EntityDataSerializers.f_135035_);

    /** Cruise speed toward an autonomous wander target. */
    private static final double CRUISE_SPEED = 0.11D;
    /** Home leash radius, in blocks. */
    private static final double HOME_RADIUS = 12.0D;
    /** A wander point needs solid ground within this many blocks below it. */
    private static final int MAX_GROUND_GAP = 6;

    /** Per-tick odds (1-in-N) of scanning for a flower while wandering. */
    private static final int FLOWER_SEARCH_ONE_IN = 140;
    private static final int FLOWER_SEARCH_RADIUS = 6;
    /** Per-tick odds (1-in-N) of looking for an idle companion to hover near. */
    private static final int VISIT_SEARCH_ONE_IN = 220;
    /** Range within which we'll lock onto a still player/animal/villager. */
    private static final double VISIT_SEARCH_RADIUS = 10.0D;
    /** Maximum concurrent butterflies hovering around one host. */
    private static final int MAX_VISITORS_PER_MOB = 4;
    /** A host counts as still if it moved no more than this much in the last tick. */
    private static final double STILL_THRESHOLD = 0.01D;
    /** Host "walked off" if it moved more than this much in the last tick. */
    private static final double WALKED_OFF_THRESHOLD = 0.08D;

    @Nullable private Vec3 wanderTarget;
    @Nullable private BlockPos flowerTarget;       // flower we're cruising toward
    @Nullable private BlockPos restingOn;          // flower we're currently perched on
    @Nullable private LivingEntity visitTarget;    // idle creature we're hovering near
    @Nullable private BlockPos home;
    private int stateTicks;                        // ticks spent on the current task
    private int stateDuration;                     // how long the current task should last
    private int restTicks;                         // ticks remaining at the perch
    private int flowerCooldown;                    // ticks until we'll look for another flower
    private int visitCooldown;                     // ticks until we'll look for another passerby
    private final float flutterPhase;

    public ButterflyEntity(EntityType<? extends ButterflyEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.flutterPhase = this.f_19796_.m_188501_() * 6.2831855F;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 2.0D);
    }

    public static boolean checkButterflySpawnRules(EntityType<? extends Entity> type, LevelAccessor level,
                                                   MobSpawnType reason, BlockPos pos, RandomSource random) {
        BlockState ground = level.m_8055_(pos.m_7495_());
        return ground.m_204336_(BlockTags.f_184228_) || ground.m_60713_(Blocks.f_152544_);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_VARIANT, 0);
        this.f_19804_.m_135372_(DATA_RESTING, false);
    }

    public int getVariant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    public void setVariant(int variant) {
        this.f_19804_.m_135381_(DATA_VARIANT, Math.floorMod(variant, ButterflyVariants.count()));
    }

    /** Whether we're currently perched, sitting still on a flower. */
    public boolean isResting() {
        return this.f_19804_.m_135370_(DATA_RESTING);
    }

    private void setResting(boolean resting) {
        this.f_19804_.m_135381_(DATA_RESTING, resting);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData groupData,
                                  @Nullable CompoundTag tag) {
        setVariant(this.f_19796_.m_188503_(ButterflyVariants.count()));
        this.home = this.m_20183_();
        return super.m_6518_(level, difficulty, reason, groupData, tag);
    }

    @Override
    protected Component m_5677_() {
        return Component.m_237115_("entity.goldswands.butterfly." + ButterflyVariants.keyOf(getVariant()));
    }

    public int m_213860_() {
        return 1 + this.f_19796_.m_188503_(2);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Variant", this.getVariant());
        if (this.home != null) {
            tag.m_128365_("Home", NbtUtils.m_129224_(this.home));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setVariant(tag.m_128451_("Variant"));
        if (tag.m_128441_("Home")) {
            this.home = NbtUtils.m_129239_(tag.m_128469_("Home"));
        }
    }

    // --- Not pushable, no fall damage, silent ---

    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity entity) {}
    @Override protected void m_6138_() {}
    @Override protected void m_7840_(double fallDistance, boolean onGround, BlockState state, BlockPos pos) {}
    @Override public boolean m_6090_() { return true; }
    @Override protected MovementEmission m_142319_() { return MovementEmission.NONE; }
    @Override @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Override @Nullable protected SoundEvent m_5592_() { return null; }
    @Override protected float m_6431_(Pose pose, EntityDimensions size) { return size.f_20378_ / 2.0F; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Getting hit startles us off the perch immediately.
        if (!this.m_9236_().f_46443_ && this.isResting()) {
            takeOff();
        }
        return super.m_6469_(source, amount);
    }

    // --- Tick ---

    @Override
    public void m_8119_() {
        super.m_8119_();
        // While perched, kill velocity each tick so we stay pinned.
        if (this.isResting()) {
            this.m_20256_(Vec3.f_82478_);
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (this.home == null) {
            this.home = this.m_20183_();
        }
        if (this.flowerCooldown > 0) this.flowerCooldown--;
        if (this.visitCooldown > 0) this.visitCooldown--;

        if (this.isResting()) {
            tickResting();
        } else if (this.visitTarget != null) {
            if (!tickVisit()) {
                this.visitTarget = null;
                this.visitCooldown = 200;
            }
        } else if (this.flowerTarget != null) {
            if (!tickFlower()) {
                this.flowerTarget = null;
                this.flowerCooldown = 200;
            }
        } else {
            tickWander();
        }
    }

    private void tickWander() {
        if (this.wanderTarget == null
                || this.f_19796_.m_188503_(25) == 0
                || this.wanderTarget.m_82557_(this.m_20182_()) < 1.0D) {
            this.wanderTarget = pickWanderTarget();
        }
        steerToward(this.wanderTarget, CRUISE_SPEED, 0.06D);

        // Once in a while, scan for a flower nearby and, if we find one, head
        // for it.
        if (this.flowerCooldown == 0 && this.f_19796_.m_188503_(FLOWER_SEARCH_ONE_IN) == 0) {
            BlockPos flower = findFlower();
            if (flower != null) {
                this.flowerTarget = flower;
                this.stateTicks = 0;
                return;
            }
        }

        // Less often, look for a still creature to hover around.
        if (this.visitCooldown == 0 && this.f_19796_.m_188503_(VISIT_SEARCH_ONE_IN) == 0) {
            LivingEntity host = findStillCompanion();
            if (host != null) {
                this.visitTarget = host;
                this.stateTicks = 0;
                this.stateDuration = 100 + this.f_19796_.m_188503_(200);
            }
        }
    }

    /**
     * Pick a fresh wander point inside the home leash with ground not far
     * below it. Falls back to just above home if no attempt finds a candidate.
     */
    private Vec3 pickWanderTarget() {
        BlockPos here = this.m_20183_();
        boolean beyond = this.home != null
                && this.home.m_123331_(here) > HOME_RADIUS * HOME_RADIUS;
        // If we've drifted too far, just head home directly — don't bother sampling.
        if (!beyond) {
            for (int attempt = 0; attempt < 8; attempt++) {
                BlockPos candidate = here.m_7918_(
                        this.f_19796_.m_188503_(11) - 5,
                        this.f_19796_.m_188503_(5) - 2,
                        this.f_19796_.m_188503_(11) - 5);
                if (this.home != null && this.home.m_123331_(candidate) > HOME_RADIUS * HOME_RADIUS) continue;
                if (!this.m_9236_().m_46859_(candidate)) continue;
                if (!hasGroundBelow(candidate)) continue;
                return Vec3.m_82512_(candidate);
            }
        }
        BlockPos fallback = this.home != null ? this.home.m_6630_(2) : here;
        return Vec3.m_82512_(fallback);
    }

    private boolean hasGroundBelow(BlockPos pos) {
        for (int i = 1; i <= MAX_GROUND_GAP; i++) {
            if (!this.m_9236_().m_46859_(pos.m_6625_(i))) return true;
        }
        return false;
    }

    /**
     * Frame-smooth steerer shared by every cruise behaviour. Eases linearly
     * toward the goal scaled by distance so we slow into a perch and pick up
     * speed when we're far out, and adds a small per-tick lateral lurch so we
     * actually flap rather than gliding on a rail.
     */
    private void steerToward(Vec3 goal, double maxSpeed, double flutterAmp) {
        Vec3 to = goal.m_82546_(this.m_20182_());
        double dist = to.m_82553_();
        Vec3 dir = dist > 1.0E-4D ? to.m_82490_(1.0D / dist) : Vec3.f_82478_;
        double speed = Math.min(maxSpeed, dist * 0.35D + 0.02D);
        double flap = this.f_19797_ * 0.45D + this.flutterPhase;
        Vec3 side = new Vec3(-dir.f_82481_, 0.0D, dir.f_82479_);
        Vec3 lurch = side.m_82490_(Math.sin(flap) * flutterAmp)
                .m_82520_(0.0D, Math.sin(flap * 1.7D + 1.3D) * flutterAmp * 0.9D, 0.0D);
        Vec3 v = this.m_20184_();
        Vec3 idealV = dir.m_82490_(speed).m_82549_(lurch);
        Vec3 newV = v.m_82549_(idealV.m_82546_(v).m_82490_(0.25D));  // 25% turn per tick
        this.m_20256_(newV);
        if (newV.m_165925_() > 1.0E-5D) {
            float targetYaw = (float) (Mth.m_14136_(newV.f_82481_, newV.f_82479_) * 57.29577951308232D) - 90.0F;
            this.m_146922_(Mth.m_14148_(this.m_146908_(), targetYaw, 20.0F));
            this.f_20883_ = this.m_146908_();
            this.f_20885_ = this.m_146908_();
        }
    }

    /** Pick a flower to perch on — uniformly random among nearby candidates. */
    @Nullable
    private BlockPos findFlower() {
        BlockPos here = this.m_20183_();
        List<BlockPos> options = new ArrayList<>();
        for (BlockPos bp : BlockPos.m_121940_(
                here.m_7918_(-FLOWER_SEARCH_RADIUS, -3, -FLOWER_SEARCH_RADIUS),
                here.m_7918_(FLOWER_SEARCH_RADIUS, 3, FLOWER_SEARCH_RADIUS))) {
            if (isLandable(this.m_9236_().m_8055_(bp))) {
                options.add(bp.m_7949_());
            }
        }
        if (options.isEmpty()) return null;
        return options.get(this.f_19796_.m_188503_(options.size()));
    }

    private static boolean isLandable(BlockState state) {
        if (state.m_60713_(ModBlocks.SKY_FLOWERS.get())) {
            // Sky flowers only count when they cover the face below.
            return state.m_61143_(MultifaceBlock.m_153933_(Direction.DOWN));
        }
        if (state.m_204336_(BlockTags.f_13041_)) {
            if (state.m_61138_(BlockStateProperties.f_61401_)) {
                return state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER;
            }
            return true;
        }
        return false;
    }

    /** Where a butterfly visually sits on a flower state. */
    private static Vec3 perchPoint(BlockPos pos, BlockState state) {
        double bodyY = state.m_60734_() instanceof MultifaceBlock ? 0.05D : 0.55D;
        return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + bodyY, pos.m_123343_() + 0.5D);
    }

    /**
     * Cruise steering toward the flower; either cruise to it or alight when
     * close. Returns false to exit cruising (flower gone, timed out, or we
     * landed).
     */
    private boolean tickFlower() {
        BlockState state = this.m_9236_().m_8055_(this.flowerTarget);
        if (!isLandable(state) || ++this.stateTicks > 240) {
            return false;
        }
        Vec3 perch = perchPoint(this.flowerTarget, state);
        double toPerch = this.m_20182_().m_82557_(perch);
        if (toPerch < 0.04D) {
            // Close enough: snap onto the perch and settle.
            this.m_6034_(perch.f_82479_, perch.f_82480_, perch.f_82481_);
            this.m_20256_(Vec3.f_82478_);
            this.restingOn = this.flowerTarget;
            this.restTicks = 160 + this.f_19796_.m_188503_(400);
            setResting(true);
            return false;
        }
        // The closer we get, the less we jitter and the slower we fly.
        boolean close = toPerch < 1.0D;
        steerToward(perch, toPerch < 4.0D ? 0.06D : CRUISE_SPEED, close ? 0.005D : 0.05D);
        return true;
    }

    /** Sit pinned on the flower, idle, until our timer runs out or the flower vanishes. */
    private void tickResting() {
        this.m_20256_(Vec3.f_82478_);
        if (--this.restTicks <= 0 || this.restingOn == null
                || !isLandable(this.m_9236_().m_8055_(this.restingOn))) {
            takeOff();
        }
    }

    private void takeOff() {
        setResting(false);
        this.restingOn = null;
        this.wanderTarget = null;
        this.flowerCooldown = 200;
        // Hop upward off the perch.
        this.m_20334_(0.0D, 0.12D, 0.0D);
    }

    // --- Still-companion hovering ---

    /** Find a still player, animal or villager near us to hover around. */
    @Nullable
    private LivingEntity findStillCompanion() {
        List<LivingEntity> nearby = this.m_9236_().m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82400_(VISIT_SEARCH_RADIUS),
                this::isCompanionCandidate);
        if (nearby.isEmpty()) return null;
        return nearby.get(this.f_19796_.m_188503_(nearby.size()));
    }

    private boolean isCompanionCandidate(LivingEntity mob) {
        if (mob == this || !mob.m_6084_()) return false;
        if (mob instanceof ButterflyEntity) return false;
        boolean interesting = (mob instanceof Player p && !p.m_5833_())
                || mob instanceof Animal
                || mob instanceof AbstractVillager;
        if (!interesting) return false;
        if (!mob.m_20096_()) return false;
        if (movedLastTick(mob) > STILL_THRESHOLD) return false;
        // Don't let a single host gather the whole swarm.
        int crowd = this.m_9236_().m_6443_(ButterflyEntity.class,
                mob.m_20191_().m_82400_(6.0D),
                other -> other.visitTarget == mob).size();
        return crowd < MAX_VISITORS_PER_MOB;
    }

    private static double movedLastTick(Entity e) {
        return Math.abs(e.m_20185_() - e.f_19854_)
                + Math.abs(e.m_20186_() - e.f_19855_)
                + Math.abs(e.m_20189_() - e.f_19856_);
    }

    /**
     * Hover-orbit a host. Picks a varied offset that swells and shrinks over
     * the visit so we don't read as a single perfect ring. Returns false when
     * the visit is over (host walked off, vanished, or our timer ran out).
     */
    private boolean tickVisit() {
        LivingEntity host = this.visitTarget;
        if (!host.m_6084_() || host.m_213877_() || this.m_20280_(host) > 256.0D) return false;
        if (++this.stateTicks > this.stateDuration) return false;
        if (movedLastTick(host) > WALKED_OFF_THRESHOLD) return false;

        // Orbit slowly with a per-tick wobble in the radius so the swarm reads
        // alive instead of mathematically perfect.
        double angle = this.f_19797_ * 0.07D + this.flutterPhase;
        double radius = host.m_20205_() * 0.5D + 0.7D + Math.sin(this.f_19797_ * 0.05D + this.flutterPhase) * 0.25D;
        double y = host.m_20186_() + host.m_20206_() * (0.55D + 0.35D * Math.sin(this.f_19797_ * 0.04D + this.flutterPhase));
        Vec3 orbit = new Vec3(
                host.m_20185_() + Math.cos(angle) * radius,
                y,
                host.m_20189_() + Math.sin(angle) * radius);
        steerToward(orbit, 0.09D, 0.04D);
        return true;
    }
}
