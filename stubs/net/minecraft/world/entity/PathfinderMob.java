// Stand-in for Minecraft's PathfinderMob: a Mob that walks to targets; no path finding (navigation is a straight line).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
