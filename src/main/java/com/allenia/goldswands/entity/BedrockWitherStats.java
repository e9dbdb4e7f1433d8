/*
 * Scales a WitherBoss's max-health attribute by the level's difficulty through a single
 * MULTIPLY_TOTAL modifier keyed by a fixed UUID. difficultyFactor picks the amount.
 * applyDifficultyHealth looks the modifier up and keeps it if its amount already matches;
 * otherwise it removes the old one and adds the new one. It then lowers m_21223_ to m_21233_ when
 * m_21223_ is higher.
 */
package com.allenia.goldswands.entity;

import java.util.UUID;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;

public final class BedrockWitherStats {
   public static final double MAX_HEALTH = 600.0D;
   public static final double MOVEMENT_SPEED = 0.25D;
   public static final double FOLLOW_RANGE = 70.0D;
   private static final UUID DIFFICULTY_HEALTH_MODIFIER = UUID.fromString("7b1d5e9c-2f44-4a8e-9c31-6f0a8d4e2b17");

   private BedrockWitherStats() {
   }

   public static void applyDifficultyHealth(WitherBoss boss) {
      if(boss.m_9236_() == null) {
         return;
      }

      AttributeInstance maxHealth = boss.m_21051_(Attributes.f_22276_);
      if(maxHealth == null) {
         return;
      }

      double factor = difficultyFactor(boss.m_9236_().m_46791_());
      AttributeModifier existing = maxHealth.m_22111_(DIFFICULTY_HEALTH_MODIFIER);
      // A matching amount returns early. A different one is removed first, because the attribute
      // holds one modifier per UUID.
      if(existing != null) {
         if(existing.m_22218_() == factor) {
            return;
         }

         maxHealth.m_22120_(DIFFICULTY_HEALTH_MODIFIER);
      }

      if(factor != 0.0D) {
         maxHealth.m_22125_(new AttributeModifier(DIFFICULTY_HEALTH_MODIFIER, "Bedrock difficulty health scaling", factor, AttributeModifier.Operation.MULTIPLY_TOTAL));
      }

      if(boss.m_21223_() > boss.m_21233_()) {
         boss.m_21153_(boss.m_21233_());
      }

   }

   private static double difficultyFactor(Difficulty difficulty) {
      double factor;
      switch(difficulty) {
      case EASY:
         // MULTIPLY_TOTAL multiplies the total by 1 plus this amount, so EASY halves it (400
         // becomes 200) and NORMAL's -0.25 turns 400 into 300.
         factor = -0.5D;
         break;
      case NORMAL:
         factor = -0.25D;
         break;
      case HARD:
      case PEACEFUL:
      default:
         factor = 0.0D;
      }

      return factor;
   }
}
