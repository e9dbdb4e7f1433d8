// Stand-in for net.minecraft.world.level.pathfinder.PathComputationType: skeleton; members are added as the project uses them.
package net.minecraft.world.level.pathfinder;

public class PathComputationType {
}
