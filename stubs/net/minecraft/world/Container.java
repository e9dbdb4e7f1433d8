// Stand-in for net.minecraft.world.Container: skeleton; members are added as the project uses them.
package net.minecraft.world;

public interface Container<T> {
}
