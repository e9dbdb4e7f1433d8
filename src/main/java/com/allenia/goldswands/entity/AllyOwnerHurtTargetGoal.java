/*
 * Target goal that makes an owned mob attack whatever its owner last hurt. canUse reads the
 * owner's last-hurt mob and its timestamp, and fires only for a hit newer than the one recorded by
 * start, so each attack by the owner is joined once.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

public class AllyOwnerHurtTargetGoal extends TargetGoal {
    private final Mob ally;
    private LivingEntity ownerLastHurt;
    private int timestamp;

    public AllyOwnerHurtTargetGoal(Mob ally) {
        super(ally, false);
        this.ally = ally;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity owner = GolemUtil.getOwner(ally);
        if (owner == null) return false;
        ownerLastHurt = owner.m_21214_();
        int currentTimestamp = owner.m_21215_();
        if (currentTimestamp != timestamp && ownerLastHurt != null && ownerLastHurt.m_6084_()) {
            // The owner, the ally and any entity GolemUtil.isSummonedGolem accepts are skipped, so
            // allies don't turn on each other.
            if (ownerLastHurt == owner || ownerLastHurt == ally || GolemUtil.isSummonedGolem(ownerLastHurt)) return false;
            return ally.m_6779_(ownerLastHurt);
        }
        return false;
    }

    @Override
    public void m_8056_() {
        ally.m_6710_(ownerLastHurt);
        LivingEntity owner = GolemUtil.getOwner(ally);
        // Storing the timestamp marks this hit as handled, and canUse returns false until the
        // owner hurts something again.
        if (owner != null) timestamp = owner.m_21215_();
        super.m_8056_();
    }
}
