// Stand-in for net.minecraft.world.entity.animal.frog.Frog: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.animal.frog;

public class Frog {
}
