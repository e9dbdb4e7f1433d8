// Stand-in for net.minecraft.world.ContainerHelper: skeleton; members are added as the project uses them.
package net.minecraft.world;

public class ContainerHelper {
}
