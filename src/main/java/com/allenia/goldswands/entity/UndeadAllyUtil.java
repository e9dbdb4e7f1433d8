/*
 * Turns a mob into an ally bound to a player. Only mobs of MobType f_21641_ that are neither a
 * WitherBoss nor a summoned golem qualify. The method stores the owner's UUID under OWNER_TAG in
 * persistent data, clears the current target and rebuilds the targeting goals around the owner.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public class UndeadAllyUtil {
    public static final String OWNER_TAG = "GoldswandsUndeadAllyOwner";

    public static boolean convert(Mob mob, Player owner) {
        if (mob.m_6336_() != MobType.f_21641_) {
            return false;
        }
        if (mob instanceof WitherBoss) {
            return false;
        }
        if (GolemUtil.isSummonedGolem(mob)) {
            return false;
        }

        mob.m_21530_();
        mob.getPersistentData().m_128362_(OWNER_TAG, owner.m_20148_());
        mob.m_6710_(null);
        // Existing NearestAttackableTargetGoal goals are removed before the new one is added, so
        // only the filtered one below remains.
        mob.f_21346_.m_262460_(goal -> goal instanceof NearestAttackableTargetGoal);
        mob.f_21346_.m_25352_(1, new AllyOwnerHurtByTargetGoal(mob));
        mob.f_21346_.m_25352_(2, new AllyOwnerHurtTargetGoal(mob));
        mob.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                mob, Mob.class, 10, true, false,
                entity -> entity instanceof Enemy && !GolemUtil.isSummonedGolem(entity)
        ));
        return true;
    }
}
