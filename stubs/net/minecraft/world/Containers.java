// Stand-in for net.minecraft.world.Containers: skeleton; members are added as the project uses them.
package net.minecraft.world;

public class Containers {
}
