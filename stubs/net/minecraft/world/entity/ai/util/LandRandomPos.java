// Stand-in for Minecraft's LandRandomPos: up to 10 random spots within the ranges around the mob, each lowered through air to the first block under it (within the ranges); the bottom middle of the first that stands on a block with a collision shape and has none itself, else null (no pathing).
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    @Nullable public static Vec3 m_148488_(PathfinderMob mob, int horizontal, int vertical) {
        var r = mob.m_217043_();
        Level level = mob.m_9236_();
        BlockPos at = mob.m_20183_();
        for (int i = 0; i < 10; i++) {
            BlockPos p = at.m_7918_(r.m_188503_(2 * horizontal + 1) - horizontal, r.m_188503_(2 * vertical + 1) - vertical, r.m_188503_(2 * horizontal + 1) - horizontal);
            while (p.m_123342_() > at.m_123342_() - vertical && !solid(level, p.m_7495_())) p = p.m_7495_();
            if (solid(level, p.m_7495_()) && !solid(level, p)) return Vec3.m_82539_(p);
        }
        return null;
    }

    private static boolean solid(Level level, BlockPos pos) { return !level.m_8055_(pos).m_60812_(level, pos).m_83281_(); }
}
