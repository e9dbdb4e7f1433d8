// Stand-in for Minecraft's LandRandomPos: a random spot within the ranges around the mob, kept at its height (no terrain checks).
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    @Nullable public static Vec3 m_148488_(PathfinderMob mob, int horizontal, int vertical) {
        var r = mob.m_217043_();
        return mob.m_20182_().m_82520_(r.m_188503_(2 * horizontal + 1) - horizontal, 0.0, r.m_188503_(2 * horizontal + 1) - horizontal);
    }
}
