/*
 * A flying animal mob that charges at players, hovers near the treetops when idle, and keeps a
 * permanent resistance effect topped up. The constructor installs the flying move control. The
 * goal list pairs panic and a collision charge with a wandering goal whose targets are capped in
 * height. Each tick re-grants the effect through ModEffectStacking if it has been removed, then
 * sends a small batch of particles from the server. The two nested goals read only the bird they
 * were built with and share no other state.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class StonebirdEntity extends Animal {
    private static final String RESISTANCE_SOURCE_KEY = "stonebird_innate";
    private static final int RESISTANCE_AMPLIFIER = 3;

    public StonebirdEntity(EntityType<? extends StonebirdEntity> type, Level level) {
        super(type, level);
        // FlyingMoveControl is given 10 and true for its turn and hover settings.
        this.f_21342_ = new FlyingMoveControl(this, 10, true);
        this.m_20242_(true);
    }

    @Override
    @Nullable
    public AgeableMob m_142606_(ServerLevel level, AgeableMob other) {
        // Always returns null, so no offspring instance is ever produced here.
        return null;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the Animal attribute base and overrides four values: 8, 0.24, 0.48 and 256.
        return Animal.m_21552_()
            .m_22268_(Attributes.f_22276_, 8.0D)
            .m_22268_(Attributes.f_22279_, 0.24D)
            .m_22268_(Attributes.f_22280_, 0.48D)
            .m_22268_(Attributes.f_22277_, 256.0D);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Path navigation is replaced with FlyingPathNavigation, configured with three boolean
        // flags before it is returned.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        nav.m_26443_(true);
        return nav;
    }

    // Flying mob: no fall damage handling
    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new PanicGoal(this, 1.4D));
        // The charge goal ranks above wandering, so when the target selector has found a player,
        // the charge holds MOVE and LOOK and wandering waits.
        this.f_21345_.m_25352_(1, new StonebirdChargeGoal(this));
        StonebirdFlutterGoal flutter = new StonebirdFlutterGoal(this, 0.6D);
        // m_25746_ is called with 1 on the flutter goal before it is registered.
        flutter.m_25746_(1);
        this.f_21345_.m_25352_(2, flutter);
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal(this, Player.class, false));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The check runs every tick, so if the effect is removed or expires, it is granted again
        // on the next tick under the same source key with duration -1 and amplifier 3.
        if (!this.m_21023_(MobEffects.f_19606_)) {
            ModEffectStacking.grant(this, RESISTANCE_SOURCE_KEY,
                new MobEffectInstance(MobEffects.f_19606_, -1, RESISTANCE_AMPLIFIER, false, false));
        }

        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        ParticleBatch batch = new ParticleBatch(level);
        for (int i = 0; i < 2; i++) {
            // Offsets are (random - 0.5) times the bird's width, so each particle falls within
            // half a width of the centre on x and z; y ranges from the base up to the full height.
            double x = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * this.m_20205_();
            double y = this.m_20186_() + this.m_20206_() * this.f_19796_.m_188500_();
            double z = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * this.m_20205_();
            batch.add(ParticleTypes.f_123809_, x, y, z, 1, 0.0D, -0.05D, 0.0D, 0.02D);
        }
        // Both particles are queued first and then sent in one send call.
        batch.send();
    }

    /**
     * Flies straight at the current target and deals fixed collision damage whenever the target
     * comes within reach. It holds MOVE and LOOK, so lower goals using those flags pause while it
     * runs.
     */
    private static class StonebirdChargeGoal extends Goal {
        private static final float COLLISION_DAMAGE = 2.0F;
        private static final double KNOCKBACK_STRENGTH = 0.27D;

        private final StonebirdEntity bird;

        StonebirdChargeGoal(StonebirdEntity bird) {
            this.bird = bird;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = this.bird.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public boolean m_8045_() {
            return this.m_8036_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = this.bird.m_5448_();
            if (target == null) return;
            this.bird.m_21563_().m_24960_(target, 30.0F, 30.0F);
            this.bird.m_21566_().m_6849_(target.m_20185_(), target.m_20188_(), target.m_20189_(), 1.0D);

            // Reach is twice the bird's width plus the target's width, compared squared against
            // squared distance. A 0.5 wide bird and a 0.6 wide target give reach 1.6 and a limit
            // of 2.56.
            float reach = this.bird.m_20205_() * 2.0F + target.m_20205_();
            if (this.bird.m_20280_(target) > reach * reach) return;

            DamageSource source = ModDamageSources.stonebirdCollision(this.bird.m_9236_(), this.bird);
            // If the hurt call returns false, no knockback follows. Otherwise m_147240_ runs on
            // the bird with 0.27 and the x/z offset from bird to target. This repeats on every
            // tick that the target stays in reach.
            if (!target.m_6469_(source, COLLISION_DAMAGE)) return;
            this.bird.m_147240_(KNOCKBACK_STRENGTH, target.m_20185_() - this.bird.m_20185_(), target.m_20189_() - this.bird.m_20189_());
        }
    }

    /**
     * A random flying wander goal whose chosen positions are clamped in height.
     */
    private static class StonebirdFlutterGoal extends WaterAvoidingRandomFlyingGoal {
        private static final double CANOPY_HOVER_MARGIN = 3.0D;

        StonebirdFlutterGoal(StonebirdEntity bird, double speedModifier) {
            super(bird, speedModifier);
        }

        // Keeps wander targets no higher than a few blocks above the terrain or canopy
        @Override
        @Nullable
        protected Vec3 m_7037_() {
            Vec3 candidate = super.m_7037_();
            if (candidate == null) return null;
            // Reads the MOTION_BLOCKING heightmap at the candidate's column; x and z are converted
            // to block coordinates with Mth.m_14107_.
            int floorY = this.f_25725_.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING,
                Mth.m_14107_(candidate.f_82479_), Mth.m_14107_(candidate.f_82481_));
            double ceilingCap = (double) floorY + CANOPY_HOVER_MARGIN;
            // Only y is lowered. A candidate at y 70 over a column whose height is 64 becomes y
            // 67. Lower candidates, and a null from the superclass, pass through unchanged.
            return candidate.f_82480_ > ceilingCap
                ? new Vec3(candidate.f_82479_, ceilingCap, candidate.f_82481_)
                : candidate;
        }
    }
}
