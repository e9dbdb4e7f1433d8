// Stand-in for Minecraft's AirAndWaterRandomPos: a random spot roughly along the given direction within the ranges (no terrain checks).
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AirAndWaterRandomPos {
    @Nullable public static Vec3 m_148357_(PathfinderMob mob, int horizontal, int vertical, int yOffset, double dirX, double dirZ, double maxAngle) {
        var r = mob.m_217043_();
        double a = Math.atan2(dirZ, dirX) - Math.PI / 2 + (2.0 * r.m_188500_() - 1.0) * maxAngle;
        double d = Math.sqrt(r.m_188500_()) * horizontal * Math.sqrt(2.0);
        return mob.m_20182_().m_82520_(-d * Math.sin(a), r.m_188503_(2 * vertical + 1) - vertical + yOffset, d * Math.cos(a));
    }
}
