// Stand-in for net.minecraft.world.SimpleMenuProvider: skeleton; members are added as the project uses them.
package net.minecraft.world;

public class SimpleMenuProvider {
}
