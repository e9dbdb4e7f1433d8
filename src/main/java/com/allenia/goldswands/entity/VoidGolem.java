/*
 * Flying summoned golem that follows an owner identified by UUID, fights monsters, defends its
 * owner, and periodically breathes a particle beam that deals direct damage. getOwner looks the
 * owner up in the server level on every call, so it is null on the client or when the owner is not
 * in this level. Each server AI step counts down the breath cooldown, drops the target once the
 * golem strays over 24 blocks from its owner, and fires the breath at a visible target within 10
 * blocks. FollowOwnerGoal only runs while there is no target, which that leash check makes
 * possible.
 */
package com.allenia.goldswands.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class VoidGolem extends PathfinderMob {
   private static final int BREATH_INTERVAL_TICKS = 60;
   private static final double BREATH_RANGE = 10.0;
   private static final float BREATH_DAMAGE = 5.0F;
   private static final double LEASH = 24.0;
   private UUID ownerUUID;
   private int breathCooldown = 0;

   public VoidGolem(EntityType<? extends VoidGolem> type, Level level) {
      super(type, level);
      this.f_21342_ = new FlyingMoveControl(this, 20, true);
      this.m_20242_(true);
   }

   /**
    * These are the golem's base stats. Goals scale movement by their own factors: 1.2 for melee,
    * and 1.2 or 2.0 when following.
    */
   public static AttributeSupplier.Builder createAttributes() {
      return PathfinderMob.m_21552_()
         .m_22268_(Attributes.f_22276_, 200.0)
         .m_22268_(Attributes.f_22280_, 0.6)
         .m_22268_(Attributes.f_22279_, 0.3)
         .m_22268_(Attributes.f_22281_, 6.0)
         .m_22268_(Attributes.f_22277_, 32.0);
   }

   protected PathNavigation m_6037_(Level level) {
      FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
      nav.m_26440_(false);
      nav.m_7008_(true);
      nav.m_26443_(true);
      return nav;
   }

   /**
    * Melee at movement priority 1 beats following the owner at 2, so the golem returns to its
    * owner only once it has no target. Target goals prefer retaliation, then the owner's attacker,
    * then the nearest Monster that is not a summoned golem.
    */
   protected void m_8099_() {
      this.f_21345_.m_25352_(0, new FloatGoal(this));
      this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, true));
      this.f_21345_.m_25352_(2, new FollowOwnerGoal());
      this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
      this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
      this.f_21346_.m_25352_(2, new DefendOwnerGoal());
      this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false, target -> !GolemUtil.isSummonedGolem(target)));
   }

   /**
    * Only the UUID is kept and the entity is looked up again on each getOwner call, so an owner
    * that reloads is found again.
    */
   public void setOwner(LivingEntity owner) {
      this.ownerUUID = owner.m_20148_();
   }

   public void setOwnerUUID(UUID id) {
      this.ownerUUID = id;
   }

   /**
    * An entity under the UUID that is not a LivingEntity also gives null.
    */
   @Nullable
   public LivingEntity getOwner() {
      if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
         Entity e = serverLevel.m_8791_(this.ownerUUID);
         return e instanceof LivingEntity living ? living : null;
      } else {
         return null;
      }
   }

   protected void m_8024_() {
      super.m_8024_();
      if (this.breathCooldown > 0) {
         this.breathCooldown--;
      }

      LivingEntity currentOwner = this.getOwner();
      // Leash: when the golem is more than 24 blocks (576 squared) from its owner, its target is
      // cleared so FollowOwnerGoal can start pulling it back.
      if (currentOwner != null && this.m_5448_() != null && this.m_20280_(currentOwner) > LEASH * LEASH) {
         this.m_6710_(null);
      }

      LivingEntity target = this.m_5448_();
      // The breath needs the cooldown at 0, a living target no more than 10 blocks away, and line
      // of sight. Example: a target 8 blocks away triggers it and resets the cooldown to 60, so
      // the next breath comes at least 60 AI steps later.
      if (this.breathCooldown <= 0 && target != null && target.m_6084_() && !(this.m_20270_(target) > 10.0) && this.m_142582_(target) && this.m_9236_() instanceof ServerLevel level) {
         this.breathCooldown = 60;
         Vec3 from = this.m_146892_();
         Vec3 to = target.m_146892_();

         // Thirteen points from i = 0 to 12 place particles at eye-to-eye fractions 0, 1/12, and
         // so on up to 1, so both ends are included.
         for (int i = 0; i <= 12; i++) {
            Vec3 p = from.m_165921_(to, i / 12.0);
            level.m_8767_(ParticleTypes.f_123799_, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.1, 0.1, 0.1, 0.01);
         }

         this.m_5496_(SoundEvents.f_11896_, 0.6F, 1.6F);
         LivingEntity owner = this.getOwner();
         // The 5 damage is separate from the melee goal's hits and is credited to the owner when
         // one is loaded, otherwise to the golem itself.
         target.m_6469_(this.m_269291_().m_269104_(this, owner != null ? owner : this), 5.0F);
      }
   }

   public void m_8119_() {
      super.m_8119_();
      // Client-only ambient particle, once every 20 ticks, 0.4 above the golem's position.
      if (this.m_9236_().m_5776_() && this.f_19797_ % 20 == 0) {
         this.m_9236_().m_7106_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 0.0, 0.0, 0.0);
      }
   }

   /**
    * Returning false keeps the golem from being removed when players are far away.
    */
   public boolean m_6785_(double distance) {
      return false;
   }

   protected boolean m_8028_() {
      return false;
   }

   public boolean m_142535_(float distance, float multiplier, DamageSource source) {
      return false;
   }

   protected SoundEvent m_7515_() {
      // One ambient call in four plays a sound; the rest return null and stay silent.
      return this.f_19796_.m_188503_(4) == 0 ? SoundEvents.f_11890_ : null;
   }

   protected SoundEvent m_7975_(DamageSource source) {
      return SoundEvents.f_11895_;
   }

   protected float m_6121_() {
      return 0.4F;
   }

   public float m_6100_() {
      return 1.8F;
   }

   /**
    * The owner UUID is written only when set. On load, a missing key leaves ownerUUID unchanged,
    * so an ownerless golem stays ownerless.
    */
   public void m_7380_(CompoundTag tag) {
      super.m_7380_(tag);
      if (this.ownerUUID != null) {
         tag.m_128362_("OwnerUUID", this.ownerUUID);
      }
   }

   public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      if (tag.m_128403_("OwnerUUID")) {
         this.ownerUUID = tag.m_128342_("OwnerUUID");
      }
   }

   /**
    * Target goal that makes the golem attack whatever last hurt its owner.
    */
   class DefendOwnerGoal extends TargetGoal {
      private LivingEntity toAttack;

      DefendOwnerGoal() {
         super(VoidGolem.this, false);
         this.m_7021_(EnumSet.of(Flag.TARGET));
      }

      public boolean m_8036_() {
         LivingEntity owner = VoidGolem.this.getOwner();
         if (owner == null) {
            return false;
         } else {
            this.toAttack = owner.m_21188_();
            // Rejected when there is no such attacker, it is dead, it is the golem itself, or it
            // is more than 20 blocks (400 squared) from the golem.
            return this.toAttack == null || !this.toAttack.m_6084_() || this.toAttack == VoidGolem.this || !(VoidGolem.this.m_20280_(this.toAttack) <= 400.0)
               ? false
               : true;
         }
      }

      public void m_8056_() {
         VoidGolem.this.m_6710_(this.toAttack);
         super.m_8056_();
      }

      /**
       * Continues only while the chosen target is alive. It does not recheck the owner or
       * distance, leaving the leash in m_8024_ to end a chase.
       */
      public boolean m_8045_() {
         LivingEntity current = VoidGolem.this.m_5448_();
         return current != null && current.m_6084_();
      }
   }

   /**
    * Movement goal that keeps the golem near its owner while idle. It starts beyond 7 blocks (49
    * squared) and keeps running until within 4 blocks (16 squared), so the gap between the two
    * thresholds stops it toggling at one distance.
    */
   class FollowOwnerGoal extends Goal {
      private static final double STOP_DIST_SQ = 16.0;
      private static final double START_DIST_SQ = 49.0;
      private LivingEntity owner;

      FollowOwnerGoal() {
         this.m_7021_(EnumSet.of(Flag.MOVE));
      }

      public boolean m_8036_() {
         this.owner = VoidGolem.this.getOwner();
         return this.owner != null && VoidGolem.this.m_5448_() == null && this.owner.m_9236_() == VoidGolem.this.m_9236_() && VoidGolem.this.m_20280_(this.owner) > 49.0;
      }

      public boolean m_8045_() {
         return this.owner != null && this.owner.m_6084_() && VoidGolem.this.m_5448_() == null && this.owner.m_9236_() == VoidGolem.this.m_9236_() && VoidGolem.this.m_20280_(this.owner) > 16.0;
      }

      /**
       * Any current path is stopped because the tick steers through the move control directly
       * rather than through navigation.
       */
      public void m_8056_() {
         VoidGolem.this.m_21573_().m_26573_();
      }

      public void m_8037_() {
         if (this.owner != null) {
            double distSq = VoidGolem.this.m_20280_(this.owner);
            if (!(distSq > 576.0)) {
               // Aims 2 blocks above the owner, at speed 2.0 beyond 12 blocks (144 squared) and
               // 1.2 otherwise. Example: at 15 blocks distSq is 225, so the golem uses 2.0.
               double speed = distSq > 144.0 ? 2.0 : 1.2;
               VoidGolem.this.m_21566_().m_6849_(this.owner.m_20185_(), this.owner.m_20186_() + 2.0, this.owner.m_20189_(), speed);
               VoidGolem.this.m_21563_().m_24960_(this.owner, 30.0F, 30.0F);
            } else {
               // Too far behind: teleport just behind the owner instead of pathing
               Vec3 behind = this.owner.m_20182_().m_82546_(this.owner.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(2.0));
               // The behind point is the owner's look vector flattened to X and Z, normalized,
               // scaled to 2 blocks and subtracted from the owner's position. If the owner looks
               // straight up or down, the flattened vector is zero and the golem lands on the
               // owner's X and Z.
               VoidGolem.this.m_6021_(behind.f_82479_, this.owner.m_20186_() + 2.0, behind.f_82481_);
               VoidGolem.this.m_21573_().m_26573_();
            }
         }
      }

      /**
       * Clearing the owner means canUse looks it up again the next time it is evaluated.
       */
      public void m_8041_() {
         this.owner = null;
      }
   }
}
