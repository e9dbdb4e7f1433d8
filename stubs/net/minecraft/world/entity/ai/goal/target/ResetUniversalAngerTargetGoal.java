// Stand-in for Minecraft's ResetUniversalAngerTargetGoal: a neutral mob forgets its anger when it was hurt by a player who has left; universal anger is off here.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class ResetUniversalAngerTargetGoal<T extends Mob & NeutralMob> extends Goal {
    private final T mob;

    public ResetUniversalAngerTargetGoal(T mob, boolean alertOthersOfSameType) { this.mob = mob; }

    @Override public boolean m_8036_() { return false; }
}
