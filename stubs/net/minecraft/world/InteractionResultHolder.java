// Stand-in for net.minecraft.world.InteractionResultHolder: skeleton; members are added as the project uses them.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
