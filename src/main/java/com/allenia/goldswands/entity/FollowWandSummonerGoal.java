/*
 * A movement goal that walks a conjured mob back toward the owner returned by
 * WandSummonUtil.ownerOf. m_8036_ looks up and caches the owner when the mob has no target and is
 * far off. m_8045_ keeps the goal running until the mob gets close. m_8041_ stops navigation and
 * clears the cache.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.items.WandSummonUtil;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Walks a conjured mob back to its summoner once it is more than
 * START_DISTANCE away, until it is within STOP_DISTANCE. Only engages while
 * the mob has no target.
 */
public class FollowWandSummonerGoal extends Goal {
    /**
     * The goal starts above 6 blocks and ends at 3 or less, so between the two it never toggles on
     * and off each tick.
     */
    private static final double START_DISTANCE = 6.0D;
    private static final double STOP_DISTANCE = 3.0D;

    private final Mob mob;
    private final double speed;
    private LivingEntity owner;

    public FollowWandSummonerGoal(Mob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        // Claims only the MOVE flag, so goals with other flags can run alongside it.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (this.mob.m_5448_() != null) return false;
        this.owner = WandSummonUtil.ownerOf(this.mob);
        // Compares squared distances against 36 here and 9 when continuing, avoiding a square
        // root.
        return this.owner != null
                && this.owner.m_6084_()
                && this.mob.m_20280_(this.owner) > START_DISTANCE * START_DISTANCE;
    }

    @Override
    public boolean m_8045_() {
        return this.mob.m_5448_() == null
                && this.owner != null
                && this.owner.m_6084_()
                && this.mob.m_20280_(this.owner) > STOP_DISTANCE * STOP_DISTANCE;
    }

    @Override
    public void m_8037_() {
        // Each tick the mob looks at the owner and paths toward it at the speed given when the
        // goal was built.
        this.mob.m_21563_().m_24960_(this.owner, 10.0F, this.mob.m_8132_());
        this.mob.m_21573_().m_5624_(this.owner, this.speed);
    }

    @Override
    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
        // Clearing the cache makes the next m_8036_ look up the owner again.
        this.owner = null;
    }
}
