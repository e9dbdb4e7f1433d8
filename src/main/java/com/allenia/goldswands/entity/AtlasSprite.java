/*
 * Defines a flying hostile mob whose per-call step in m_8024_ counts puffCooldown down. When it
 * reaches zero and the current target is alive, within PUFF_RANGE and passes the sight check, the
 * step launches an AtlasSpineEntity from mid-body toward the target's eye position and resets the
 * counter. Movement comes from the goals registered in m_8099_, backed by a FlyingMoveControl and
 * a FlyingPathNavigation built in m_6037_. The inner HoverNearTargetGoal reads the outer entity's
 * target directly, so it shares that target with the spine-firing step rather than keeping its
 * own.
 */
package com.allenia.goldswands.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Atlas Sprite — a hovering flyer that bobs above its target. Every
 * {@value #PUFF_INTERVAL} ticks, while the target is alive, in sight and within
 * {@value #PUFF_RANGE} blocks, it fires a fast <b>spine</b> at it. It backs off
 * when the target gets too close.
 */
public class AtlasSprite extends Monster {

    /**
     * Reset value for puffCooldown after each spine: with one decrement per m_8024_ call, 40 calls
     * pass between shots.
     */
    private static final int   PUFF_INTERVAL = 40;   // 2s between spines
    /**
     * Compared directly against the result of m_20270_ on the target, with no squaring.
     */
    private static final double PUFF_RANGE   = 16.0;

    /**
     * Starts at the full interval, so a freshly created sprite waits 40 calls before its first
     * spine; it is reset only when a spine actually fires.
     */
    private int puffCooldown = PUFF_INTERVAL;

    public AtlasSprite(EntityType<? extends AtlasSprite> type, Level level) {
        super(type, level);
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.m_20242_(true);
        this.f_21364_ = 3;
    }

    /**
     * Starts from Monster.m_33035_() and overrides five attributes; the builder is returned
     * unbuilt so the caller finishes it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 8.0)
                .m_22268_(Attributes.f_22280_, 0.5)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Sets three boolean flags on a fresh FlyingPathNavigation before handing it back, so the
        // goals below path through a flying navigator.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        nav.m_26443_(true);
        return nav;
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win when goals compete for a flag, so HoverNearTargetGoal at 2 takes MOVE
        // and LOOK from the random flying goal at 5 and the look goal at 6 whenever a live target
        // exists.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new HoverNearTargetGoal());
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomFlyingGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // HurtByTargetGoal at 1 outranks the player search at 2, so whatever hurt the sprite is
        // picked ahead of the nearest player.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2,
                new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();

        // Counts down only while positive, so the value bottoms out at 0 and a spine fires on the
        // first call where every check below passes.
        if (puffCooldown > 0) puffCooldown--;

        LivingEntity target = this.m_5448_();
        // The instanceof pattern both limits firing to a ServerLevel and binds sl, which is needed
        // to create, spawn and sound the spine.
        if (puffCooldown <= 0 && target != null && target.m_6084_()
                && this.m_20270_(target) <= PUFF_RANGE
                && this.m_142582_(target)
                && this.m_9236_() instanceof ServerLevel sl) {
            // Reset happens only on a shot; while the target is out of range or hidden,
            // puffCooldown stays at 0 and the next qualifying call fires at once.
            puffCooldown = PUFF_INTERVAL;
            // The spine leaves from mid-body and flies at the target's eyes.
            Vec3 tip = this.m_20182_().m_82520_(0, this.m_20206_() / 2.0F, 0);
            Vec3 aim = target.m_146892_();
            AtlasSpineEntity spine = new AtlasSpineEntity(sl, this);
            spine.m_6034_(tip.f_82479_, tip.f_82480_, tip.f_82481_);
            // dir is left unnormalised, e.g. an eye 6 blocks east and 1 up from the tip gives (6,
            // 1, 0), and it is passed to m_6686_ with 1.3F and 3.0F.
            Vec3 dir = aim.m_82546_(tip);
            spine.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.3F, 3.0F);
            sl.m_7967_(spine);
            sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11687_,
                    SoundSource.HOSTILE, 0.7F, 1.8F);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // m_188503_(4) yields 0 to 3, so about one call in four emits a particle, and only when
        // m_5776_ holds; the -0.02 y velocity makes it drift down.
        if (this.m_9236_().m_5776_() && this.f_19796_.m_188503_(4) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_175833_,
                    this.m_20208_(0.6D), this.m_20187_(), this.m_20262_(0.6D),
                    0.0D, -0.02D, 0.0D);
        }
    }

    @Override
    public boolean m_142535_(float distance, float mult, DamageSource source) {
        return false;   // it floats
    }

    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        // no fall damage — it floats
    }

    // --- Sounds ----------------------------------------------------------

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_144131_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_144189_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12292_;
    }

    @Override
    public float m_6100_() {
        return 1.5F;
    }

    /** Keeps the sprite hovering just above its target's eyes — closes in on a distant
     *  one, backs off horizontally when the target gets too close. */
    class HoverNearTargetGoal extends Goal {
        /**
         * Claims MOVE and LOOK, so while it runs it shuts out lower-priority goals that use either
         * flag.
         */
        HoverNearTargetGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // No distance limit: any live target the target goals picked draws the sprite in.
            LivingEntity t = AtlasSprite.this.m_5448_();
            return t != null && t.m_6084_();
        }

        @Override
        public void m_8037_() {
            LivingEntity t = AtlasSprite.this.m_5448_();
            // Guards against the target being cleared between the start check and this call.
            if (t == null) return;
            AtlasSprite.this.m_21563_().m_24960_(t, 30.0F, 30.0F);
            double dist = AtlasSprite.this.m_20270_(t);
            // Hover above the target, bobbing slightly with the jelly motion.
            Vec3 above = t.m_146892_().m_82520_(0, 0.5 + Math.sin(
                    AtlasSprite.this.f_19797_ * 0.1) * 0.5, 0);
            // Between 2.5 and 4.0 blocks no move order is issued, leaving the sprite to settle;
            // the bob term sin(f_19797_ * 0.1) * 0.5 keeps the hover point 0 to 1 block above the
            // eyes, one cycle per about 63 ticks.
            if (dist > 4.0) {
                // Too far — close in, stay above.
                AtlasSprite.this.m_21566_().m_6849_(above.f_82479_, above.f_82480_, above.f_82481_, 1.0);
            } else if (dist < 2.5) {
                // Too close — back off horizontally.
                Vec3 away = AtlasSprite.this.m_20182_()
                        .m_82546_(t.m_20182_()).m_82541_().m_82490_(3.0);
                // away is the offset from target to sprite scaled to length 3, but only its x and
                // z are used with y taken from above; e.g. a sprite 1 block east of the target is
                // sent to 4 blocks east at hover height.
                AtlasSprite.this.m_21566_().m_6849_(
                        AtlasSprite.this.m_20185_() + away.f_82479_, above.f_82480_,
                        AtlasSprite.this.m_20189_() + away.f_82481_, 1.0);
            }
        }
    }
}
