// Stand-in for net.minecraft.world.level.LevelHeightAccessor: skeleton; members are added as the project uses them.
package net.minecraft.world.level;

public class LevelHeightAccessor {
}
