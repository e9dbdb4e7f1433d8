/*
 * A summoned elder-guardian variant that paths on land and in water, always reports being in
 * water, stays in peaceful and skips the parent's server AI step. It stores only its owner's UUID
 * and looks the owner up through the server level each time, so every owner lookup returns null on
 * the client or when the owner isn't loaded. Two inner goals use that lookup: one paths back to a
 * distant owner, the other targets whatever the owner reports as its attacker; retaliation and
 * attacks on monsters that are not summoned golems complete the target set. A speed effect is
 * refreshed periodically through ModEffectStacking.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Water Golem - a summoned elder guardian that follows and defends its owner
 * and attacks nearby monsters.
 */
public class WaterGolem extends ElderGuardian {

    /**
     * Null until setOwner, setOwnerUUID or load supplies a value; while null, both owner-based
     * goals never start.
     */
    private UUID ownerUUID;

    public WaterGolem(EntityType<? extends WaterGolem> type, Level level) {
        super(type, level);
    }

    /**
     * A static method with the parent's name and signature hides it rather than overriding it, and
     * returns the same builder.
     */
    public static AttributeSupplier.Builder m_32471_() {
        // Elder guardian attributes.
        return ElderGuardian.m_32471_();
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new AmphibiousPathNavigation(this, level);
    }

    /** Always reports being in water. */
    @Override
    public boolean m_20072_() {
        return true;
    }

    /** Not removed in peaceful difficulty. */
    @Override
    protected boolean m_8028_() {
        return false;
    }

    public void setOwner(LivingEntity owner) {
        this.ownerUUID = owner.m_20148_();
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    @Nullable
    public LivingEntity getOwner() {
        // Returns null on the client, since the lookup needs a ServerLevel, and when the UUID
        // names no loaded entity or a non-living one.
        if (ownerUUID == null || !(this.m_9236_() instanceof ServerLevel sl)) return null;
        Entity e = sl.m_8791_(ownerUUID);
        return e instanceof LivingEntity living ? living : null;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Added after super so the inherited movement goals stay in place.
        this.f_21345_.m_25352_(2, new FollowOwnerGoal());
        // Drop the inherited target goals.
        this.f_21346_.m_262460_(goal -> true);
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Defend the owner
        this.f_21346_.m_25352_(2, new DefendOwnerGoal());
        // Auto-attack nearby monsters that are not summoned golems.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                this, Monster.class, 10, true, false,
                living -> !GolemUtil.isSummonedGolem(living)));
    }

    /** Skips the elder guardian's server AI step, so no mining fatigue is applied to players. */
    @Override
    protected void m_8024_() {
    }

    /** Refreshes the golem's own speed effect every 80 ticks on the server. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // A 100-tick effect granted every 80 ticks leaves 20 ticks of overlap, so the effect never
        // lapses between refreshes.
        if (!this.m_9236_().m_5776_() && this.f_19797_ % 80 == 0) {
            ModEffectStacking.grant(this, "water_golem_speed",
                    new MobEffectInstance(MobEffects.f_19596_, 100, 0, false, false));
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written only when set, so an ownerless golem saves no key and loads with a null owner.
        if (ownerUUID != null) tag.m_128362_("OwnerUUID", ownerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("OwnerUUID")) ownerUUID = tag.m_128342_("OwnerUUID");
    }

    class FollowOwnerGoal extends Goal {
        private LivingEntity owner;
        private static final double SPEED = 1.0;
        /**
         * Start above 7 blocks but stop only inside 4; the gap keeps the goal from toggling every
         * tick around one distance, and both limits are squared to match the squared distance they
         * are compared with.
         */
        private static final double STOP_DIST_SQ = 4.0 * 4.0;   // 4 blocks stand off
        private static final double START_DIST_SQ = 7.0 * 7.0;

        FollowOwnerGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // The owner is resolved again each time starting is considered and cached for the run;
            // stopping clears it.
            owner = getOwner();
            return owner != null && m_20280_(owner) > START_DIST_SQ;
        }

        @Override
        public boolean m_8045_() {
            // Continuation checks the cached owner rather than looking it up again.
            return owner != null && owner.m_6084_() && m_20280_(owner) > STOP_DIST_SQ;
        }

        @Override
        public void m_8056_() {
            // Path immediately so the golem doesn't idle until the first tick.
            navigate();
        }

        @Override
        public void m_8037_() {
            navigate();
        }

        @Override
        public void m_8041_() {
            // Stopping the navigation keeps the golem from carrying on along its last path after
            // the goal ends.
            m_21573_().m_26573_();
            owner = null;
        }

        private void navigate() {
            if (owner != null) m_21573_().m_5624_(owner, SPEED);
        }
    }

    class DefendOwnerGoal extends TargetGoal {
        private LivingEntity toAttack;

        DefendOwnerGoal() {
            super(WaterGolem.this, false);
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity owner = WaterGolem.this.getOwner();
            if (owner == null) return false;
            // The target comes from owner.m_21188_(); it must pass the liveness check, not be the
            // golem itself and be within 20 blocks, since 400 is 20 squared.
            toAttack = owner.m_21188_();
            return toAttack != null && toAttack.m_6084_() && toAttack != WaterGolem.this
                    && WaterGolem.this.m_20280_(toAttack) <= 400.0;
        }

        @Override
        public void m_8056_() {
            // The golem's target is set before the parent start runs.
            WaterGolem.this.m_6710_(toAttack);
            super.m_8056_();
        }

        @Override
        public boolean m_8045_() {
            // Continues while the golem has any live target, which need not still be the owner's
            // attacker if another goal has changed it.
            LivingEntity current = WaterGolem.this.m_5448_();
            return current != null && current.m_6084_();
        }
    }
}
