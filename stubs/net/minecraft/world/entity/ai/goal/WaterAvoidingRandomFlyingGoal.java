// Stand-in for Minecraft's WaterAvoidingRandomFlyingGoal: a random stroll to any spot within 10 blocks across and 7 up or down, in the air too.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speed) { super(mob, speed); }

    @Override @Nullable protected Vec3 m_7037_() {
        var r = f_25725_.m_217043_();
        return f_25725_.m_20182_().m_82520_(r.m_188503_(21) - 10, r.m_188503_(15) - 7, r.m_188503_(21) - 10);
    }
}
