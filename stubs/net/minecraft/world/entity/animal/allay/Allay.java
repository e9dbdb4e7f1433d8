// Stand-in for net.minecraft.world.entity.animal.allay.Allay: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.animal.allay;

public class Allay {
}
