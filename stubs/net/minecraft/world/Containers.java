// Stand-in for Minecraft's Containers: drops item stacks into the level as item entities (split into random-size stacks as the game does).
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        double w = 0.25, off = 0.5 - w / 2;
        double dx = Math.floor(x) + RANDOM.m_188500_() * w + off, dy = Math.floor(y) + RANDOM.m_188500_() * w, dz = Math.floor(z) + RANDOM.m_188500_() * w + off;
        while (!stack.m_41619_()) {
            // The game's version also gives each dropped item entity a small random velocity, but
            // these spawn with none.
            ItemEntity e = new ItemEntity(level, dx, dy, dz, stack.m_41620_(RANDOM.m_188503_(21) + 10));
            level.m_7967_(e);
        }
    }
    public static void m_19002_(Level level, BlockPos pos, Container c) {
        for (int i = 0; i < c.m_6643_(); i++) m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), c.m_8020_(i));
    }
}
