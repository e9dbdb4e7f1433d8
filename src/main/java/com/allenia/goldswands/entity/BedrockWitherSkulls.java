/*
 * Gives wither skulls a fixed-speed flight and lets an attacker knock some of them back.
 * applyBedrockFlight runs when a skull joins a level: it turns the f_36813_, f_36814_ and f_36815_
 * vector into the skull's velocity, then clears those fields. tryDeflect reverses both the
 * velocity and that vector for a skull whose m_37635_ is true, when the source's entity exists and
 * is not a WitherBoss.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.phys.Vec3;

public final class BedrockWitherSkulls {
   public static final double BLACK_SKULL_SPEED = 1.2D;
   public static final double BLUE_SKULL_SPEED = 0.6D;

   private BedrockWitherSkulls() {
   }

   public static void applyBedrockFlight(WitherSkull skull) {
      // Replace the accelerating flight with a constant velocity along the original heading
      Vec3 direction = new Vec3(skull.f_36813_, skull.f_36814_, skull.f_36815_);
      // A vector with m_82556_ below 1.0E-8 leaves the skull unchanged.
      if(direction.m_82556_() >= 1.0E-8D) {
         double speed = skull.m_37635_()?0.6D:1.2D;
         skull.m_20256_(direction.m_82541_().m_82490_(speed));
         skull.f_36813_ = 0.0D;
         skull.f_36814_ = 0.0D;
         skull.f_36815_ = 0.0D;
      }
   }

   public static boolean tryDeflect(WitherSkull skull, DamageSource source) {
      if(!skull.m_9236_().f_46443_ && skull.m_37635_()) {
         Entity attacker = source.m_7639_();
         if(attacker == null) {
            return false;
         } else if(attacker instanceof WitherBoss) {
            return false;
         } else {
            // Scaling by -1 flips the heading, so a velocity of (0.3, 0, -0.4) becomes (-0.3, 0,
            // 0.4); the stored vector is negated as well so that it agrees with the new velocity.
            skull.m_20256_(skull.m_20184_().m_82490_(-1.0D));
            skull.f_36813_ = -skull.f_36813_;
            skull.f_36814_ = -skull.f_36814_;
            skull.f_36815_ = -skull.f_36815_;
            if(attacker instanceof LivingEntity) {
               LivingEntity living = (LivingEntity)attacker;
               skull.m_5602_(living);
            }

            skull.f_19864_ = true;
            return true;
         }
      } else {
         return false;
      }
   }
}
