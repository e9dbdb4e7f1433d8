/*
 * Carries a block state as a projectile that moves through three phases, kept both in a private
 * field and in synced entity data. init places it at a ground origin, and each call of m_8119_
 * raises it toward riseTargetY over eight steps. It then waits for one of three things: a player
 * to launch it through m_7313_, a launch from autoLaunchAt, or the wait limit, which puts its
 * block back at the origin. launchDirectly skips straight to flight. Each flight step may home,
 * ray-casts one velocity step for a block impact, damages living entities in a swept box, then
 * moves. m_7380_ and m_7378_ save and restore the counters, velocity and spell snapshots.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.spells.FalseGodState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.SpellKillCredit;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A solid block that rises straight up from the ground before being launched.
 * Phases: RISING → WAITING → FLYING.
 */
public class EarthShotEntity extends Entity {

    /**
     * The ordinal is what goes into DATA_PHASE and the saved tag, so reordering these constants
     * changes the meaning of stored values.
     */
    private enum Phase { RISING, WAITING, FLYING }

    /**
     * Shared copies of the carried block and phase; m_6087_ and m_6097_ read the phase through
     * DATA_PHASE, not the private field.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE =
        SynchedEntityData.m_135353_(EarthShotEntity.class, EntityDataSerializers.f_135034_);
    private static final EntityDataAccessor<Integer> DATA_PHASE =
        SynchedEntityData.m_135353_(EarthShotEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Drives the branch in m_8119_; every change goes through setPhase so DATA_PHASE follows, and
     * the initial RISING matches the default registered in m_8097_.
     */
    private Phase phase = Phase.RISING;
    private int riseTicks = 0;
    /**
     * The rise fraction is riseTicks/8, so the eighth step lands exactly on riseTargetY; from
     * origin 64 to target 66 the first step is 64.25.
     */
    private static final int TOTAL_RISE_TICKS = 8;
    private int waitTicks = 0;
    /**
     * Counted only while WAITING; at 1200 steps returnToGround places the block back and removes
     * the entity.
     */
    private static final int MAX_WAIT_TICKS = 20 * 60; // returns to the ground after 1 min if not launched

    /**
     * The origin is both where rising starts and where returnToGround puts the block back.
     */
    private double originX, originY, originZ, riseTargetY;
    /**
     * Movement per step; launches set its length to FLY_SPEED and homing keeps that length.
     */
    private double flyDX, flyDY, flyDZ;
    private static final double FLY_SPEED = 0.8;
    /**
     * m_7380_ does not write it, so after a reload it stays null until a launch sets it. Until
     * then homing returns early, the hit filter excludes nothing, and the plain damage source is
     * used.
     */
    private Entity owner;
    /**
     * Scales the 5.0 base damage per hit; 1.5 gives 7.5.
     */
    private float damageMult = 1.0f;
    private boolean trueDamage = false;
    /** Perfect Lie: full homing and true damage. */
    private boolean guaranteed = false;
    /**
     * Stored for getCasterId only and not written to the tag.
     */
    @Nullable private UUID casterId;
    /** When non-null the shot fires at this target as soon as rising finishes. */
    @Nullable private Entity autoTarget;

    /**
     * Half-width of the cube scanned around the shot, so its corners reach about 17.3 blocks; the
     * closest entity by squared distance wins.
     */
    private static final double HOMING_RANGE = 10.0;
    /**
     * With a target at right angles to the flight, the new direction is 0.85 of the old plus 0.15
     * toward the target, renormalised to the old speed.
     */
    private static final double HOMING_STRENGTH = 0.15; // blend factor toward the target per tick

    public EarthShotEntity(EntityType<? extends EarthShotEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /** Sets the rise origin, target height and carried block. */
    public void init(BlockPos spawnPos, BlockState blockState, double riseTargetY) {
        // Centres the shot on the block's x and z while y stays at the block's base.
        this.originX = spawnPos.m_123341_() + 0.5;
        this.originY = spawnPos.m_123342_();
        this.originZ = spawnPos.m_123343_() + 0.5;
        this.riseTargetY = riseTargetY;
        // Places the entity at the origin before the first rise step moves it.
        this.m_6034_(originX, originY, originZ);
        this.setBlockState(blockState);
    }

    /**
     * Puts the entity straight into FLYING phase (no rising/waiting animation).
     */
    public void launchDirectly(Vec3 origin, BlockState blockState, Vec3 direction, Entity owner) {
        // The origin is used exactly, without block centring, since this path never rises or
        // returns to the ground.
        this.originX = origin.f_82479_;
        this.originY = origin.f_82480_;
        this.originZ = origin.f_82481_;
        this.m_6034_(originX, originY, originZ);
        this.setBlockState(blockState);
        // Normalising first gives a speed of 0.8 whatever the length of direction.
        Vec3 vel = direction.m_82541_().m_82490_(FLY_SPEED);
        this.flyDX = vel.f_82479_; this.flyDY = vel.f_82480_; this.flyDZ = vel.f_82481_;
        this.owner = owner;
        this.setPhase(Phase.FLYING);
    }

    /**
     * Overwrites both values; handleFlight reads them on every damage step, so a later call
     * changes the damage of a shot already in flight.
     */
    public void setFalseGodSnapshot(float damageMult, boolean trueDamage) {
        this.damageMult = damageMult; this.trueDamage = trueDamage;
    }

    public void setPerfectLieSnapshot(boolean guaranteed) {
        this.guaranteed = guaranteed;
    }

    public void setCasterId(UUID id) { this.casterId = id; }

    @Nullable public UUID getCasterId() { return casterId; }

    /** True while the shot hasn't been launched and no auto-launch is armed. */
    public boolean isAwaitingLaunch() { return (phase == Phase.RISING || phase == Phase.WAITING) && autoTarget == null; }

    /**
     * Pre-loads the target so the shot fires automatically once rising finishes.
     */
    public void autoLaunchAt(Entity target, Entity launchingOwner) {
        // In RISING the target is held until the final rise step; in WAITING it fires at once. The
        // owner is replaced either way.
        this.autoTarget = target;
        this.owner = launchingOwner;
        // If the shot is already done rising, fire now.
        if (this.phase == Phase.WAITING) launchAtAutoTarget();
    }

    private void launchAtAutoTarget() {
        Entity t = this.autoTarget;
        // Cleared before the checks, so a dead or coincident target leaves the shot WAITING with
        // no target armed; it can then still be launched by hand or time out.
        this.autoTarget = null;
        if (t == null || !t.m_6084_()) return;
        // Aims from half a block above the entity toward the target's m_146892_ point.
        Vec3 dir = t.m_146892_().m_82546_(this.m_20182_().m_82520_(0, 0.5, 0));
        // A near-zero vector cannot be normalised, so the shot stays WAITING.
        if (dir.m_82556_() < 1.0e-6) return;
        dir = dir.m_82541_().m_82490_(FLY_SPEED);
        this.flyDX = dir.f_82479_; this.flyDY = dir.f_82480_; this.flyDZ = dir.f_82481_;
        this.setPhase(Phase.FLYING);
    }

    public void setBlockState(BlockState state) { this.f_19804_.m_135381_(DATA_BLOCK_STATE, state); }
    public BlockState getBlockState()           { return this.f_19804_.m_135370_(DATA_BLOCK_STATE); }

    /**
     * The only writer of phase after construction, keeping the field and DATA_PHASE in step.
     */
    private void setPhase(Phase p) { this.phase = p; this.f_19804_.m_135381_(DATA_PHASE, p.ordinal()); }
    /**
     * Reads the shared ordinal, so both sides of the link get the same answer.
     */
    private Phase getSyncedPhase() { return Phase.values()[this.f_19804_.m_135370_(DATA_PHASE)]; }

    @Override
    protected void m_8097_() {
        // Registers defaults for both keys; m_7378_ falls back to this same block state when the
        // saved one has m_60795_ true.
        this.f_19804_.m_135372_(DATA_BLOCK_STATE, Blocks.f_50493_.m_49966_());
        this.f_19804_.m_135372_(DATA_PHASE, Phase.RISING.ordinal());
    }

    @Override public boolean m_20068_() { return true; }
    @Override public boolean m_6087_() { return this.getSyncedPhase() == Phase.WAITING; }
    @Override public boolean m_6097_() { return this.getSyncedPhase() == Phase.WAITING; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All phase logic is skipped when m_5776_ is true; that side only sees the synced block
        // and phase.
        if (this.m_9236_().m_5776_()) return;

        switch (this.phase) {
            case RISING -> {
                this.riseTicks++;
                // Example: on step 3 of 8 the fraction is 0.375, giving originY + 0.375 ×
                // (riseTargetY − originY).
                double t = (double) this.riseTicks / TOTAL_RISE_TICKS;
                this.m_6034_(originX, originY + (riseTargetY - originY) * t, originZ);
                if (this.riseTicks >= TOTAL_RISE_TICKS) {
                    this.setPhase(Phase.WAITING);
                    // The phase is set first, so a failed auto-launch leaves the shot WAITING with
                    // its timeout running.
                    if (autoTarget != null) launchAtAutoTarget();
                }
            }
            case WAITING -> {
                this.waitTicks++;
                // Reached after 1200 waiting steps unless a launch happens first.
                if (this.waitTicks >= MAX_WAIT_TICKS) this.returnToGround();
            }
            case FLYING -> this.handleFlight();
        }
    }

    /**
     * Every tick while the shot is in FLYING phase, steer toward the nearest
     * valid target within HOMING_RANGE. Only active for False God / Perfect Lie casts.
     */
    private void steerTowardNearestTarget() {
        // Homing needs a Player owner; guaranteed alone is not enough without one.
        if (!(owner instanceof Player player)) return;
        if (!FalseGodState.isActive(player) && !guaranteed) return;

        Vec3 pos = this.m_20182_();
        // A zero-size box at the shot's position, inflated by HOMING_RANGE on every axis.
        AABB scan = new AABB(pos, pos).m_82400_(HOMING_RANGE);
        LivingEntity best = null;
        double bestDistSq = Double.MAX_VALUE;
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, scan,
                le -> le != owner && le.m_6084_())) {
            double d = e.m_20238_(pos);
            if (d < bestDistSq) { bestDistSq = d; best = e; }
        }
        if (best == null) return;

        // Blend the current velocity toward the target, keeping its speed
        Vec3 cur = new Vec3(flyDX, flyDY, flyDZ);
        double speed = cur.m_82553_();
        // A zero velocity has no direction to blend, so steering is skipped.
        if (speed < 1.0e-6) return;

        Vec3 toTarget = best.m_146892_().m_82546_(pos).m_82541_();
        // Perfect Lie points the shot straight at the target
        double strength = guaranteed ? 1.0 : HOMING_STRENGTH;
        Vec3 blended = cur.m_82541_().m_82490_(1.0 - strength).m_82549_(toTarget.m_82490_(strength))
                          .m_82541_().m_82490_(speed);
        this.flyDX = blended.f_82479_; this.flyDY = blended.f_82480_; this.flyDZ = blended.f_82481_;
    }

    private void handleFlight() {
        // Steering runs first so the ray cast and swept box use the updated velocity.
        steerTowardNearestTarget();
        Vec3 start = this.m_20182_();
        Vec3 end   = start.m_82520_(flyDX, flyDY, flyDZ);

        // Casts one velocity step against collision shapes only, ignoring fluids, so the shot
        // never passes through a block between steps.
        BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(start, end,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hp = hit.m_82425_();
            // Offsets the hit block by the struck face, so the carried block lands next to the
            // surface it hit.
            BlockPos placePos = hp.m_121945_(hit.m_82434_());
            // Place the block at the impact location.
            if (this.m_9236_().m_8055_(placePos).m_247087_()) {
                ((ServerLevel) this.m_9236_()).m_7731_(placePos, getBlockState(), 3);
                this.m_9236_().m_5594_(null, placePos, SoundEvents.f_12447_, SoundSource.BLOCKS, 1.5f, 0.7f);
            }
            // Removed whether or not the block could be placed, so the block is lost when the spot
            // is occupied.
            this.m_146870_();
            return;
        }

        // A step that would end outside the m_141937_..m_151558_ height range removes the shot
        // without placing anything.
        if (end.f_82480_ < this.m_9236_().m_141937_() || end.f_82480_ > this.m_9236_().m_151558_()) {
            this.m_146870_();
            return;
        }

        // Pads the box around the step's segment by 0.5 on every axis to cover the shot's own
        // size.
        AABB sweep = new AABB(Math.min(start.f_82479_, end.f_82479_) - 0.5, Math.min(start.f_82480_, end.f_82480_) - 0.5,
                              Math.min(start.f_82481_, end.f_82481_) - 0.5, Math.max(start.f_82479_, end.f_82479_) + 0.5,
                              Math.max(start.f_82480_, end.f_82480_) + 0.5, Math.max(start.f_82481_, end.f_82481_) + 0.5);
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, sweep, e -> e != owner);
        // True damage needs trueDamage or guaranteed and also a Player owner; otherwise the
        // level's m_269264_ source is used.
        DamageSource src = (trueDamage || guaranteed) && owner instanceof Player pl
            ? ModDamageSources.trueDamage(this.m_9236_(), pl) : this.m_9236_().m_269111_().m_269264_();
        SpellKillCredit.runCredited(owner, () -> {
            // Each entity in the box takes 5 × damageMult per step; with a multiplier of 2 that is
            // 10. Entities do not stop the shot, so one caught in successive boxes is hit again.
            for (LivingEntity t : targets) t.m_6469_(src, 5.0f * damageMult);
        });

        // Moves only after damage, so the swept box covers the segment just travelled.
        this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
    }

    @Override
    public boolean m_7313_(Entity sourceEntity) {
        // Only a WAITING shot reacts, and it returns true only for a Player source.
        if (this.m_9236_().m_5776_()) return false;
        if (this.phase != Phase.WAITING) return false;
        if (sourceEntity instanceof Player player) {
            // Launch in look direction
            Vec3 dir = player.m_20154_().m_82541_();
            this.flyDX = dir.f_82479_ * FLY_SPEED;
            this.flyDY = dir.f_82480_ * FLY_SPEED;
            this.flyDZ = dir.f_82481_ * FLY_SPEED;
            this.owner = player;
            this.setPhase(Phase.FLYING);
            return true;
        }
        return false;
    }

    private void returnToGround() {
        if (this.m_9236_() instanceof ServerLevel sl) {
            // The block goes back at the origin's block position only if m_60795_ is true there;
            // the entity is removed either way.
            BlockPos placePos = BlockPos.m_274561_(originX, originY, originZ);
            if (sl.m_8055_(placePos).m_60795_()) {
                sl.m_7731_(placePos, getBlockState(), 3);
                sl.m_5594_(null, placePos, SoundEvents.f_12447_, SoundSource.BLOCKS, 1.0f, 0.8f);
            }
        }
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A saved state with m_60795_ true is replaced by the same default block m_8097_
        // registers.
        BlockState bs = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("BlockState"));
        this.setBlockState(bs.m_60795_() ? Blocks.f_50493_.m_49966_() : bs);
        this.setPhase(Phase.values()[tag.m_128451_("Phase")]);
        this.riseTicks  = tag.m_128451_("RiseTicks");
        this.waitTicks  = tag.m_128451_("WaitTicks");
        this.originX    = tag.m_128459_("OriginX");
        this.originY    = tag.m_128459_("OriginY");
        this.originZ    = tag.m_128459_("OriginZ");
        // Missing keys fall back: the rise target to one above the origin, and the damage
        // multiplier to 1.
        this.riseTargetY = tag.m_128441_("RiseTargetY") ? tag.m_128459_("RiseTargetY") : originY + 1.0;
        this.flyDX      = tag.m_128459_("FlyDX");
        this.flyDY      = tag.m_128459_("FlyDY");
        this.flyDZ      = tag.m_128459_("FlyDZ");
        this.damageMult = tag.m_128441_("DamageMult") ? tag.m_128457_("DamageMult") : 1.0f;
        this.trueDamage = tag.m_128471_("TrueDamage");
        this.guaranteed = tag.m_128471_("PerfectLieGuaranteed");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Owner, casterId and autoTarget are not written, so a reloaded shot loses them.
        tag.m_128365_("BlockState", NbtUtils.m_129202_(getBlockState()));
        tag.m_128405_("Phase",      phase.ordinal());
        tag.m_128405_("RiseTicks",  riseTicks);
        tag.m_128405_("WaitTicks",  waitTicks);
        tag.m_128347_("OriginX",    originX);
        tag.m_128347_("OriginY",    originY);
        tag.m_128347_("OriginZ",    originZ);
        tag.m_128347_("RiseTargetY", riseTargetY);
        tag.m_128347_("FlyDX",      flyDX);
        tag.m_128347_("FlyDY",      flyDY);
        tag.m_128347_("FlyDZ",      flyDZ);
        tag.m_128350_("DamageMult", damageMult);
        tag.m_128379_("TrueDamage", trueDamage);
        tag.m_128379_("PerfectLieGuaranteed", guaranteed);
    }
}
