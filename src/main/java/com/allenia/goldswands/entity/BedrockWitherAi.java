/*
 * Drives a Wither boss, one tick per call, through a small state machine: hovering and firing,
 * relocating, and dashing. All state is kept in instance fields, so each instance must be ticked
 * with the same boss every time. Every tick first re-applies difficulty health when the difficulty
 * changes. It then handles the one-time half-health crash, which is remembered both in a field and
 * in the boss's persistent data. Without a live target everything resets to hovering; otherwise
 * the current phase handler runs. Hovering fires a four-skull volley and then starts a relocation
 * or, below half health, possibly a dash, and every path returns to hovering through
 * finishRelocation.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.mixin.WitherBossAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Combat behaviour of the Bedrock Wither. It hovers near its target and fires a volley of skulls
 * (three black, then one blue) through {@link WitherBossAccessor#goldswands$performRangedAttack}; after
 * each volley it moves to a random spot around the target and repeats. Below half health it may dash
 * at the target instead, breaking blocks and damaging entities in its path. Crossing half health
 * triggers a one-time explosion that also summons wither skeletons outside easy difficulty.
 */
public class BedrockWitherAi
{
    /** Interval between skulls at the highest health band. */
    public static final int BASE_SHOT_INTERVAL = 40;
    /**
     * Middle health band of either half; see shotIntervalTicks.
     */
    private static final int FAST_SHOT_INTERVAL = 30;
    /**
     * Shortest gap, used in the lowest health band of either half.
     */
    private static final int FASTEST_SHOT_INTERVAL = 20;

    private static final int BLACK_SKULLS_PER_VOLLEY = 3;
    /**
     * Three black skulls then one blue, so a volley is four shots; tickHoverAndFire checks
     * shotsThisVolley against both values.
     */
    private static final int SHOTS_PER_VOLLEY = BLACK_SKULLS_PER_VOLLEY + 1;
    private static final double RELOCATE_MIN_RADIUS = 6.0;
    private static final double RELOCATE_MAX_RADIUS = 16.0;
    private static final double HOVER_HEIGHT = 5.0;
    /**
     * Relocation gives up after this many ticks and returns to hovering even if the destination
     * was not reached.
     */
    private static final int RELOCATE_TIMEOUT_TICKS = 80;
    /** Height above the target an armoured Wither relocates to, instead of {@link #HOVER_HEIGHT}. */
    private static final double ARMOURED_HOVER_HEIGHT = 0.5;
    /** An armoured Wither is pushed down when it is more than this far above the target. */
    private static final double ARMOURED_MAX_ABOVE = 1.5;
    /** Minimum downward speed applied when an armoured Wither is above {@link #ARMOURED_MAX_ABOVE}. */
    private static final double ARMOURED_DESCENT_SPEED = 0.25;

    // Dash tuning. Only below half health, and only a roll vs. {@link #DASH_CHANCE} after each volley.
    private static final float DASH_CHANCE = 0.25f;
    /**
     * Per-tick velocity that replaces the boss's motion while dashing, both along the dash line
     * and on the straight-down leg.
     */
    private static final double DASH_SPEED = 1.1;
    /**
     * Cap on ticks for the line leg; it can also end earlier on a wall or on reaching the target.
     */
    private static final int DASH_MAX_TICKS = 60;
    /**
     * Cap on ticks for the downward leg after the line leg, counted down in descentRemaining.
     */
    private static final int DASH_MAX_DESCENT = 40;
    private static final int DASH_BREAK_WIDTH = 6; // blocks wide, on both horizontal axes
    private static final int DASH_BREAK_HEIGHT = 8; // blocks tall, starting two below the Wither's feet
    /**
     * Dash damage by difficulty, picked in damageEntitiesInPath; every difficulty other than easy
     * and hard uses the normal value.
     */
    private static final float DASH_DAMAGE_EASY = 8.5f;
    private static final float DASH_DAMAGE_NORMAL = 15.0f;
    private static final float DASH_DAMAGE_HARD = 22.5f;

    // Half-health crash. Applied once per boss; easy difficulty gets no wither skeletons.
    private static final int CRASH_WITHER_SKELETONS = 3;
    /**
     * Explosion power for the crash; the explosion is created without fire.
     */
    private static final float CRASH_EXPLOSION_POWER = 7.0f;

    /**
     * Only one phase is active at a time, and each handler sets the next phase itself.
     */
    private enum Phase {HOVERING, RELOCATING, DASHING}
    private Phase phase = Phase.HOVERING;
    /**
     * Skulls fired so far in the current volley, kept between 0 and 3; reset after the fourth shot
     * or when the target is lost.
     */
    private int shotsThisVolley;
    /**
     * Tick counter value of the boss from which the next skull may fire; it starts at 0, so the
     * first hovering tick with a target fires at once.
     */
    private int nextShotTick;

    /**
     * In-memory copy of HALF_HEALTH_TAG; once true the crash never runs again for this instance.
     */
    private boolean halfHealthTriggered;
    /**
     * Persistent-data key that records the crash on the boss itself, so it survives saving and
     * reloading.
     */
    private static final String HALF_HEALTH_TAG = "GoldswandsWitherHalfHealthCrashed";

    // Tracked across ticks so a difficulty change re-applies max health once.
    private Difficulty lastSeenDifficulty;
    /**
     * Null whenever the boss is not relocating.
     */
    private Vec3 relocateDestination;
    private int relocateTicks;

    /**
     * Unit vector towards the target captured when the dash starts; it is not updated during the
     * dash, so the boss charges along a fixed line.
     */
    private Vec3 dashDirection = Vec3.f_82478_;
    private int dashTicks;
    private int descentRemaining;
    /**
     * True once the line leg ends; the boss then moves straight down until descentRemaining runs
     * out or the block below cannot be destroyed.
     */
    private boolean descending;

    public void tick(WitherBoss wither)
    {
        Level level = wither.m_9236_();

        // Re-apply max health whenever the difficulty changes.
        Difficulty difficulty = level.m_46791_();
        // lastSeenDifficulty starts as null, so the first tick always applies difficulty health.
        if (difficulty != this.lastSeenDifficulty)
        {
            this.lastSeenDifficulty = difficulty;
            BedrockWitherStats.applyDifficultyHealth(wither);
        }

        if (!this.halfHealthTriggered && wither.getPersistentData().m_128471_(HALF_HEALTH_TAG))
        {
            // Fired already before (e.g., this boss was saved/reloaded after crossing half health).
            this.halfHealthTriggered = true;
        }
        // Triggers once when health first reaches half of max or lower, e.g. at 300 for a max of
        // 600; the tag is written before the crash runs.
        if (!this.halfHealthTriggered && wither.m_21223_() <= wither.m_21233_() / 2.0f)
        {
            this.halfHealthTriggered = true;
            wither.getPersistentData().m_128379_(HALF_HEALTH_TAG, true);
            this.performHalfHealthCrash(wither);
        }

        LivingEntity target = wither.m_5448_();
        if (target == null || !target.m_6084_())
        {
            // No live target: clear the head target and reset the volley.
            wither.m_31454_(0, 0);
            this.phase = Phase.HOVERING;
            this.shotsThisVolley = 0;
            return;
        }

        // Exactly one phase handler runs per tick.
        switch (this.phase)
        {
            case DASHING -> this.tickDash(wither, target);
            case RELOCATING -> this.tickRelocate(wither, target);
            case HOVERING -> this.tickHoverAndFire(wither, target);
        }
    }

    private void tickHoverAndFire(WitherBoss wither, LivingEntity target)
    {
        // Points head 0 at the target while hovering; relocating and dashing clear it again.
        wither.m_31454_(0, target.m_19879_());
        this.holdArmouredHeight(wither, target);

        // Still waiting for the shot timer.
        if (wither.f_19797_ < this.nextShotTick)
        {
            return;
        }
        if (!wither.m_142582_(target))
        {
            // No line of sight: retry in a few ticks.
            this.nextShotTick = wither.f_19797_ + 10;
            return;
        }

        // Shots 0, 1 and 2 are black and come from heads 0, 1 and 2; shot 3 is blue and comes from
        // head 0.
        boolean blue = this.shotsThisVolley >= BLACK_SKULLS_PER_VOLLEY;
        int head = blue ? 0 : this.shotsThisVolley % 3;
        this.fireSkull(wither, target, head, blue);

        this.shotsThisVolley++;
        // After the fourth shot no timer is set here; finishRelocation sets it when hovering
        // resumes.
        if (this.shotsThisVolley >= SHOTS_PER_VOLLEY)
        {
            this.shotsThisVolley = 0;
            this.beginRelocationOrDash(wither, target);
        }
        else
        {
            this.nextShotTick = wither.f_19797_ + this.shotIntervalTicks(wither);
        }
    }

    private void holdArmouredHeight(WitherBoss wither, LivingEntity target)
    {
        // Only an armoured Wither is pulled down; others keep whatever height they fly at.
        if (!wither.m_7090_())
        {
            return;
        }
        // Example: a boss at y 70 over a target at y 68 is 2 above, more than 1.5, so its vertical
        // speed is capped at -0.25 and horizontal speed is kept.
        double above = wither.m_20186_() - target.m_20186_();
        if (above > ARMOURED_MAX_ABOVE)
        {
            Vec3 motion = wither.m_20184_();
            wither.m_20334_(motion.f_82479_, Math.min(motion.f_82480_, -ARMOURED_DESCENT_SPEED), motion.f_82481_);
            wither.f_19812_ = true;
        }
    }

    private void fireSkull(WitherBoss wither, LivingEntity target, int head, boolean dangerous)
    {
        WitherBossAccessor accessor = (WitherBossAccessor) wither;
        // Aims at the target's feet plus half its eye height, roughly mid-body; the last argument
        // selects the blue skull.
        accessor.goldswands$performRangedAttack(head, target.m_20185_(), target.m_20186_() + target.m_20192_() * 0.5, target.m_20189_(), dangerous);
    }

    private int shotIntervalTicks(WitherBoss wither)
    {
        float health = wither.m_21223_();
        // Above half health the bands are over 500, over 400 and the rest; at or below half they
        // are over 200, over 100 and the rest. Example: with a max of 600, 450 health is above
        // half and over 400, so 30 ticks, and 150 health is below half and over 100, so also 30
        // ticks.
        boolean belowHalf = health <= wither.m_21233_() / 2.0f;

        // Health bands above half.
        if (!belowHalf)
        {
            if (health > 500.0f) return BASE_SHOT_INTERVAL;
            if (health > 400.0f) return FAST_SHOT_INTERVAL;
            return FASTEST_SHOT_INTERVAL;
        }

        // Health bands at or below half.
        if (health > 200.0f) return BASE_SHOT_INTERVAL;
        if (health > 100.0f) return FAST_SHOT_INTERVAL;
        return FASTEST_SHOT_INTERVAL;
    }

    private void beginRelocationOrDash(WitherBoss wither, LivingEntity target)
    {
        // A dash is possible only below half health, with a 25 % roll; otherwise, and always above
        // half, the boss relocates.
        boolean belowHalf = wither.m_21223_() <= wither.m_21233_() / 2.0f;
        if (belowHalf && wither.m_217043_().m_188501_() < DASH_CHANCE)
        {
            this.beginDash(wither, target);
            return;
        }

        // The destination lies at a random angle around the target, 6 to 16 blocks out, and is
        // raised 5 blocks, or 0.5 for an armoured boss.
        double angle = wither.m_217043_().m_188500_() * Math.PI * 2.0;
        double radius = Mth.m_216263_(wither.m_217043_(), RELOCATE_MIN_RADIUS, RELOCATE_MAX_RADIUS);
        double height = wither.m_7090_() ? ARMOURED_HOVER_HEIGHT : HOVER_HEIGHT;
        this.relocateDestination = new Vec3(
                target.m_20185_() + Math.cos(angle) * radius,
                target.m_20186_() + height,
                target.m_20189_() + Math.sin(angle) * radius);
        this.relocateTicks = 0;
        this.phase = Phase.RELOCATING;
    }

    private void tickRelocate(WitherBoss wither, LivingEntity target)
    {
        wither.m_31454_(0, 0);
        // The counter is pre-incremented, so at most 80 movement ticks run before the timeout.
        if (this.relocateDestination == null || ++this.relocateTicks > RELOCATE_TIMEOUT_TICKS)
        {
            this.finishRelocation(wither);
            return;
        }

        // The move target is issued again every tick at speed 1.0.
        wither.m_21566_().m_6849_(this.relocateDestination.f_82479_, this.relocateDestination.f_82480_, this.relocateDestination.f_82481_, 1.0);
        this.holdArmouredHeight(wither, target);

        // A squared distance under 4 means within 2 blocks counts as arrived.
        if (wither.m_20182_().m_82557_(this.relocateDestination) < 4.0)
        {
            this.finishRelocation(wither);
        }
    }

    /**
     * Shared exit of relocating, dashing and skipped dashes: clears the destination, returns to
     * hovering and schedules the next volley after the current health-band interval.
     */
    private void finishRelocation(WitherBoss wither)
    {
        this.relocateDestination = null;
        this.phase = Phase.HOVERING;
        this.nextShotTick = wither.f_19797_ + this.shotIntervalTicks(wither);
    }

    private void beginDash(WitherBoss wither, LivingEntity target)
    {
        Vec3 toTarget = target.m_20182_().m_82546_(wither.m_20182_());
        // A target almost exactly at the boss's position gives no direction to normalise, so the
        // dash is skipped and hovering resumes.
        if (toTarget.m_82556_() < 1.0e-4)
        {
            this.finishRelocation(wither);
            return;
        }

        this.dashDirection = toTarget.m_82541_();
        this.dashTicks = 0;
        this.descending = false;
        this.descentRemaining = DASH_MAX_DESCENT;
        this.phase = Phase.DASHING;

        // Warning sound as the dash begins.
        wither.m_9236_().m_5594_(null, wither.m_20183_(), SoundEvents.f_12554_, SoundSource.HOSTILE, 2.0f, 0.6f);
    }

    private void tickDash(WitherBoss wither, LivingEntity target)
    {
        wither.m_31454_(0, 0);

        // Motion is replaced, not added to, so the boss moves exactly DASH_SPEED along the chosen
        // direction every tick.
        Vec3 direction = this.descending ? new Vec3(0.0, -1.0, 0.0) : this.dashDirection;
        wither.m_20256_(direction.m_82490_(DASH_SPEED));
        wither.f_19812_ = true;

        // Blocks are broken and entities hurt on both legs of the dash.
        this.breakBlocksAround(wither);
        this.damageEntitiesInPath(wither);

        boolean reachedPlayer;
        if (this.descending)
        {
            // The descent ends after 40 ticks or over a block the boss may not destroy; air below
            // never stops it.
            if (--this.descentRemaining <= 0 || this.blockedBelow(wither))
            {
                this.finishRelocation(wither);
            }
            return;
        }

        ++this.dashTicks;
        // A squared distance under 4 means within 2 blocks of the target ends the line leg.
        reachedPlayer = wither.m_20280_(target) < 4.0;
        if (this.dashTicks >= DASH_MAX_TICKS || wither.f_19862_ || reachedPlayer)
        {
            this.descending = true;
        }
    }

    private boolean blockedBelow(WitherBoss wither)
    {
        BlockPos below = wither.m_20183_().m_7495_();
        BlockState state = wither.m_9236_().m_8055_(below);
        // Air never blocks; any other block blocks only if the boss may not destroy it.
        return !state.m_60795_() && !state.canEntityDestroy(wither.m_9236_(), below, wither);
    }

    private void breakBlocksAround(WitherBoss wither)
    {
        Level level = wither.m_9236_();
        // When mob griefing is denied through the Forge event, the dash still moves and hurts but
        // breaks nothing.
        if (!ForgeEventFactory.getMobGriefingEvent(level, wither))
        {
            return;
        }

        BlockPos origin = wither.m_20183_();
        int halfLow = 2;
        int halfHigh = 3;
        boolean broke = false;

        // Offsets -2 to 3 give a 6 by 6 area and dy -2 to 5 gives 8 layers, matching
        // DASH_BREAK_WIDTH and DASH_BREAK_HEIGHT; the area reaches one block further towards
        // positive x and z.
        for (int dx = -halfLow; dx <= halfHigh; dx++)
        {
            for (int dz = -halfLow; dz <= halfHigh; dz++)
            {
                for (int dy = -2; dy <= 5; dy++)
                {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_() && state.canEntityDestroy(level, pos, wither)
                            && ForgeEventFactory.onEntityDestroyBlock(wither, pos, state))
                    {
                        // The destroy call is evaluated first so every eligible block is broken;
                        // broke only records whether any block was.
                        broke = level.m_46953_(pos, true, wither) || broke;
                    }
                }
            }
        }

        if (broke)
        {
            // One level event is sent per tick with breakage, not one per block.
            level.m_5898_(null, 1022, origin, 0);
        }
    }

    private void damageEntitiesInPath(WitherBoss wither)
    {
        float damage = switch (wither.m_9236_().m_46791_())
        {
            case EASY -> DASH_DAMAGE_EASY;
            case HARD -> DASH_DAMAGE_HARD;
            default -> DASH_DAMAGE_NORMAL;
        };

        // Anything within half a block of the boss's box is hit.
        AABB sweep = wither.m_20191_().m_82400_(0.5);
        for (Entity entity : wither.m_9236_().m_6249_(wither, sweep, BedrockWitherAi::isDashTarget))
        {
            entity.m_6469_(wither.m_269291_().m_269333_(wither), damage);
        }
    }

    private static boolean isDashTarget(Entity entity)
    {
        if (entity instanceof Player player)
        {
            // Players count while alive and not spectating.
            return player.m_6084_() && !player.m_5833_();
        }
        // Other living entities count while alive unless they have the excluded MobType.
        return entity instanceof LivingEntity living && living.m_6084_() && living.m_6336_() != MobType.f_21641_;
    }

    private void performHalfHealthCrash(WitherBoss wither)
    {
        Level level = wither.m_9236_();
        // On the client side there is no explosion and no spawning.
        if (level.f_46443_)
        {
            return;
        }

        // Explosion centred on the Wither's eyes.
        level.m_255391_(wither, wither.m_20185_(), wither.m_20188_(), wither.m_20189_(), CRASH_EXPLOSION_POWER, false, Level.ExplosionInteraction.MOB);
        if (!wither.m_20067_())
        {
            level.m_6798_(1023, wither.m_20183_(), 0);
        }

        // Easy difficulty keeps the explosion and sound but spawns no extra mobs.
        if (level.m_46791_() == Difficulty.EASY || !(level instanceof ServerLevel serverLevel))
        {
            return;
        }

        // Each skeleton is placed within 2 blocks of the boss horizontally at the boss's height,
        // with a random facing, finalised as a summoned spawn and given the boss's current target.
        for (int i = 0; i < CRASH_WITHER_SKELETONS; i++)
        {
            WitherSkeleton skeleton = EntityType.f_20497_.m_20615_(serverLevel);
            if (skeleton == null)
            {
                // A failed creation skips that skeleton, so fewer than three may appear.
                continue;
            }

            double dx = wither.m_20185_() + Mth.m_216263_(wither.m_217043_(), -2.0, 2.0);
            double dz = wither.m_20189_() + Mth.m_216263_(wither.m_217043_(), -2.0, 2.0);
            skeleton.m_7678_(dx, wither.m_20186_(), dz, wither.m_217043_().m_188501_() * 360.0f, 0.0f);
            skeleton.m_6518_(serverLevel, serverLevel.m_6436_(skeleton.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            skeleton.m_6710_(wither.m_5448_());
            serverLevel.m_7967_(skeleton);
        }
    }
}
