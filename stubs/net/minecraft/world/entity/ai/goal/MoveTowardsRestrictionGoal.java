// Stand-in for Minecraft's MoveTowardsRestrictionGoal: mobs here have no home restriction, so it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speed) { this.mob = mob; }

    @Override public boolean m_8036_() { return false; }
}
