/*
 * Target goal that makes an owned mob attack whatever last hurt its owner. canUse finds the owner
 * through GolemUtil.getOwner and fires only when the owner's hurt-by timestamp differs from the
 * one recorded at the last start, so each new hit is answered once.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

public class AllyOwnerHurtByTargetGoal extends TargetGoal {
    private final Mob ally;
    private LivingEntity ownerLastHurtBy;
    private int timestamp;

    public AllyOwnerHurtByTargetGoal(Mob ally) {
        super(ally, false);
        this.ally = ally;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity owner = GolemUtil.getOwner(ally);
        if (owner == null) return false;
        ownerLastHurtBy = owner.m_21188_();
        int currentTimestamp = owner.m_21213_();
        if (currentTimestamp != timestamp && ownerLastHurtBy != null && ownerLastHurtBy.m_6084_()) {
            // The owner, the ally itself and any entity GolemUtil.isSummonedGolem accepts are
            // never chosen.
            if (ownerLastHurtBy == owner || ownerLastHurtBy == ally || GolemUtil.isSummonedGolem(ownerLastHurtBy)) return false;
            return ally.m_6779_(ownerLastHurtBy);
        }
        return false;
    }

    @Override
    public void m_8056_() {
        ally.m_6710_(ownerLastHurtBy);
        LivingEntity owner = GolemUtil.getOwner(ally);
        // Recording the owner's timestamp here stops canUse from firing again for the same hit.
        if (owner != null) timestamp = owner.m_21213_();
        super.m_8056_();
    }
}
