/*
 * Turns the elder guardian into a boss with a blue progress bar, a 200 value for one attribute,
 * slow in-water healing, an icicle barrage goal and a drag mechanic. Each m_8119_ call updates the
 * bar from health, counts down the barrage cooldown, heals every 20 ticks while m_20072_ holds,
 * then runs tickDragMechanic. draggedPlayerUUID is shared state: the barrage goal will neither
 * start nor continue against the player being dragged. The goal's m_8041_ sets the cooldown that
 * the outer tick counts down.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class EldritchWaterGuardian extends ElderGuardian implements IGoldsWandsBoss {

    private static final Component BOSS_NAME = Component.m_237115_("entity.goldswands.eldritch_water_guardian");

    /**
     * Players are added to and removed from this bar through m_6457_ and m_6452_.
     */
    private final ServerBossEvent bossEvent =
        new ServerBossEvent(BOSS_NAME, BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);

    // --- Regeneration ---
    private static final int REGEN_INTERVAL_TICKS = 20;
    private static final float REGEN_AMOUNT = 2.0f;

    private int icicleBarrageCooldownTicks;

    public EldritchWaterGuardian(EntityType<? extends EldritchWaterGuardian> type, Level level) {
        super(type, level);
        this.f_21364_ = 150; // experience reward
        m_21530_();
    }

    /**
     * Takes the parent's builder and sets Attributes.f_22276_ to 200.
     */
    public static AttributeSupplier.Builder m_32471_() {
        return ElderGuardian.m_32471_()
            .m_22268_(Attributes.f_22276_, 200.0D);
    }

    /**
     * Both overrides replace the inherited behaviour: one always returns false, the other does
     * nothing.
     */
    @Override
    protected boolean m_8028_() { return false; }

    @Override
    protected void m_8024_() {}

    @Override
    protected void m_8099_() {
        // Lower numbers take priority; the barrage claims MOVE and LOOK, so strolling and looking
        // wait while it runs.
        this.f_21345_.m_25352_(1, new IcicleBarrageGoal());
        this.f_21345_.m_25352_(3, new RandomStrollGoal(this, 1.0D, 80));
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F, 1.0F));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Mob.class, 8.0F));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Besides players, this targets the listed vanilla bosses, other elder guardians and any
        // other IGoldsWandsBoss, but not itself.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
            e -> e instanceof WitherBoss
                || e instanceof ElderGuardian
                || e instanceof Warden
                || e instanceof EnderDragon
                || (e instanceof IGoldsWandsBoss && e != this)));
    }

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

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        // The bar shows the health fraction; 150 of 200 gives 0.75.
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());

        // Counted here, not in the goal, so the cooldown runs out even while the goal is idle.
        if (icicleBarrageCooldownTicks > 0) {
            icicleBarrageCooldownTicks--;
        }

        // Slow in-water regeneration
        if (this.m_20072_() && this.m_6084_() && this.m_21223_() < this.m_21233_()
                && this.f_19797_ % REGEN_INTERVAL_TICKS == 0) {
            this.m_5634_(REGEN_AMOUNT);
        }

        tickDragMechanic(serverLevel);
    }

    // --- Drag Mechanic ---
    // Occasionally drags the targeted player to the water floor, removing them from combat.

    private static final int DRAG_CHECK_INTERVAL_TICKS = 60; // 3 seconds
    private static final float DRAG_CHANCE = 0.40f;
    private static final double DRAG_RANGE = 12.0;
    private static final int DRAG_DURATION_TICKS = 60; // 3 seconds
    private static final double DRAG_SPEED = 1.2;

    private int dragCheckCooldownTicks;
    @Nullable private UUID draggedPlayerUUID;
    private long dragEndGameTime;

    /**
     * While a drag is active, the method returns before the cooldown code, so
     * dragCheckCooldownTicks does not count down during a drag.
     */
    private void tickDragMechanic(ServerLevel serverLevel) {
        // If currently dragging someone, check if they should be released
        if (draggedPlayerUUID != null) {
            Player dragged = serverLevel.m_46003_(draggedPlayerUUID);
            // Released when the player is gone, dead, or the game time has reached
            // dragEndGameTime.
            if (dragged != null && dragged.m_6084_() && serverLevel.m_46467_() < dragEndGameTime) {
                // Move toward the bottom of the water column
                BlockPos floorPos = findWaterFloorPos(serverLevel, dragged.m_20183_());
                // Aims 0.2 above the floor point Vec3.m_82539_ gives for the floor position.
                Vec3 target = Vec3.m_82539_(floorPos).m_82520_(0, 0.2, 0);
                Vec3 dir = target.m_82546_(dragged.m_20182_());
                double dist = dir.m_82553_();
                // Speed is capped at min(1.2, distance), so a player 0.5 away moves 0.5 and
                // arrives in one step; within 0.1 the velocity is zero.
                Vec3 vel = dist > 0.1 ? dir.m_82541_().m_82490_(Math.min(DRAG_SPEED, dist)) : Vec3.f_82478_;
                dragged.m_20256_(vel);
                dragged.f_19812_ = true;
                dragged.f_19789_ = 0;
                if (dragged instanceof ServerPlayer sp) {
                    // The new motion is sent to that player's connection so their side applies it.
                    sp.f_8906_.m_9829_(
                        new ClientboundSetEntityMotionPacket(dragged));
                }
            } else {
                // The cooldown still holds the 60 it was given when the drag began, so the next
                // check comes 61 calls after release.
                draggedPlayerUUID = null;
            }
            return;
        }

        if (dragCheckCooldownTicks > 0) {
            dragCheckCooldownTicks--;
            return;
        }
        // Reset before the gates, so a failed check also waits. Counting 60 down to 0 takes 60
        // calls, so checks happen every 61st call.
        dragCheckCooldownTicks = DRAG_CHECK_INTERVAL_TICKS;

        LivingEntity target = this.m_5448_();
        if (!(target instanceof Player player)) return;
        if (!player.m_20069_()) return; // only drag players who are in water
        // Compares squared distances: 12 × 12 = 144.
        if (this.m_20280_(player) > DRAG_RANGE * DRAG_RANGE) return;
        // Passes with a 40% chance.
        if (this.f_19796_.m_188501_() >= DRAG_CHANCE) return;

        draggedPlayerUUID = player.m_20148_();
        // The drag lasts 60 game-time ticks from now, whatever happens to the tick counters.
        dragEndGameTime = serverLevel.m_46467_() + DRAG_DURATION_TICKS;

        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12001_, this.m_5720_(), 1.0f, 0.7f);
    }

    private boolean isDragged(LivingEntity entity) {
        // False when no drag is active, because equals(null) is false.
        return entity instanceof Player p && p.m_20148_().equals(draggedPlayerUUID);
    }

    /**
     * Walks down while the block below carries the water tag, stopping at the world minimum. It
     * returns the lowest water position, or start itself when nothing below is water.
     */
    private static BlockPos findWaterFloorPos(ServerLevel level, BlockPos start) {
        BlockPos pos = start;
        int minY = level.m_141937_();
        while (pos.m_123342_() > minY && level.m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13131_)) {
            pos = pos.m_7495_();
        }
        return pos;
    }

    /**
     * Non-static so it can read and set the outer guardian's target, cooldown and drag state.
     */
    class IcicleBarrageGoal extends Goal {
        private static final int COOLDOWN_TICKS = 180;
        private static final double RANGE = 30.0;
        private static final float DAMAGE = 5.0f;
        private static final int MIN_SHOTS = 7;
        private static final int MAX_SHOTS = 10;
        /**
         * m_8037_ fires, then spends one call counting this down, so shots land every other call:
         * 7 shots take 13 calls and 10 take 19.
         */
        private static final int SHOT_INTERVAL_TICKS = 1;

        private int totalShots;
        private int shotsFired;
        private int shotTimer;

        IcicleBarrageGoal() { this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean m_8036_() {
            LivingEntity target = EldritchWaterGuardian.this.m_5448_();
            // Starts only with a live, undragged target within 30 blocks (900 squared), once the
            // cooldown is zero and m_148306_ passes.
            return target != null && target.m_6084_()
                && !EldritchWaterGuardian.this.isDragged(target)
                && EldritchWaterGuardian.this.icicleBarrageCooldownTicks <= 0
                && EldritchWaterGuardian.this.m_20280_(target) <= (RANGE * RANGE)
                && EldritchWaterGuardian.this.m_21574_().m_148306_(target);
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = EldritchWaterGuardian.this.m_5448_();
            // Keeps going until all shots are fired or the target dies, is dragged or fails
            // m_148306_.
            return target != null && target.m_6084_()
                && !EldritchWaterGuardian.this.isDragged(target)
                && EldritchWaterGuardian.this.m_21574_().m_148306_(target)
                && shotsFired < totalShots;
        }

        @Override
        public void m_8056_() {
            // Draws 7 + nextInt(4), giving 7 to 10 shots.
            totalShots = MIN_SHOTS + EldritchWaterGuardian.this.m_217043_().m_188503_(MAX_SHOTS - MIN_SHOTS + 1);
            shotsFired = 0;
            shotTimer = 0;
        }

        @Override
        public void m_8041_() {
            // The 180-tick cooldown is set whenever the goal stops, including an early stop.
            EldritchWaterGuardian.this.icicleBarrageCooldownTicks = COOLDOWN_TICKS;
        }

        @Override
        public void m_8037_() {
            if (shotTimer > 0) { shotTimer--; return; }
            shotTimer = SHOT_INTERVAL_TICKS;
            fireOneShot();
            shotsFired++;
        }

        private void fireOneShot() {
            LivingEntity target = EldritchWaterGuardian.this.m_5448_();
            if (target == null || !(EldritchWaterGuardian.this.m_9236_() instanceof ServerLevel serverLevel)) return;

            // Eye-level origin with aim-at-target.
            Vec3 from = EldritchWaterGuardian.this.m_146892_();
            // The aim runs from the eye point to the target's position, not its eye.
            Vec3 aim = target.m_20182_().m_82546_(from).m_82541_();

            serverLevel.m_6263_(null,
                EldritchWaterGuardian.this.m_20185_(),
                EldritchWaterGuardian.this.m_20186_(),
                EldritchWaterGuardian.this.m_20189_(),
                SoundEvents.f_11687_, EldritchWaterGuardian.this.m_5720_(), 1.0f, 1.0f);

            ParticleBatch batch = new ParticleBatch(serverLevel);
            // Always 60 particle points, 0.5 apart out to 30 blocks, whatever the target's
            // distance.
            for (double d = 0; d < RANGE; d += 0.5) {
                Vec3 point = from.m_82549_(aim.m_82490_(d));
                batch.add(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
            }
            batch.send();

            // Damage goes straight to the target; the particle line is only visual and is not
            // checked for blocks.
            target.m_6469_(
                serverLevel.m_269111_().m_269333_(EldritchWaterGuardian.this),
                DAMAGE * ModDamageSources.damageMultiplier()
            );
        }
    }
}
