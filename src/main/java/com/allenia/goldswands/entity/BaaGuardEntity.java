/*
 * Extends BaabeeEntity into a hostile guard whose per-call step in m_8024_ keeps an innate
 * resistance effect granted through ModEffectStacking and counts down woolMealCooldown. The same
 * step sweeps for fire every FIRE_CHECK_EVERY ticks, plants sky flowers on an id-staggered
 * cadence, and webs a close, visible target when webCooldown runs out. Two inner goals,
 * RescueKinGoal and EatWoolGoal, share the static helpers canPutOut, extinguish and web with that
 * step. woolMealCooldown links the feeding goal to the step: the goal arms it on stop and the step
 * decrements it. The BaabeeKind marker decides who is rescued and who is spared from targeting.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.ElementalBattleaxeEvents;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Baa Guard — the armoured, hostile cousin of the Baabee.
 *
 * Besides fighting, it has a few jobs:
 * <ol>
 *   <li><b>Fire watch —</b> every {@value #FIRE_CHECK_EVERY} ticks it smothers
 *       fire blocks around it with cobweb and puts itself out if it burns;
 *       burning kin are flown to and put out (see {@link RescueKinGoal}).</li>
 *   <li><b>Web —</b> every {@value #WEB_COOLDOWN} ticks it drops a cobweb at
 *       its target's feet, if the target is close and in sight.</li>
 *   <li><b>Plant —</b> every {@value #PLANT_EVERY} ticks it plants a sky-flower
 *       cluster nearby, unless enough already bloom around it.</li>
 *   <li><b>Wool meal —</b> when hurt it eats the wool off a nearby Baabee to
 *       heal (see {@link EatWoolGoal}).</li>
 * </ol>
 */
public class BaaGuardEntity extends BaabeeEntity {

    /** Ticks between webs. */
    private static final int WEB_COOLDOWN = 100;

    /** Range within which it webs its target. */
    private static final double WEB_RANGE = 8.0;

    /** Fire-check cadence — every 10 ticks (0.5s) it scans and extinguishes. */
    private static final int FIRE_CHECK_EVERY = 10;

    /** Radius (blocks) it combs for fire blocks. */
    private static final int FIRE_RADIUS = 6;

    /** Search and reach for {@link RescueKinGoal}. */
    private static final double RESCUE_RANGE = 16.0;
    /**
     * Amount the guard's bounding box is grown by; the rescue fires once that grown box overlaps
     * the kin's box.
     */
    private static final double RESCUE_REACH = 2.5;

    /** Bloom cadence / scan radius / cap on nearby blooms. */
    private static final int PLANT_EVERY = 300;
    /**
     * Half-width of the horizontal square scanned for blooms; the vertical reach is a fixed 3 up
     * and down.
     */
    private static final int PLANT_RADIUS = 4;
    /**
     * The count loop returns as soon as the fifth bloom is seen, so five or more nearby suppress
     * planting.
     */
    private static final int PLANT_MAX_NEARBY = 5;

    /** Ticks until the next web may be cast. */
    private int webCooldown = 40;

    /** Ticks until it may take another wool meal — see {@link EatWoolGoal}. */
    private int woolMealCooldown = 0;

    /** Wool-search and feeding constants. */
    private static final double WOOL_SEARCH = 12.0;
    private static final int WOOL_REGEN_TICKS = 100;             // Regeneration II
    private static final int WOOL_MEAL_COOLDOWN = 400;           // 20s between meals
    /**
     * Compared against EatWoolGoal.ticks, which rises on every m_8037_ call, walking calls
     * included.
     */
    private static final int WOOL_GIVE_UP = 200;                 // 10s unreachable → back off

    /** ModEffectStacking source key for the innate resistance. */
    private static final String RESISTANCE_SOURCE_KEY = "baa_guard_innate";
    /**
     * Amplifier of the -1-duration effect granted in m_8024_.
     */
    private static final int RESISTANCE_AMPLIFIER = 1;

    public BaaGuardEntity(EntityType<? extends BaaGuardEntity> type, Level level) {
        super(type, level);
    }

    /** Hardier and harder-hitting than the base Baabee. */
    public static AttributeSupplier.Builder createGuardAttributes() {
        // Builds from Animal.m_21552_() rather than the Baabee's own builder, so only the
        // attributes listed here are set on top of it.
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_, 16.0)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22282_, 1.0)
                .m_22268_(Attributes.f_22280_, 0.6)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8099_() {
        // super registers the Baabee's goals first; the two added here share priority 0 and both
        // use MOVE and LOOK, so whichever starts first holds the guard until it stops.
        super.m_8099_();
        // Putting out burning kin comes first.
        this.f_21345_.m_25352_(0, new RescueKinGoal());
        // Eats wool from nearby Baabees to heal.
        this.f_21345_.m_25352_(0, new EatWoolGoal());
        // Aggressive: targets any living thing except kin, bees and armor stands.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this,
                LivingEntity.class, 10, true, false,
                e -> !(e instanceof BaabeeKind)
                        && !(e instanceof Bee)
                        && !(e instanceof ArmorStand)
                        // Players are spared on Peaceful.
                        && !(e instanceof Player
                                && this.m_9236_().m_46791_() == Difficulty.PEACEFUL)));
    }

    @Override
    public boolean m_6220_() {
        return false;
    }

    /** Warriors don't breed. */
    @Override
    public boolean m_6898_(ItemStack stack) {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob mate) {
        return null;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Cast is unconditional, so this step only works when m_9236_ returns a ServerLevel; any
        // other level type throws ClassCastException.
        ServerLevel level = (ServerLevel) this.m_9236_();

        // Keep the innate Resistance topped up.
        if (!this.m_21023_(MobEffects.f_19606_)) {
            // Granted only while the effect is absent, so it is not re-applied every call; its key
            // differs from the one the wool meal uses.
            ModEffectStacking.grant(this, RESISTANCE_SOURCE_KEY,
                    new MobEffectInstance(
                            MobEffects.f_19606_,
                            -1,
                            RESISTANCE_AMPLIFIER, false, false));
        }

        if (woolMealCooldown > 0) woolMealCooldown--;

        // Runs only when f_19797_ is a multiple of 10, so the 13 by 13 by 13 scan (2197 positions)
        // happens once per ten calls.
        if (this.f_19797_ % FIRE_CHECK_EVERY == 0) {
            putOutFires(level);
        }

        // Offset by the entity id so guards don't all plant on the same tick.
        if ((this.f_19797_ + this.m_19879_()) % PLANT_EVERY == 0) {
            // e.g. a guard with id 7 plants when f_19797_ is 293, 593 or 893, since (293 + 7) %
            // 300 == 0.
            plantBloom(level);
        }

        LivingEntity target = this.m_5448_();
        // The pre-decrement runs before the target checks, so webCooldown keeps falling with no
        // target and may go negative; the attempt comes on the first call where a live target
        // qualifies.
        if (--webCooldown > 0 || target == null || !target.m_6084_()) return;
        // Squared distance against WEB_RANGE squared (64), so a target 8 or more blocks away is
        // skipped without a square root.
        if (this.m_20280_(target) >= WEB_RANGE * WEB_RANGE || !this.m_142582_(target)) return;

        // The silk line (mid-body to half a block above the target's feet) and the sound only play
        // if a web was placed, but the cooldown resets either way, so a blocked spot still costs
        // the full 100 ticks.
        if (web(level, target.m_20183_())) {
            webLine(level, this.m_20182_().m_82520_(0, this.m_20206_() / 2.0F, 0),
                    target.m_20182_().m_82520_(0, 0.5, 0));
            this.m_5496_(SoundEvents.f_12642_, 1.0F, 1.5F);
        }
        webCooldown = WEB_COOLDOWN;
    }

    // --------------------------------------------------------------------- rescue

    /**
     * Flies to burning kin and puts them out. When several burn at once a
     * burning Queen takes priority over the rest.
     */
    private class RescueKinGoal extends Goal {

        /**
         * Set by m_8036_, cleared after a finished rescue or in m_8041_; m_8037_ returns early
         * while it is null.
         */
        @Nullable private LivingEntity kin;

        RescueKinGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Scans only on every fifth f_19797_ value, since findBurningKin queries all living
            // entities in a box grown by 16 on each side.
            if (BaaGuardEntity.this.f_19797_ % 5 != 0) return false;
            kin = findBurningKin();
            return kin != null;
        }

        @Override
        public boolean m_8045_() {
            // Stops once the kin dies or canPutOut turns false for it, whoever put the fire out.
            if (kin == null || !kin.m_6084_() || !canPutOut(kin)) return false;
            // Prefer the Queen mid-rescue, but never drop a started job.
            if (kin instanceof QueenBaabeeEntity) return true;
            // Searches again on every call while the current kin is not a Queen, so a Queen
            // catching fire mid-rescue takes over; a nearer non-Queen result is ignored.
            LivingEntity better = findBurningKin();
            if (better instanceof QueenBaabeeEntity) kin = better;
            return true;
        }

        @Override
        public void m_8041_() {
            kin = null;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            if (kin == null) return;
            BaaGuardEntity.this.m_21563_().m_148051_(kin);
            // On contact the kin is put out and kin is cleared, which makes the next m_8045_
            // return false and ends the goal.
            if (BaaGuardEntity.this.m_20191_().m_82400_(RESCUE_REACH).m_82381_(kin.m_20191_())) {
                extinguish((ServerLevel) BaaGuardEntity.this.m_9236_(), kin);
                kin = null;
            } else if (BaaGuardEntity.this.f_19797_ % 10 == 0
                    || BaaGuardEntity.this.m_21573_().m_26571_()) {
                // Re-paths only every tenth f_19797_ or when m_26571_ holds, aiming at the kin's
                // box centre at speed 1.4D, so a moving kin is followed without a new path each
                // call.
                Vec3 aim = kin.m_20191_().m_82399_();
                BaaGuardEntity.this.m_21573_().m_26519_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.4D);
            }
        }
    }

    // -------------------------------------------------------------------- cooling

    /** Smothers fire and soul fire within {@value #FIRE_RADIUS} blocks with cobweb,
     *  then puts the guard itself out if it burns. */
    private void putOutFires(ServerLevel level) {
        BlockPos centre = this.m_20183_();
        // Visits every position from centre minus 6 to centre plus 6 on each axis; every match is
        // swapped for cobweb with flag 3 and plays its own sound.
        for (BlockPos p : BlockPos.m_121940_(centre.m_7918_(-FIRE_RADIUS, -FIRE_RADIUS, -FIRE_RADIUS),
                centre.m_7918_(FIRE_RADIUS, FIRE_RADIUS, FIRE_RADIUS))) {
            BlockState state = level.m_8055_(p);
            if (state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)) {
                level.m_7731_(p, Blocks.f_50033_.m_49966_(), 3);
                level.m_5594_(null, p, SoundEvents.f_11937_, SoundSource.HOSTILE, 0.6F, 1.6F);
            }
        }
        // Runs after the block sweep and reuses canPutOut, so a guard under hasEternalBurn keeps
        // burning.
        if (canPutOut(this)) {
            extinguish(level, this);
        }
    }

    /** Plants a sky-flower cluster on solid ground nearby, unless
     *  {@value #PLANT_MAX_NEARBY} or more already bloom around the guard. */
    private void plantBloom(ServerLevel level) {
        // Sets the DOWN face property so the cluster sits on the block below; the count loop
        // matches only the block type, not this exact state.
        BlockState bloom = ModBlocks.SKY_FLOWERS.get().m_49966_()
                .m_61124_(MultifaceBlock.m_153933_(Direction.DOWN), true);
        BlockPos centre = this.m_20183_();
        int nearby = 0;
        // Scans a 9 by 7 by 9 box (567 positions) and bails out as soon as the fifth match is
        // counted.
        for (BlockPos p : BlockPos.m_121940_(centre.m_7918_(-PLANT_RADIUS, -3, -PLANT_RADIUS),
                centre.m_7918_(PLANT_RADIUS, 3, PLANT_RADIUS))) {
            if (level.m_8055_(p).m_60713_(bloom.m_60734_()) && ++nearby >= PLANT_MAX_NEARBY) return;
        }
        // Up to 8 random tries at x and z offsets -4 to 4 and y -3 to 1; the first spot that
        // passes m_60795_ over a block whose UP face passes m_60783_ gets the bloom, and if all
        // eight fail nothing is planted.
        for (int attempt = 0; attempt < 8; attempt++) {
            BlockPos p = centre.m_7918_(this.f_19796_.m_188503_(9) - 4,
                    this.f_19796_.m_188503_(5) - 3, this.f_19796_.m_188503_(9) - 4);
            if (level.m_8055_(p).m_60795_()
                    && level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP)) {
                level.m_7731_(p, bloom, 3);
                level.m_5594_(null, p, SoundEvents.f_144144_, SoundSource.NEUTRAL, 0.8F, 1.3F);
                return;
            }
        }
    }

    private static boolean canPutOut(LivingEntity e) {
        // Shared by the kin search filter, the rescue goal's continue check and the self check, so
        // all three agree on who can be put out.
        return e.m_6060_() && !ElementalBattleaxeEvents.hasEternalBurn(e);
    }

    /** Puts out a burning entity and leaves a cobweb where it stands. */
    private static void extinguish(ServerLevel level, LivingEntity kin) {
        // Runs m_20095_ before web, so the entity is handled even when its block refuses the
        // cobweb.
        kin.m_20095_();
        web(level, kin.m_20183_());
        level.m_6263_(null, kin.m_20185_(), kin.m_20186_(), kin.m_20189_(),
                SoundEvents.f_11937_, SoundSource.HOSTILE, 0.6F, 1.6F);
    }

    /**
     * Nearest burning Baabee kin within {@value #RESCUE_RANGE} blocks; a burning
     * Queen is returned as soon as one is found.
     */
    @Nullable
    private LivingEntity findBurningKin() {
        // Squared distances keep the order; the first Queen in the list wins outright, and among
        // the rest ties keep the earlier entry since only a strictly smaller d replaces best.
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(RESCUE_RANGE),
                e -> e != this && e.m_6084_() && e instanceof BaabeeKind && canPutOut(e))) {
            if (e instanceof QueenBaabeeEntity) return e;
            double d = this.m_20280_(e);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    /** Places a cobweb at {@code pos} if the block there is replaceable and not
     *  already a cobweb. */
    private static boolean web(ServerLevel level, BlockPos pos) {
        BlockState there = level.m_8055_(pos);
        // Refusing an existing cobweb makes the result report only new placements, which is what
        // gates the web sound and silk line in m_8024_.
        if (!there.m_60713_(Blocks.f_50033_) && there.m_247087_()) {
            level.m_7731_(pos, Blocks.f_50033_.m_49966_(), 3);
            return true;
        }
        return false;
    }

    /** Web-silk particle line between two points. */
    private static void webLine(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 step = to.m_82546_(from);
        // Two segments per block of span, at least 2; e.g. a 5.3-block span gives (int) 10.6 = 10
        // segments and 11 particles, both ends included since i runs 0 to n.
        int n = Math.max(2, (int) (step.m_82553_() * 2.0));
        BlockParticleOption web = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50033_.m_49966_());
        for (int i = 0; i <= n; i++) {
            Vec3 p = from.m_82549_(step.m_82490_((double) i / n));
            level.m_8767_(web, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    // ------------------------------------------------------------------ wool meal

    /**
     * Eats an unshorn <b>Baabee</b>'s wool for Regeneration II when the guard is
     * hurt. Picks the nearest unshorn, non-baby, non-Baa-Guard Baabee within
     * {@value #WOOL_SEARCH} blocks. Gives up after {@value #WOOL_GIVE_UP} ticks;
     * whenever the goal stops, the meal cooldown is armed.
     */
    private class EatWoolGoal extends Goal {

        /**
         * Picked in m_8036_, cleared after eating or in m_8041_.
         */
        @Nullable private BaabeeEntity meal;
        /**
         * Reset to 0 in m_8056_ and raised on each m_8037_ call; m_8045_ ends the goal at
         * WOOL_GIVE_UP.
         */
        private int ticks;

        EatWoolGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            BaaGuardEntity self = BaaGuardEntity.this;
            // Cheap gates first: every tenth f_19797_ only, cooldown at 0 only, and only while
            // m_21223_ is below m_21233_.
            if (self.f_19797_ % 10 != 0
                    || self.woolMealCooldown > 0
                    || self.m_21223_() >= self.m_21233_()) return false;
            BaabeeEntity best = null;
            // Starting at 144 (12 squared) means a candidate counts only if strictly within 12
            // blocks, even though the query box's corners reach further.
            double bestDist = WOOL_SEARCH * WOOL_SEARCH;
            for (BaabeeEntity b : self.m_9236_().m_6443_(BaabeeEntity.class,
                    self.m_20191_().m_82400_(WOOL_SEARCH),
                    b -> !(b instanceof BaaGuardEntity) && b.m_6084_()
                            && !b.isSheared() && !b.m_6162_())) {
                double d = self.m_20280_(b);
                if (d < bestDist) {
                    bestDist = d;
                    best = b;
                }
            }
            meal = best;
            return best != null;
        }

        @Override
        public void m_8056_() {
            ticks = 0;
        }

        @Override
        public boolean m_8045_() {
            // Ends when the meal dies, is sheared by anyone, or 200 calls pass; clearing meal
            // after a bite also ends it.
            return meal != null && meal.m_6084_()
                    && !meal.isSheared()
                    && ticks < WOOL_GIVE_UP;
        }

        @Override
        public void m_8041_() {
            // Armed on every stop, eaten or abandoned, so a failed 200-call chase still blocks a
            // new search for 400 ticks.
            woolMealCooldown = WOOL_MEAL_COOLDOWN;
            meal = null;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            if (meal == null) return;
            BaaGuardEntity self = BaaGuardEntity.this;
            // Counted before the reach test, so the limit covers the whole approach.
            ticks++;
            self.m_21563_().m_148051_(meal);
            // Contact means the guard's box grown by 1.0 overlaps the meal's; until then it
            // re-paths every tenth f_19797_ or when m_26571_ holds, at speed 1.3D.
            if (!self.m_20191_().m_82400_(1.0).m_82381_(meal.m_20191_())) {
                if (self.f_19797_ % 10 == 0 || self.m_21573_().m_26571_()) {
                    Vec3 mid = meal.m_20191_().m_82399_();
                    self.m_21573_().m_26519_(mid.f_82479_, mid.f_82480_, mid.f_82481_, 1.3D);
                }
                return;
            }
            ServerLevel level = (ServerLevel) self.m_9236_();
            // Shearing first makes any other guard's m_8045_ on the same Baabee fail at once.
            meal.setSheared(true);
            self.m_9236_().m_7605_(self, (byte) 10);
            level.m_6263_(null, meal.m_20185_(), meal.m_20186_(), meal.m_20189_(),
                    SoundEvents.f_12344_, SoundSource.NEUTRAL, 1.0F, 1.4F);
            level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(),
                    SoundEvents.f_11912_, SoundSource.HOSTILE, 0.8F, 1.3F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            Blocks.f_50041_.m_49966_()),
                    meal.m_20185_(), meal.m_20186_() + 0.4, meal.m_20189_(), 15, 0.3, 0.3, 0.3, 0.05);
            // Key distinct from RESISTANCE_SOURCE_KEY; runs WOOL_REGEN_TICKS with amplifier 1.
            ModEffectStacking.grant(self, "baaguard_wool_meal",
                    new MobEffectInstance(MobEffects.f_19605_, WOOL_REGEN_TICKS, 1));
            // The next m_8045_ then returns false, so the goal stops and m_8041_ arms the
            // cooldown.
            meal = null;
        }
    }

}
