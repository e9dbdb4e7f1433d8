// Stand-in for net.minecraft.world.level.border.WorldBorder: skeleton; members are added as the project uses them.
package net.minecraft.world.level.border;

public class WorldBorder {
}
