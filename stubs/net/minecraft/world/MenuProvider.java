// Stand-in for net.minecraft.world.MenuProvider: skeleton; members are added as the project uses them.
package net.minecraft.world;

public interface MenuProvider {
}
