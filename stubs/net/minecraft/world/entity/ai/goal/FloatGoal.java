// Stand-in for Minecraft's FloatGoal: a mob in water or lava jumps up; it starts there, but no jump is done (no swimming here).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Goal.Flag.JUMP));
    }

    @Override public boolean m_8036_() { return mob.m_20069_() || mob.m_20077_(); }
}
