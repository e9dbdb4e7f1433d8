// Stand-in for net.minecraft.world.level.LevelAccessor: skeleton; members are added as the project uses them.
package net.minecraft.world.level;

public class LevelAccessor {
}
