// Stand-in for Minecraft's HoverRandomPos: a random spot roughly along the given direction within the ranges (no terrain checks).
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class HoverRandomPos {
    @Nullable public static Vec3 m_148465_(PathfinderMob mob, int horizontal, int vertical, double dirX, double dirZ, float maxAngle, int maxAbove, int minAbove) {
        var r = mob.m_217043_();
        double a = Math.atan2(dirZ, dirX) - Math.PI / 2 + (2.0 * r.m_188500_() - 1.0) * maxAngle;
        double d = Math.sqrt(r.m_188500_()) * horizontal * Math.sqrt(2.0);
        double dy = minAbove + r.m_188503_(Math.max(1, maxAbove - minAbove + 1));
        return mob.m_20182_().m_82520_(-d * Math.sin(a), Math.min(dy, vertical), d * Math.cos(a));
    }
}
