/*
 * Defines an owned golem built on the iron golem. It keeps the owner's UUID and resolves it to a
 * live entity on the server for its two inner goals. FollowOwnerGoal walks back when the owner is
 * more than 7 blocks away and stops within 4. DefendOwnerGoal targets whatever last hurt the owner
 * within 20 blocks. Stock goals supply melee and hostile-mob targeting, and the owner UUID is
 * saved to and loaded from NBT so ownership lasts across reloads.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class EarthGolem extends IronGolem {

    /**
     * Stays null until setOwner, setOwnerUUID or loading sets it. While it is null, the golem
     * neither follows nor defends anyone.
     */
    private UUID ownerUUID;

    public EarthGolem(EntityType<? extends EarthGolem> type, Level level) {
        super(type, level);
        // Mark as player-created
        this.m_28887_(true);
    }

    public static AttributeSupplier.Builder m_28883_() {
        // The builder starts from the base mob attributes rather than the iron golem's set and
        // overrides the four values below.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 150.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22281_, 15.0);
    }

    public void setOwner(LivingEntity player) {
        this.ownerUUID = player.m_20148_();
    }

    public void setOwnerUUID(UUID uuid) {
        this.ownerUUID = uuid;
    }

    @Nullable
    public LivingEntity getOwner() {
        // Returns null on the client or without an owner id. On the server the UUID is looked up
        // only in the golem's current level, so an owner elsewhere also gives null.
        if (this.ownerUUID == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) return null;
        return serverLevel.m_8791_(this.ownerUUID) instanceof LivingEntity living ? living : null;
    }

    @Override
    protected void m_8099_() {
        // Attack hostile mobs
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        // Follow owner
        this.f_21345_.m_25352_(2, new FollowOwnerGoal());
        // Close in on the target, wander and look around
        this.f_21345_.m_25352_(3, new MoveTowardsTargetGoal(this, 0.9, 32.0F));
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 6.0F, 1.0F));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Mob.class, 8.0F));

        // Target: who hurt us
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Target: who hurt owner
        this.f_21346_.m_25352_(2, new DefendOwnerGoal());
        // Target: hostile mobs that are not summoned golems
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false,
                entity -> !GolemUtil.isSummonedGolem(entity)));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server side: reapply Resistance I every 4 seconds with a fixed amplifier and duration.
        if (!this.m_9236_().m_5776_() && this.f_19797_ % 80 == 0) {
            // The 100-tick effect outlasts the 80-tick interval, so it is renewed before it runs
            // out.
            ModEffectStacking.grant(this, "earth_golem_resistance", new MobEffectInstance(MobEffects.f_19606_, 100, 0, false, false));
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.ownerUUID != null) {
            // The key is written only when set and read only when present, so an unowned golem
            // stays unowned across reloads.
            tag.m_128362_("OwnerUUID", this.ownerUUID);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("OwnerUUID")) {
            this.ownerUUID = tag.m_128342_("OwnerUUID");
        }
    }

    // --- Custom Goals ---

    class FollowOwnerGoal extends Goal {
        /**
         * Distances are squared: following starts beyond 7 blocks (49) and stops within 4 (16).
         * The gap keeps the goal from switching on and off at a single distance.
         */
        private static final double SPEED = 1.0;
        private static final double STOP_DIST_SQ = 16.0;
        private static final double START_DIST_SQ = 49.0;
        private LivingEntity owner;

        FollowOwnerGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // The owner is resolved each time the goal is considered and cached for the run.
            this.owner = EarthGolem.this.getOwner();
            return this.owner != null && EarthGolem.this.m_20280_(this.owner) > START_DIST_SQ;
        }

        @Override
        public boolean m_8045_() {
            // Keeps going while the owner is alive and more than 4 blocks away; a dead owner ends
            // it.
            return this.owner != null && this.owner.m_6084_()
                    && EarthGolem.this.m_20280_(this.owner) > STOP_DIST_SQ;
        }

        @Override
        public void m_8056_() {
            this.navigate();
        }

        @Override
        public void m_8037_() {
            // The path is issued again every tick so it follows a moving owner.
            this.navigate();
        }

        @Override
        public void m_8041_() {
            // Stopping navigation and clearing the cached owner lets the next start look the owner
            // up again.
            EarthGolem.this.m_21573_().m_26573_();
            this.owner = null;
        }

        private void navigate() {
            if (this.owner != null) {
                EarthGolem.this.m_21573_().m_5624_(this.owner, SPEED);
            }
        }
    }

    class DefendOwnerGoal extends TargetGoal {
        private LivingEntity toAttack;

        DefendOwnerGoal() {
            super(EarthGolem.this, false);
            this.m_7021_(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity owner = EarthGolem.this.getOwner();
            if (owner == null) return false;
            // Takes whatever last hurt the owner. The golem itself is excluded, so it never
            // targets itself.
            this.toAttack = owner.m_21188_();
            return this.toAttack != null && this.toAttack.m_6084_()
                    && this.toAttack != EarthGolem.this
                    && EarthGolem.this.m_20280_(this.toAttack) <= 400.0; // 20 blocks
        }

        @Override
        public void m_8056_() {
            // Sets the golem's target before the base start runs.
            EarthGolem.this.m_6710_(this.toAttack);
            super.m_8056_();
        }

        @Override
        public boolean m_8045_() {
            // Continues while the current target is alive, whoever set that target.
            LivingEntity target = EarthGolem.this.m_5448_();
            return target != null && target.m_6084_();
        }
    }
}
