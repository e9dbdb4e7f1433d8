// Stand-in for net.minecraft.world.SimpleContainer: skeleton; members are added as the project uses them.
package net.minecraft.world;

public class SimpleContainer {
}
